/*
 * Hosts one screen at a time in the fragment container or, in its place, the recent and starred
 * lists of saved translations in their own containers. The recentList field doubles as the mode
 * flag: show clears it, showSaved sets it, and refreshBars reads it with the current fragment and
 * the flags after each change. Results of the language picker, the speech recognizer and the photo
 * screen come back through onActivityResult, which forwards them to whichever screen is current.
 */
package solmenia.app.translatez.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Locale;

import app.core.DatabaseManager;
import app.core.DialogHelper;
import app.enums.LanguageDirection;
import app.model.Bookmark;
import app.model.Favorite;
import app.model.Language;
import app.model.LanguageSelection;
import app.translate.BookmarkFragment;
import app.translate.CheckboxSheetFragment;
import app.translate.HistoryFragment;
import app.translate.HistoryListFragment;
import app.translate.TranslateFragment;
import app.translate.TranslateFragment2;
import listeners.BookmarkListener;
import listeners.FragmentListener;
import solmenia.app.translatez.R;

/**
 * The app's start. The bottom bar switches between the text screen, the voice screen, the photo
 * history and the saved text translations of the last text or voice screen; the activity does for
 * them what needs it: the star, pickers, speech input and output, sharing, the settings sheet.
 */
public class MainActivity extends AppCompatActivity implements FragmentListener, BookmarkListener {
    private static final int REQUEST_LANGUAGE = 2;
    private static final int REQUEST_SPEECH = 3;
    private static final int REQUEST_PHOTO = 4;

