package solmenia.app.translatez.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import app.core.DatabaseManager;
import app.core.DialogHelper;
import app.enums.LanguageDirection;
import app.model.Language;
import app.model.LanguageSelection;
import app.translate.TranslateFragment;
import app.translate.TranslateFragment2;
import listeners.FragmentListener;
import solmenia.app.translatez.R;

/**
 * The app's start: hosts the text and the voice screen, switched from the bottom bar, and does for
 * them what needs the activity: the star, pickers, speech input and output, sharing.
 */
public class MainActivity extends AppCompatActivity implements FragmentListener {
    private static final int REQUEST_LANGUAGE = 2;
    private static final int REQUEST_SPEECH = 3;

    private ImageButton starButton;
    private TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        starButton = findViewById(R.id.starButton);
        starButton.setOnClickListener(view -> {
            if (currentScreen() instanceof TranslateFragment) {
                ((TranslateFragment) currentScreen()).translateCurrent();
            } else if (currentScreen() instanceof TranslateFragment2) {
                ((TranslateFragment2) currentScreen()).translateCurrentText();
            }
        });
        findViewById(R.id.textTab).setOnClickListener(view -> show(new TranslateFragment()));
        findViewById(R.id.voiceTab).setOnClickListener(view -> show(new TranslateFragment2()));
        textToSpeech = new TextToSpeech(this, status -> { });
        if (savedInstanceState == null) {
            show(new TranslateFragment());
        }
    }

    @Override
    protected void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }

    private Fragment currentScreen() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void show(Fragment screen) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, screen).commitNow();
    }

    @Override
    public void onBackPressed() {
        // An open editor is left as its own back key would: the text from before is put back.
        View editor = findViewById(R.id.inputEditText);
        if (editor != null && editor.isShown()) {
            ((TextView) editor).onEditorAction(EditorInfo.IME_ACTION_NONE);
            return;
        }
        super.onBackPressed();
    }

    public void showPremiumScreen(boolean fromStart) {
        DialogHelper.getInstance().showAlertDialog(this, getString(R.string.premium_title),
                getString(R.string.premium_message), getString(R.string.ok), null, null);
    }

    @Override
    public void openPurchase() {
        showPremiumScreen(false);
    }

    @Override
    public void updateStarButton(boolean enabled, boolean selected) {
        starButton.setEnabled(enabled);
        starButton.setImageResource(selected ? R.drawable.ic_star : R.drawable.ic_star_border);
    }

    @Override
    public void setNavigationVisible(boolean visible) {
        findViewById(R.id.bottomBar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void speak(String text, Language language) {
        if (!language.getSpeechCode().isEmpty()) {
            textToSpeech.setLanguage(Locale.forLanguageTag(language.getSpeechCode()));
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "translation");
        }
    }

    @Override
    public void startSpeechRecognition(Language language) {
        startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.getCode()), REQUEST_SPEECH);
    }

    @Override
    public void shareText(String text) {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text), null));
    }

    @Override
    public void openLanguagePicker(String languageId, LanguageDirection direction) {
        startActivityForResult(new Intent(this, LanguagePickerActivity.class)
                .putExtra(LanguagePickerActivity.EXTRA_LANGUAGE_ID, languageId)
                .putExtra(LanguagePickerActivity.EXTRA_DIRECTION, direction), REQUEST_LANGUAGE);
    }

    @Override
    public void openHistoryItem(String id) {
        startActivity(new Intent(this, HistoryRecordActivity.class).putExtra(HistoryRecordActivity.EXTRA_ID, id));
    }

    @Override
    public void onHistoryFabClick() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LANGUAGE && resultCode == RESULT_OK) {
            String id = data.getStringExtra(LanguagePickerActivity.EXTRA_LANGUAGE_ID);
            LanguageDirection direction = (LanguageDirection) data.getSerializableExtra(LanguagePickerActivity.EXTRA_DIRECTION);
            DatabaseManager.getInstance().saveLanguage(new LanguageSelection(id, direction.toString()));
            Language language = DatabaseManager.getInstance().findLanguageById(id);
            if (currentScreen() instanceof TranslateFragment) {
                ((TranslateFragment) currentScreen()).setLanguage(language, direction);
            } else if (currentScreen() instanceof TranslateFragment2) {
                ((TranslateFragment2) currentScreen()).updateLanguage(language, direction);
            }
        } else if (requestCode == REQUEST_SPEECH) {
            ArrayList<String> results = resultCode == RESULT_OK && data != null
                    ? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
            String text = results == null || results.isEmpty() ? null : results.get(0);
            if (currentScreen() instanceof TranslateFragment) {
                ((TranslateFragment) currentScreen()).submitText(text, false);
            } else if (currentScreen() instanceof TranslateFragment2) {
                ((TranslateFragment2) currentScreen()).onVoiceInput(text);
            }
        }
    }
}
