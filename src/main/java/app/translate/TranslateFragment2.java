package app.translate;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import solmenia.app.translatez.activity.MainActivity;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.R;

import databinding.FragmentTranslateBinding;

import app.enums.InputMode;
import app.enums.LanguageDirection;

import java.util.ArrayList;

import app.core.AdManager;
import app.core.DatabaseManager;
import app.core.ModelPrefs;
import app.core.ToggleStore;

import listeners.AdCallback;
import listeners.FragmentListener;

import app.model.EngineType;
import app.model.Favorite;
import app.model.Language;

import app.translate.remote.ApiClients;
import app.translate.remote.FirebaseTranslator;
import app.translate.remote.TranslationService;

public class TranslateFragment2 extends BaseTranslationFragment
        implements View.OnClickListener {
    private FragmentTranslateBinding binding;
    /**
     * When true, the right-hand views and rightLanguage act as source and the left-hand ones as
     * target; apart from its initial value, only setSwapped changes it.
     */
    private boolean swapped = false;
    /**
     * Holds the swap state from before the last setSwapped call made with savePrevious true, and
     * is restored when an edit or a voice input is abandoned.
     */
    private boolean previouslySwapped = false;
    /**
     * leftLanguage and rightLanguage belong to the physical sides, not to roles; setLeftLanguage
     * and setRightLanguage write to whichever side currently holds the named role.
     */
    private Language leftLanguage;
    private Language rightLanguage;
    private int lastClickedId = 0;
    /**
     * Snapshots of both panel texts, written by onPause and beginEditing and read back by
     * onResume.
     */
    private String savedSourceText = "";
    private String savedTargetText = "";

    /**
     * Done with non-blank trimmed text commits the edit: the editor closes, navigation returns,
     * translate runs, and true consumes the action. Otherwise a null event or a back key discards
     * the edit by restoring the previous swap and closing the editor without translating. Every
     * branch but the first returns false, leaving the action to default handling.
     */
    private boolean handleEditorAction(TextView textView, int actionId, KeyEvent event) {
        String sourceText = binding.inputEditText.getText().toString().trim();
        if (actionId == EditorInfo.IME_ACTION_DONE
                && sourceText != null && sourceText.length() > 0) {
            // Passing the current flag with savePrevious true copies it into previouslySwapped.
            // The role chosen when editing began then becomes the one any later rollback returns
            // to.
            setSwapped(swapped, true);
            hideKeyboard();
            binding.inputEditText.clearFocus();
            binding.editLayout.setVisibility(View.GONE);
            listener.setNavigationVisible(true);
            translate(sourceText);
            return true;
        } else if (
                event == null
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        ) {
            // Rollback restores the roles saved when the panel was clicked and leaves
            // previouslySwapped as it is.
            setSwapped(previouslySwapped, false);
            binding.inputEditText.clearFocus();
            binding.editLayout.setVisibility(View.GONE);
            listener.setNavigationVisible(true);
        }
        return false;
    }

    /**
     * Success handler for the GPT engine. The order matters: saveDisabled is cleared before
     * refreshUi, so the loader hides and the right-hand buttons reappear. speakTranslation then
     * reads the text just set in order to speak it.
     */
    private void onGptTranslateSuccess(String sourceText, String translatedText) {
        saveDisabled = false;
        getRightText().setText(translatedText);
        refreshUi(true);
        speakTranslation();
        saveHistory(sourceText, translatedText.trim(), inputMode.toString());
        MainApplication.logEvent("gpt_translate_success", 1f);
        // translate-count is read with a default of 0 and stored plus one, so the first success
        // records 1.
        MainApplication.setUserProperty("translate-count",
                MainApplication.getUserProperties().optInt("translate-count", 0)
                        + 1);
    }

    /**
     * Returns Void null because it is used as the exceptionally function of a future. The target
     * panel is cleared, and the loader is hidden because saveDisabled was reset first.
     */
    private Void onGptTranslateFailure(Throwable throwable) {
        saveDisabled = false;
        getRightText().setText(null);
        refreshUi(true);
        Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        MainApplication.logEvent("gpt_translate_fail", 1f);
        return null;
    }

    /**
     * Matches onGptTranslateSuccess except for the logged event name, so a change to the update
     * order should be made in every engine handler.
     */
    private void onDeepSeekTranslateSuccess(String sourceText, String translatedText) {
        saveDisabled = false;
        getRightText().setText(translatedText);
        refreshUi(true);
        speakTranslation();
        saveHistory(sourceText, translatedText.trim(), inputMode.toString());
        MainApplication.logEvent("deep_seek_translate_success", 1f);
        MainApplication.setUserProperty("translate-count",
                MainApplication.getUserProperties().optInt("translate-count", 0)
                        + 1);
    }

    /**
     * Matches onGptTranslateFailure except for the logged event name.
     */
    private Void onDeepSeekTranslateFailure(Throwable throwable) {
        saveDisabled = false;
        getRightText().setText(null);
        refreshUi(true);
        Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        MainApplication.logEvent("deep_seek_translate_fail", 1f);
        return null;
    }

    /**
     * Matches onGptTranslateSuccess except for the logged event name.
     */
    private void onGeminiTranslateSuccess(String sourceText, String translatedText) {
        saveDisabled = false;
        getRightText().setText(translatedText);
        refreshUi(true);
        speakTranslation();
        saveHistory(sourceText, translatedText.trim(), inputMode.toString());
        MainApplication.logEvent("gemini_pro_translate_success", 1f);
        MainApplication.setUserProperty("translate-count",
                MainApplication.getUserProperties().optInt("translate-count", 0)
                        + 1);
    }

    /**
     * Matches onGptTranslateFailure except for the logged event name.
     */
    private Void onGeminiTranslateFailure(Throwable throwable) {
        saveDisabled = false;
        getRightText().setText(null);
        refreshUi(true);
        Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        MainApplication.logEvent("gemini_pro_translate_fail", 1f);
        return null;
    }

    /**
     * The editor's action key goes to handleEditorAction, and every text change refreshes the
     * clear button; the before and after callbacks do nothing.
     */
    private void setupTextListeners() {
        binding.inputEditText
                .setOnEditorActionListener(
                        (v, id, event) -> handleEditorAction(v, id, event)
                );
        binding.inputEditText
                .addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void onTextChanged(
                                    CharSequence s,
                                    int start,
                                    int before,
                                    int count
                            ) {
                                refreshClearButton();
                            }

                            @Override
                            public void beforeTextChanged(
                                    CharSequence s,
                                    int start,
                                    int count,
                                    int after
                            ) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        }
                );
    }

    private void refreshClearButton() {
        // The check is not trimmed, so text made only of spaces, for example " ", still shows the
        // clear button.
        boolean hasText = !binding.inputEditText.getText().toString().equals("");
        binding.clearButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    /**
     * Every button and both text panels go to onClick, which dispatches on the view id.
     */
    private void setupClickListeners() {
        binding.leftMicButton.setOnClickListener(this);
        binding.rightMicButton.setOnClickListener(this);
        binding.leftSecondaryButton.setOnClickListener(this);
        binding.leftActionButton.setOnClickListener(this);
        binding.leftLanguageButton.setOnClickListener(this);
        binding.rightLanguageButton.setOnClickListener(this);
        binding.rightSecondaryButton.setOnClickListener(this);
        binding.rightActionButton.setOnClickListener(this);
        binding.clearButton.setOnClickListener(this);
        binding.leftText.setOnClickListener(this);
        binding.rightText.setOnClickListener(this);
    }

    /**
     * The value "left" gives top-left alignment, and any other direction value gives top-right.
     * getLeftText follows the swap, so the alignment always lands on whichever panel is the
     * source.
     */
    private void updateLeftGravity() {
        Language sourceLanguage = getSourceLanguage();
        if (sourceLanguage.getDirection().equals("left")) {
            getLeftText().setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            getLeftText().setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    /**
     * Same rule as the panels, applied to the inline editor; beginEditing calls it with the source
     * language.
     */
    private void applyInputGravity(Language language) {
        if (language.getDirection().equals("left")) {
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    /**
     * Same rule for the target-role panel, based on the target language.
     */
    private void updateRightGravity() {
        Language targetLanguage = getTargetLanguage();
        if (targetLanguage.getDirection().equals("left")) {
            getRightText().setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            getRightText().setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    /**
     * In these accessors "left" means the source role and "right" the target role. When swapped,
     * each left accessor returns the right-hand view and each right accessor the left-hand one, so
     * callers can address source and target without checking the flag.
     */
    public ImageButton getLeftActionButton() {
        return swapped ? binding.rightActionButton : binding.leftActionButton;
    }

    AVLoadingIndicatorView getLeftLoader() {
        return swapped ? binding.rightLoader : binding.leftLoader;
    }

    public TextView getLeftText() {
        return swapped ? binding.rightText : binding.leftText;
    }

    public ImageButton getLeftSecondaryButton() {
        return swapped ? binding.rightSecondaryButton : binding.leftSecondaryButton;
    }

    public TextView getLeftLangLabel() {
        return swapped ? binding.rightLangLabel : binding.leftLangLabel;
    }

    public ImageButton getRightActionButton() {
        return swapped ? binding.leftActionButton : binding.rightActionButton;
    }

    AVLoadingIndicatorView getRightLoader() {
        return swapped ? binding.leftLoader : binding.rightLoader;
    }

    public TextView getRightText() {
        return swapped ? binding.leftText : binding.rightText;
    }

    public ImageButton getRightSecondaryButton() {
        return swapped ? binding.leftSecondaryButton : binding.rightSecondaryButton;
    }

    public TextView getRightLangLabel() {
        return swapped ? binding.leftLangLabel : binding.rightLangLabel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default languages come from the latest FROM and TO picks. A source of "auto" is replaced
        // by the second entry of the FROM list, or by "en" if that list has at most one entry. For
        // example, with a single-entry list and a target of "en", the source becomes "en" and the
        // target is then moved to "es". swapped is still false here, so the picks land in
        // leftLanguage and rightLanguage.
        inputMode = InputMode.voice;
        Language sourceLanguage = DatabaseManager.getInstance()
                .findLatestLanguage(LanguageDirection.FROM);
        Language targetLanguage = DatabaseManager.getInstance()
                .findLatestLanguage(LanguageDirection.TO);
        if (sourceLanguage.getCode().equals("auto")) {
            ArrayList<Language> languageList = DatabaseManager.getInstance()
                    .getLanguagesByLanguageType(LanguageDirection.FROM);
            sourceLanguage = languageList.size() > 1
                    ? languageList.get(1)
                    : DatabaseManager.getInstance().findLanguageByKey("en");
            boolean isBothEnglish = targetLanguage.getCode().equals("en")
                    && sourceLanguage.getCode().equals("en");
            if (isBothEnglish) {
                targetLanguage = DatabaseManager.getInstance()
                        .findLanguageByKey("es");
            }
        }
        setLeftLanguage(sourceLanguage);
        setRightLanguage(targetLanguage);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // ADJUST_RESIZE lets the window shrink to make room for the soft keyboard, and fullscreen
        // is cleared and forced off on the activity's window.
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // binding is assigned here; updateViews and starCurrentTranslation return early while it
        // is still null.
        return (binding = FragmentTranslateBinding.inflate(inflater, container, false))
                .getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainApplication.getAppComponent().inject(this);
        // Restores the most recent voice-mode entry if one exists. Its folder and backupFolder are
        // used as the source and target languages, and its title and url as the two texts. This
        // overrides the defaults chosen in onCreate.
        Favorite favorite = DatabaseManager.getInstance()
                .findLatestTranslationEntry(InputMode.voice.toString());
        // Without a saved entry, the languages from onCreate stay and the panels start empty.
        if (favorite != null) {
            Language sourceLanguage = favorite.getFolder();
            Language targetLanguage = favorite.getBackupFolder();
            setLeftLanguage(sourceLanguage);
            setRightLanguage(targetLanguage);
            getLeftText().setText(favorite.getTitle());
            getRightText().setText(favorite.getUrl());
        }
        // Listeners are attached after the restored texts are set. updateViews(true, false) then
        // shows the tap-to-enter hints and the buttons for whatever text is present, and it is the
        // only call shown that puts the hints back.
        setupClickListeners();
        setupTextListeners();
        updateViews(true, false);
    }

    /**
     * With savePrevious the old flag is copied into previouslySwapped before it is overwritten;
     * without it, previouslySwapped stays untouched, which is how rollbacks restore it. Example:
     * swapped false, setSwapped(true, true) gives previous false and swapped true;
     * setSwapped(previouslySwapped, false) then returns to false.
     */
    public void setSwapped(boolean newSwapped, boolean savePrevious) {
        if (savePrevious) {
            previouslySwapped = swapped;
        }
        swapped = newSwapped;
    }

    /**
     * Writes the source-role language: rightLanguage when swapped, otherwise leftLanguage. Calling
     * it before or after setSwapped therefore writes a different field.
     */
    public void setLeftLanguage(Language language) {
        if (swapped) {
            rightLanguage = language;
        } else {
            leftLanguage = language;
        }
    }

    public void setRightLanguage(Language language) {
        if (swapped) {
            leftLanguage = language;
        } else {
            rightLanguage = language;
        }
    }

    /**
     * The texts are written before the languages, both through role accessors, so the current swap
     * decides which panel gets which text; refreshUi then redraws the labels from the new
     * languages.
     */
    public void setTexts(
            String sourceText,
            String targetText,
            Language sourceLanguage,
            Language targetLanguage
    ) {
        getLeftText().setText(sourceText);
        getRightText().setText(targetText);
        setLeftLanguage(sourceLanguage);
        setRightLanguage(targetLanguage);
        refreshUi(true);
    }

    /**
     * Nothing happens while either label is missing. The language for the role named by direction
     * is set, and its label and alignment are updated. Any non-blank source text is then
     * translated again, so a picker change re-runs the translation with the new pair.
     */
    public void updateLanguage(Language language, LanguageDirection direction) {
        if (getLeftLangLabel() != null && getRightLangLabel() != null) {
            if (direction == LanguageDirection.FROM) {
                setLeftLanguage(language);
                getLeftLangLabel().setText(language.getDisplayName());
            } else {
                setRightLanguage(language);
                getRightLangLabel().setText(language.getDisplayName());
            }
            if (direction == LanguageDirection.FROM) {
                updateLeftGravity();
            } else {
                updateRightGravity();
            }
            String currentText = getLeftText().getText().toString().trim();
            if (currentText.length() > 0) {
                translate(currentText);
            }
        }
    }

    /**
     * Non-blank recognized text is translated. A null or blank result undoes the swap set when the
     * mic was tapped; for example, a right-mic tap sets swapped true, and an empty result returns
     * it to previouslySwapped.
     */
    public void onVoiceInput(String sourceText) {
        if (sourceText != null && sourceText.trim().length() > 0) {
            translate(sourceText);
        } else {
            setSwapped(previouslySwapped, false);
            refreshUi(true);
        }
    }

    /**
     * Snapshots both texts when paused, so onResume can restore them if the fragment resumes with the
     * edit layout still open.
     */
    @Override
    public void onPause() {
        super.onPause();
        savedSourceText = getSourceText();
        savedTargetText = getTargetText();
    }

    /**
     * An edit left open across pause/resume is discarded rather than committed, as back does: the
     * panels go back to their pre-edit texts, then the swap state and the navigation come back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (binding.editLayout.getVisibility() == View.VISIBLE) {
            binding.inputEditText.clearFocus();
            binding.editLayout.setVisibility(View.GONE);
            getLeftText().setText(savedSourceText);
            getRightText().setText(savedTargetText);
            setSwapped(previouslySwapped, false);
            listener.setNavigationVisible(true);
        }
    }

    /**
     * Does nothing before the view exists; otherwise it passes the trimmed source-role and
     * target-role texts to starTranslation.
     */
    public void starCurrentTranslation() {
        if (binding != null) {
            String sourceText = getLeftText().getText()
                    .toString()
                    .trim();
            String targetText = getRightText().getText()
                    .toString()
                    .trim();
            starTranslation(sourceText, targetText);
        }
    }

    /**
     * Ignores null or empty text, but text of only spaces still goes through. The source panel
     * gets the text and the target panel is cleared. saveDisabled is then set and the view redrawn
     * so the loader shows. The engine id from ModelPrefs is compared with each EngineType in turn,
     * and only the matching branch starts a request.
     */
    public void translate(String sourceText) {
        if (sourceText != null
                && !sourceText.equals("")) {
            getLeftText().setText(sourceText);
            getRightText().setText(null);
            ArrayList<String> existingLanguageCodes =
                    MainApplication.getInstance().offlineModelManager.downloadedLanguageCodes;
            // The offline check strips any region suffix from both codes, for example "zh-TW"
            // becomes "zh".
            String targetPrefix = getTargetLanguage().getCode();
            if (targetPrefix.contains("-")) {
                targetPrefix = targetPrefix.substring(0, targetPrefix.indexOf("-"));
            }
            String sourcePrefix = getSourceLanguage().getCode();
            if (sourcePrefix.contains("-")) {
                sourcePrefix = sourcePrefix.substring(0, sourcePrefix.indexOf("-"));
            }
            // Both languages are downloaded, so the offline translator can be used as a fallback
            boolean languagesAreAvailableOffline =
                    existingLanguageCodes.contains(targetPrefix)
                            && existingLanguageCodes.contains(sourcePrefix);
            // refreshUi(false) redraws with the target loader visible and the target buttons
            // hidden, and skips the star update.
            saveDisabled = true;
            refreshUi(false);
            String fromLanguageCodeWithRegion =
                    getSourceLanguage().getCode();
            String toLanguageCodeWithRegion =
                    getTargetLanguage().getCode();
            ApiClients.cancelAllRequests();
            AdManager.getInstance().increaseActionCount(1);
            String engineCode = ModelPrefs.getSelectedModel();
            // STANDARD needs no toggle. It passes the region codes and the offline flag to
            // VoiceTranslateCallback, which shows the result or falls back to the offline
            // translator.
            if (engineCode.equals(EngineType.STANDARD.getId())) {
                TranslationService.translate(
                        sourceText,
                        fromLanguageCodeWithRegion,
                        toLanguageCodeWithRegion,
                        new VoiceTranslateCallback(
                                this,
                                sourceText,
                                languagesAreAvailableOffline,
                                fromLanguageCodeWithRegion,
                                toLanguageCodeWithRegion
                        )
                );
            }
            // GPT_4O, DEEP_SEEK, GEMINI_PRO and GOOGLE_TRANSLATE each need ToggleStore enabled.
            // Otherwise they open the premium screen and return without sending a request.
            if (engineCode.equals(EngineType.GPT_4O.getId())) {
                ToggleStore toggleStore =
                        ToggleStore.getInstance();
                if (!toggleStore.isEnabled()) {
                    ((MainActivity) getActivity()).showPremiumScreen(false);
                    return;
                } else {
                    MainApplication.logEvent("gpt_translate_call", 1f);
                    String sourceLanguageName =
                            getSourceLanguage().getDisplayName();
                    String targetLanguageName =
                            getTargetLanguage().getDisplayName();
                    FirebaseTranslator firebaseTranslator =
                            new FirebaseTranslator();
                    // The model engines get language display names rather than codes.
                    // exceptionally is chained after thenAccept, so it also catches an exception
                    // thrown inside the success handler.
                    firebaseTranslator.translatePr(
                            sourceText,
                            sourceLanguageName,
                            targetLanguageName
                    ).thenAccept(
                            translatedText -> onGptTranslateSuccess(
                                    sourceText,
                                    translatedText
                            )
                    ).exceptionally(
                            throwable -> onGptTranslateFailure(
                                    throwable
                            )
                    );
                }
            }
            if (engineCode.equals(EngineType.DEEP_SEEK.getId())) {
                ToggleStore toggleStore =
                        ToggleStore.getInstance();
                if (!toggleStore.isEnabled()) {
                    ((MainActivity) getActivity()).showPremiumScreen(false);
                    return;
                } else {
                    String sourceLanguageName =
                            getSourceLanguage().getDisplayName();
                    String targetLanguageName =
                            getTargetLanguage().getDisplayName();
                    FirebaseTranslator firebaseTranslator =
                            new FirebaseTranslator();
                    MainApplication.logEvent("deep_seek_translate_call", 1f);
                    firebaseTranslator.translateDeepSeekAndPr(
                            sourceText,
                            sourceLanguageName,
                            targetLanguageName
                    ).thenAccept(
                            translatedText -> onDeepSeekTranslateSuccess(
                                    sourceText,
                                    translatedText
                            )
                    ).exceptionally(
                            throwable -> onDeepSeekTranslateFailure(
                                    throwable
                            )
                    );
                }
            }
            if (engineCode.equals(EngineType.GEMINI_PRO.getId())) {
                ToggleStore toggleStore =
                        ToggleStore.getInstance();
                if (!toggleStore.isEnabled()) {
                    ((MainActivity) getActivity()).showPremiumScreen(false);
                    return;
                } else {
                    String sourceLanguageName =
                            getSourceLanguage().getDisplayName();
                    String targetLanguageName =
                            getTargetLanguage().getDisplayName();
                    FirebaseTranslator firebaseTranslator =
                            new FirebaseTranslator();
                    MainApplication.logEvent("gemini_pro_translate_call", 1f);
                    firebaseTranslator.translateGemini(
                            sourceText,
                            sourceLanguageName,
                            targetLanguageName
                    ).thenAccept(
                            translatedText -> onGeminiTranslateSuccess(
                                    sourceText,
                                    translatedText
                            )
                    ).exceptionally(
                            throwable -> onGeminiTranslateFailure(
                                    throwable
                            )
                    );
                }
            }
            if (engineCode.equals(EngineType.GOOGLE_TRANSLATE.getId())) {
                ToggleStore toggleStore =
                        ToggleStore.getInstance();
                if (!toggleStore.isEnabled()) {
                    ((MainActivity) getActivity()).showPremiumScreen(false);
                    return;
                } else {
                    MainApplication.logEvent("google_paid_translate_call", 1f);
                    // The paid service takes region codes like STANDARD, but its callback updates
                    // the panel itself with no offline fallback.
                    TranslationService.translatePaid(
                            sourceText,
                            fromLanguageCodeWithRegion,
                            toLanguageCodeWithRegion,
                            new TranslationService.TranslationCallback() {
                                @Override
                                public void onResult(String translatedText, String detectedLanguage) {
                                    saveDisabled = false;
                                    getRightText().setText(translatedText);
                                    refreshUi(true);
                                    speakTranslation();
                                    saveHistory(sourceText, translatedText.trim(), inputMode.toString());
                                    MainApplication.logEvent("google_paid_translate_success", 1f);
                                    MainApplication.setUserProperty("translate-count",
                                            MainApplication.getUserProperties().optInt("translate-count", 0)
                                                    + 1);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    saveDisabled = false;
                                    getRightText().setText(null);
                                    refreshUi(true);
                                    Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    MainApplication.logEvent("google_paid_translate_fail", 1f);
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Speaks the translated text aloud. It is skipped when there is no listener or when the
     * target language has an empty speech code.
     */
    protected void speakTranslation() {
        if (listener != null) {
            String targetText = getRightText().getText().toString().trim();
            Language targetLanguage = getTargetLanguage();
            if (targetLanguage.getSpeechCode().length() > 0) {
                listener.speak(targetText, targetLanguage);
            }
        }
    }

    /**
     * clearHint is always true here, so every refresh through this method clears both hints.
     */
    protected void refreshUi(boolean updateStar) {
        updateViews(updateStar, true);
    }

    /**
     * Redraws both panels for the current roles and texts. It does nothing before the view is
     * inflated, and also when isAdded() is false. With clearHint false, both panels get a hint string
     * resource; with clearHint true, the hints are cleared. Source-side buttons need non-blank
     * source text. Target-side buttons also need saveDisabled to be false.
     */
    protected void updateViews(boolean updateStar, boolean clearHint) {
        if (binding == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        updateLeftGravity();
        updateRightGravity();
        if (clearHint) {
            getRightText().setHint("");
            getLeftText().setHint("");
        } else {
            getRightText().setHint(getString(R.string.tap_to_enter_text));
            getLeftText().setHint(getString(R.string.tap_to_enter_text));
        }
        String sourceText = getLeftText().getText()
                .toString()
                .trim();
        String targetText = getRightText().getText()
                .toString()
                .trim();
        ImageButton leftActionButton = getLeftActionButton();
        boolean leftTextIsPresent = sourceText.length() > 0;
        int leftActionButtonVisibility;
        if (leftTextIsPresent) {
            leftActionButtonVisibility = View.VISIBLE;
        } else {
            leftActionButtonVisibility = View.GONE;
        }
        leftActionButton.setVisibility(leftActionButtonVisibility);
        ImageButton rightActionButton = getRightActionButton();
        boolean rightTextAndEnable =
                targetText.length() > 0 && !saveDisabled;
        int rightActionButtonVisibility;
        if (rightTextAndEnable) {
            rightActionButtonVisibility = View.VISIBLE;
        } else {
            rightActionButtonVisibility = View.GONE;
        }
        rightActionButton.setVisibility(rightActionButtonVisibility);
        ImageButton leftSecondaryButton = getLeftSecondaryButton();
        int leftSecondaryButtonVisibility =
                sourceText.length() > 0
                        ? View.VISIBLE : View.GONE;
        leftSecondaryButton.setVisibility(leftSecondaryButtonVisibility);
        ImageButton rightSecondaryButton =
                getRightSecondaryButton();
        boolean rightTextAndChangeEnable =
                targetText.length() > 0 && !saveDisabled;
        int rightSecondaryButtonVisibility;
        if (rightTextAndChangeEnable) {
            rightSecondaryButtonVisibility = View.VISIBLE;
        } else {
            rightSecondaryButtonVisibility = View.GONE;
        }
        rightSecondaryButton.setVisibility(rightSecondaryButtonVisibility);
        // The source-role loader is always hidden; only the target-role loader appears, and only
        // while saveDisabled is true.
        getLeftLoader().setVisibility(View.GONE);
        AVLoadingIndicatorView rightLoader =
                getRightLoader();
        int rightLoaderVisibility;
        if (saveDisabled) {
            rightLoaderVisibility = View.VISIBLE;
        } else {
            rightLoaderVisibility = View.GONE;
        }
        rightLoader.setVisibility(rightLoaderVisibility);
        getLeftLangLabel()
                .setText(getSourceLanguage().getDisplayName());
        getRightLangLabel()
                .setText(getTargetLanguage().getDisplayName());
        // Sizes follow the roles, so after a swap the larger 28sp text moves to whichever physical
        // panel holds the target.
        getLeftText().setTextSize(20f);
        getRightText().setTextSize(28f);
        if (updateStar) {
            updateStarState();
        }
    }

    /**
     * Text panels and mic buttons first show an interstitial ad when AdManager allows it and
     * continue in onAdFinished; otherwise they continue at once. Action and secondary buttons use
     * the physical side's text and language, whatever the swap state.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rightText || id == R.id.leftText) {
            if (AdManager.getInstance().canShowAd()) {
                AdManager.getInstance()
                        .showInterstitialAd(
                                getActivity(),
                                false,
                                true,
                                new AdCallback() {
                                    @Override
                                    public void onAdFinished() {
                                        // The clicked panel becomes the source: the right panel
                                        // sets swapped true, the left panel sets it false, and the
                                        // old flag is kept for rollback. getLeftText then returns
                                        // the clicked view.
                                        setSwapped(id == R.id.rightText, true);
                                        beginEditing(view);
                                    }
                                }
                        );
            } else {
                setSwapped(id == R.id.rightText, true);
                beginEditing(view);
            }
        } else if (id == R.id.leftMicButton) {
            if (AdManager.getInstance().canShowAd()) {
                AdManager.getInstance()
                        .showInterstitialAd(
                                getActivity(),
                                false,
                                true,
                                new AdCallback() {
                                    @Override
                                    public void onAdFinished() {
                                        if (TranslateFragment2.this.listener != null) {
                                            // The left mic always listens in leftLanguage with
                                            // swapped false, so translate later writes the
                                            // recognized text into the left panel as source.
                                            setSwapped(false, true);
                                            TranslateFragment2.this.listener.startSpeechRecognition(
                                                    leftLanguage
                                            );
                                        }
                                    }
                                }
                        );
            } else {
                if (TranslateFragment2.this.listener != null) {
                    setSwapped(false, true);
                    TranslateFragment2.this.listener.startSpeechRecognition(
                            leftLanguage
                    );
                }
            }
        } else if (id == R.id.rightMicButton) {
            if (AdManager.getInstance().canShowAd()) {
                AdManager.getInstance()
                        .showInterstitialAd(
                                getActivity(),
                                false,
                                true,
                                new AdCallback() {
                                    @Override
                                    public void onAdFinished() {
                                        if (TranslateFragment2.this.listener != null) {
                                            // Mirror of the left mic: rightLanguage becomes the
                                            // source, and the right panel receives the recognized
                                            // text.
                                            setSwapped(true, true);
                                            TranslateFragment2.this.listener.startSpeechRecognition(
                                                    rightLanguage
                                            );
                                        }
                                    }
                                }
                        );
            } else {
                if (TranslateFragment2.this.listener != null) {
                    setSwapped(true, true);
                    TranslateFragment2.this.listener.startSpeechRecognition(
                            rightLanguage
                    );
                }
            }
        } else if (id == R.id.leftActionButton) {
            FragmentListener listener = this.listener;
            if (listener != null) {
                // Speaks the untrimmed physical left text in leftLanguage; the right action button
                // does the same for the right side.
                listener.speak(binding.leftText.getText().toString(), leftLanguage);
            }
        } else if (id == R.id.rightActionButton) {
            FragmentListener listener = this.listener;
            if (listener != null) {
                listener.speak(binding.rightText.getText().toString(), rightLanguage);
            }
        } else if (id == R.id.leftSecondaryButton) {
            FragmentListener listener = this.listener;
            if (listener != null) {
                listener.shareText(binding.leftText.getText().toString().trim());
            }
        } else if (id == R.id.rightSecondaryButton) {
            FragmentListener listener = this.listener;
            if (listener != null) {
                listener.shareText(binding.rightText.getText().toString().trim());
            }
        } else if (id == R.id.clearButton) {
            binding.inputEditText.setText(null);
            refreshClearButton();
        } else if ((id == R.id.leftLanguageButton || id == R.id.rightLanguageButton) && listener != null) {
            TextView label = getLeftLangLabel();
            // The clicked container holds the source language label
            boolean isFromLabel = view.findViewById(label.getId()) != null;
            if (isFromLabel) {
                listener.openLanguagePicker(
                        getSourceLanguage().getId(),
                        LanguageDirection.FROM
                );
            } else {
                listener.openLanguagePicker(
                        getTargetLanguage().getId(),
                        LanguageDirection.TO
                );
            }
        }
    }

    /**
     * Opens the inline editor, prefilled with the source text and with the cursor at its end. Both
     * texts are saved first so that onResume can restore them. listener must not be null here.
     */
    private void beginEditing(View view) {
        lastClickedId = view.getId();
        // The untrimmed texts are saved so that onResume can put them back exactly.
        savedSourceText = getLeftText().getText().toString();
        savedTargetText = getRightText().getText().toString();
        binding.inputEditText.setText(savedSourceText);
        binding.inputEditText.setHint(getSourceLanguage().getDisplayName());
        binding.inputEditText.setSelection(binding.inputEditText.getText().toString().length());
        applyInputGravity(getSourceLanguage());
        binding.editLayout.setVisibility(View.VISIBLE);
        binding.inputEditText.requestFocus();
        showKeyboard(binding.inputEditText);
        listener.setNavigationVisible(false);
    }

    /**
     * Both role getters follow swapped, so their results change as soon as setSwapped runs;
     * translate reads them for codes and display names.
     */
    @Override
    Language getSourceLanguage() {
        return swapped
                ? rightLanguage
                : leftLanguage;
    }

    @Override
    Language getTargetLanguage() {
        return swapped
                ? leftLanguage
                : rightLanguage;
    }

    /**
     * Returns the untrimmed source-role text, which onPause saves as it is.
     */
    @Override
    String getSourceText() {
        return getLeftText().getText().toString();
    }

    @Override
    String getTargetText() {
        return getRightText().getText().toString();
    }
}