    private ImageButton starButton;
    private Button listToggle;
    private TextToSpeech textToSpeech;
    /**
     * Which of the text (true) or voice (false) screens was shown last; show updates it only for
     * those two, so the photo history leaves it, and showSaved and openItem use it to pick the
     * saved lists' screen.
     */
    private boolean textTab = true;
    /**
     * Mirrors the history screen's toggle so refreshBars can label the button; show resets it
     * along with the fragment it describes.
     */
    private boolean starredShown = false;
    /**
     * True only while the saved lists are in selection mode; show and showSaved clear it.
     */
    private boolean selecting = false;
    /**
     * Both list fields are non-null only while the saved lists are shown; refreshBars and the list
     * buttons rely on that.
     */
    private BookmarkFragment recentList;
    private HistoryListFragment starredList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        starButton = findViewById(R.id.starButton);
        // Starring goes to whichever translate screen is current; on other screens refreshBars
        // hides the button, and a click would match neither branch.
        starButton.setOnClickListener(view -> {
            if (currentScreen() instanceof TranslateFragment) {
                ((TranslateFragment) currentScreen()).starCurrentTranslation();
            } else if (currentScreen() instanceof TranslateFragment2) {
                ((TranslateFragment2) currentScreen()).starCurrentTranslation();
            }
        });
        findViewById(R.id.textTab).setOnClickListener(view -> show(new TranslateFragment()));
        findViewById(R.id.voiceTab).setOnClickListener(view -> show(new TranslateFragment2()));
        findViewById(R.id.photosTab).setOnClickListener(view -> show(new HistoryFragment()));
        findViewById(R.id.savedTab).setOnClickListener(view -> showSaved());
        listToggle = findViewById(R.id.listToggle);
        // The toggle is visible only while a HistoryFragment is current, which is what this cast
        // relies on.
        listToggle.setOnClickListener(view -> {
            starredShown = !starredShown;
            ((HistoryFragment) currentScreen()).toggleStarred();
            refreshBars();
        });
        findViewById(R.id.settingsButton).setOnClickListener(view -> new CheckboxSheetFragment()
                .show(getSupportFragmentManager(), "settings"));
        findViewById(R.id.listSelectButton).setOnClickListener(view -> setSelecting(true));
        findViewById(R.id.listDoneButton).setOnClickListener(view -> setSelecting(false));
        // Every item in both lists gets selected; refreshBars then enables delete.
        findViewById(R.id.listSelectAllButton).setOnClickListener(view -> {
            recentList.selectAll();
            starredList.selectAll();
            refreshBars();
        });
        findViewById(R.id.listDeleteButton).setOnClickListener(view -> {
            // Both lists delete their selection before selection mode ends, and setSelecting
            // refreshes the bars.
            recentList.deleteSelected();
            starredList.deleteSelected();
            setSelecting(false);
        });
        textToSpeech = new TextToSpeech(this, status -> { });
        // Only on first creation: after recreation the fragment manager restores the screen, and
        // later intents arrive through onNewIntent, such as the open_history one
        // BaseTranslateActivity sends with CLEAR_TOP and SINGLE_TOP.
        if (savedInstanceState == null) {
            show(new TranslateFragment());
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * From the notification the text screen opens ready to type; the photo screen may ask for the
     * photo history.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("from_notification", false)) {
            // commitNow inside show attaches the text screen before the lookup, so the view with
            // id edit, TranslateBinding's sourceTextView, can be found and clicked.
            show(new TranslateFragment());
            findViewById(R.id.edit).performClick();
        } else if (intent.getBooleanExtra("open_history", false)) {
            show(new HistoryFragment());
        }
    }

    @Override
    protected void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }

    /**
     * Returns the fragment in the container, or null while the saved lists are shown, since
     * showSaved removes it.
     */
    private Fragment currentScreen() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void show(Fragment screen) {
        if (screen instanceof TranslateFragment || screen instanceof TranslateFragment2) {
            textTab = screen instanceof TranslateFragment;
        }
        starredShown = false;
        selecting = false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, screen);
        // Coming from the saved lists, both are removed in the same transaction and the fields are
        // cleared, which tells refreshBars that saved mode is over.
        if (recentList != null) {
            transaction.remove(recentList).remove(starredList);
            recentList = null;
            starredList = null;
        }
        // Committed now so that refreshBars and callers such as openItem see the new screen at
        // once.
        transaction.commitNow();
        refreshBars();
    }

    /**
     * The recent and the starred translations of the last text or voice screen, one above the
     * other, with the selection controls above them.
     */
    private void showSaved() {
        // Both lists get the same arguments, so both read the same tab flag.
        Bundle arguments = new Bundle();
        arguments.putBoolean("from_tab_text_extra", textTab);
        recentList = new BookmarkFragment();
        recentList.setArguments(arguments);
        starredList = new HistoryListFragment();
        starredList.setArguments(arguments);
        selecting = false;
        // The current screen is removed, and replace swaps out any lists left in the two
        // containers, all in one transaction before refreshBars reads the new state.
        getSupportFragmentManager().beginTransaction().remove(currentScreen())
                .replace(R.id.recentContainer, recentList).replace(R.id.starredContainer, starredList).commitNow();
        refreshBars();
    }

    /**
     * Needs the saved lists to exist; it is reached only from their buttons and from back while
     * selecting, and only those buttons can set selecting.
     */
    private void setSelecting(boolean selecting) {
        this.selecting = selecting;
        recentList.setSelectionMode(selecting);
        starredList.setSelectionMode(selecting);
        refreshBars();
    }

    /**
     * Derives the bars' states from the current fragment, recentList and the two flags. Example:
     * with the saved lists shown, the recent one empty, the starred one holding two items and
     * nothing selected, the select button shows, select all, done and delete are hidden, and
     * delete is disabled.
     */
    private void refreshBars() {
        Fragment screen = currentScreen();
        boolean saved = recentList != null;
        boolean translating = screen instanceof TranslateFragment || screen instanceof TranslateFragment2;
        starButton.setVisibility(translating ? View.VISIBLE : View.GONE);
        listToggle.setVisibility(screen instanceof HistoryFragment ? View.VISIBLE : View.GONE);
        listToggle.setText(starredShown ? R.string.history : R.string.starred);
        findViewById(R.id.fragmentContainer).setVisibility(saved ? View.GONE : View.VISIBLE);
        findViewById(R.id.savedLayout).setVisibility(saved ? View.VISIBLE : View.GONE);
        findViewById(R.id.savedBar).setVisibility(saved ? View.VISIBLE : View.GONE);
        if (saved) {
            boolean hasItems = recentList.hasItems() || starredList.hasItems();
            findViewById(R.id.listSelectButton).setVisibility(!selecting && hasItems ? View.VISIBLE : View.GONE);
            findViewById(R.id.listSelectAllButton).setVisibility(selecting ? View.VISIBLE : View.GONE);
            findViewById(R.id.listDoneButton).setVisibility(selecting ? View.VISIBLE : View.GONE);
            findViewById(R.id.listDeleteButton).setVisibility(selecting ? View.VISIBLE : View.GONE);
            findViewById(R.id.listDeleteButton).setEnabled(recentList.hasSelectedItems() || starredList.hasSelectedItems());
        }
    }

    @Override
    public void onBackPressed() {
        // The history screen gets the back key first; handleBack returning true means it used it.
        if (currentScreen() instanceof HistoryFragment && ((HistoryFragment) currentScreen()).handleBack()) {
            return;
        }
        if (selecting) {
            setSelecting(false);
            return;
        }
        // An open editor is left as its own back key would: the text from before is put back.
        View editor = findViewById(R.id.inputEditText);
        // isShown is true only when the editor and all its ancestors are visible; both the text
        // and voice layouts have an editor under this id.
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
        // A language with an empty speech code is not spoken at all; QUEUE_FLUSH stops anything
        // still being spoken in favour of the new text.
        if (!language.getSpeechCode().isEmpty()) {
            textToSpeech.setLanguage(Locale.forLanguageTag(language.getSpeechCode()));
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "translation");
        }
    }

    @Override
    public void startSpeechRecognition(Language language) {
        // The recognizer gets the language's code, not its speech code; the result comes back
        // under REQUEST_SPEECH.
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
        startActivityForResult(new Intent(this, PhotoTranslateActivity.class), REQUEST_PHOTO);
    }

    @Override
    public void openItem(String id, boolean isBookmarkList) {
        String text;
        String translation;
        Language from;
        Language to;
        // true means the recent list, whose entries are Favorite rows; the starred list's are
        // Bookmark rows. Both hold the source text as title, the translation as url, and the
        // source and target languages as folder and backup folder.
        if (isBookmarkList) {
            Favorite entry = DatabaseManager.getInstance().findTranslationEntryById(id);
            text = entry.getTitle();
            translation = entry.getUrl();
            from = entry.getFolder();
            to = entry.getBackupFolder();
        } else {
            Bookmark bookmark = DatabaseManager.getInstance().findTranslation(id);
            text = bookmark.getTitle();
            translation = bookmark.getUrl();
            from = bookmark.getFolder();
            to = bookmark.getBackupFolder();
        }
        // The lists hold the entries of the screen they were opened from.
        if (textTab) {
            TranslateFragment screen = new TranslateFragment();
            // show runs before the texts are set, so the new screen is committed and the saved
            // lists are gone by the time it receives them.
            show(screen);
            screen.restoreState(text, translation, from, to);
        } else {
            TranslateFragment2 screen = new TranslateFragment2();
            show(screen);
            screen.setTexts(text, translation, from, to);
        }
    }

    @Override
    public void onSelectionChanged() {
        refreshBars();
    }

    @Override
    public void onItemsChanged(boolean hasItems, boolean isBookmarkList) {
        // The recent list reports first, while the starred one is still being made.
        if (starredList != null && starredList.getView() != null) {
            refreshBars();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LANGUAGE && resultCode == RESULT_OK) {
            String id = data.getStringExtra(LanguagePickerActivity.EXTRA_LANGUAGE_ID);
            LanguageDirection direction = (LanguageDirection) data.getSerializableExtra(LanguagePickerActivity.EXTRA_DIRECTION);
            // The pick is stored as a LanguageSelection under the direction's name before it is
            // applied.
            DatabaseManager.getInstance().saveLanguage(new LanguageSelection(id, direction.toString()));
            Language language = DatabaseManager.getInstance().findLanguageById(id);
            // Only the current translate screen is told; while the saved lists or the photo
            // history are shown, the choice is only stored.
            if (currentScreen() instanceof TranslateFragment) {
                ((TranslateFragment) currentScreen()).setLanguage(language, direction);
            } else if (currentScreen() instanceof TranslateFragment2) {
                ((TranslateFragment2) currentScreen()).updateLanguage(language, direction);
            }
        } else if (requestCode == REQUEST_PHOTO && currentScreen() instanceof HistoryFragment) {
            // A photo translation may have been saved.
            ((HistoryFragment) currentScreen()).requestReload();
        } else if (requestCode == REQUEST_SPEECH) {
            // A cancelled or empty recognition becomes a null text, which is still passed to the
            // screen. Example: results hello, hallo give hello, the recognizer's first match.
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
