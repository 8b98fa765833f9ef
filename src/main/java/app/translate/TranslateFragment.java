/*
 * Drives the text translation screen. The user edits source text in an overlay editor, picks the
 * languages and an engine, and gets copy, share, speak and star actions on the result. Every
 * translation goes through translateText, which reads the engine id from ModelPrefs. It sends the
 * text to the standard service (with offline fallback via OnlineTranslateCallback), to the paid
 * service, or to one of three FirebaseTranslator calls; those four paths require ToggleStore to be
 * enabled. saveDisabled is the shared in-progress flag: it is set before a request, cleared by
 * each result or error handler, and read by refreshControls. Every error handler checks isAdded
 * before using the context.
 */
package app.translate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import solmenia.app.translatez.R;

import solmenia.app.translatez.activity.AIModelActivity;
import solmenia.app.translatez.activity.MainActivity;
import solmenia.app.translatez.application.MainApplication;

import java.util.ArrayList;

import app.core.AdManager;
import app.core.DatabaseManager;
import app.core.ModelPrefs;
import app.core.ToggleStore;
import app.model.EngineType;
import app.model.Favorite;
import app.model.Language;
import app.model.LanguageSelection;
import app.translate.remote.ApiClients;
import app.translate.remote.FirebaseTranslator;
import app.translate.remote.TranslationService;
import app.translate.util.ClipboardUtils;

import databinding.TranslateBinding;
import app.enums.InputMode;
import app.enums.LanguageDirection;
import listeners.AdCallback;

public class TranslateFragment extends BaseTranslationFragment implements View.OnClickListener {

    /**
     * Set in onCreateView. It is null before then, which is why translateText and refreshControls
     * return early when it is missing.
     */
    private TranslateBinding binding;
    /**
     * The language pair is loaded from saved selections in onCreate. It is then replaced by the
     * latest history entry in onViewCreated, and by setLanguage, swapLanguages or restoreState.
     * refreshControls dereferences both, so they must be set once the view exists.
     */
    private Language fromL, toL;
    /**
     * Language used to speak the source when the source is "auto". It stays "en" until
     * OnlineTranslateCallback stores a detected code through setSourceCode.
     */
    private String sourceLangCode = "en";
    /**
     * Source text captured when the editor opens. Backing out of the editor writes it back, so the
     * shown text changes only on submit.
     */
    private String pendingText = "";

    /**
     * With Done, the editor closes, the trimmed input is submitted (an ad may come first), and the
     * event is consumed. A null event (another IME action) or the back key closes the editor and
     * restores pendingText. Returning false then leaves default handling to the widget.
     */
    private boolean onSubmitAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            finishEditing();
            String text = binding.inputEditText.getText().toString().trim();
            submitText(text, true);
            return true;
        }

        if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishEditing();
            binding.sourceTextView.setText(pendingText);
        }

        return false;
    }

    /**
     * Success handler of the GPT future. It clears the busy flag, shows the translation, refreshes
     * controls including the star, stores history with the trimmed text, logs, and raises
     * translate-count by one.
     */
    private void onGptTranslated(String srcText, String translatedText) {
        saveDisabled = false;
        binding.translatedTextView.setText(translatedText);
        refreshControls(true);
        saveHistory(srcText, translatedText.trim(), inputMode.toString());

        MainApplication.logEvent("gpt_translate_success", 1F);
        MainApplication.setUserProperty("translate-count", MainApplication.getUserProperties().optInt("translate-count",0) + 1);
    }

    /**
     * Returns Void null because it serves as the future's exceptionally handler, which must yield
     * a value. Nothing is touched once the fragment is detached or its view is gone.
     */
    private Void onGptError(Throwable throwable) {
        if (!isAdded()) return null;
        if (binding == null) return null;

        saveDisabled = false;
        MainApplication.logEvent("gpt_translate_fail", 1F);
        refreshControls(true);
        Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

        return null;
    }

    /**
     * Same steps as onGptTranslated, logged under the DeepSeek event names.
     */
    private void onDeepSeekTranslated(String srcText, String translatedText) {
        saveDisabled = false;
        binding.translatedTextView.setText(translatedText);
        refreshControls(true);
        saveHistory(srcText, translatedText.trim(), inputMode.toString());

        MainApplication.logEvent("deep_seek_translate_success", 1F);
        MainApplication.setUserProperty("translate-count", MainApplication.getUserProperties().optInt("translate-count",0) + 1);
    }

    /**
     * Same as onGptError, with DeepSeek event names.
     */
    private Void onDeepSeekError(Throwable throwable) {
        if (!isAdded()) return null;
        if (binding == null) return null;

        saveDisabled = false;
        MainApplication.logEvent("deep_seek_translate_fail", 1F);
        refreshControls(true);
        Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

        return null;
    }

    /**
     * Same steps as onGptTranslated, logged under the Gemini event names.
     */
    private void onGeminiTranslated(String srcText, String translatedText) {
        saveDisabled = false;
        binding.translatedTextView.setText(translatedText);
        refreshControls(true);
        saveHistory(srcText, translatedText.trim(), inputMode.toString());

        MainApplication.logEvent("gemini_pro_translate_success", 1F);
        MainApplication.setUserProperty("translate-count", MainApplication.getUserProperties().optInt("translate-count",0) + 1);
    }

    /**
     * Same as onGptError, with Gemini event names.
     */
    private Void onGeminiError(Throwable throwable) {
        if (!isAdded()) return null;
        if (binding == null) return null;

        saveDisabled = false;
        MainApplication.logEvent("gemini_pro_translate_fail", 1F);
        refreshControls(true);
        Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

        return null;
    }

    /**
     * Done and back go through onSubmitAction. Each text change re-evaluates clear and paste
     * button visibility.
     */
    private void setupInputWatcher() {
        binding.inputEditText.setOnEditorActionListener(this::onSubmitAction);

        binding.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * All these taps route to onClick, which branches on the view id.
     */
    private void setupClickListeners() {
        binding.fromLanguageButton.setOnClickListener(this);
        binding.toLanguageButton.setOnClickListener(this);
        binding.swapButton.setOnClickListener(this);
        binding.pasteButton.setOnClickListener(this);
        binding.cancelButton.setOnClickListener(this);
        binding.listenButton.setOnClickListener(this);
        binding.speakSourceButton.setOnClickListener(this);
        binding.shareButton.setOnClickListener(this);
        binding.copyButton.setOnClickListener(this);
        binding.speakTargetButton.setOnClickListener(this);
        binding.clearButton.setOnClickListener(this);
        binding.sourceTextView.setOnClickListener(this);
    }

    /**
     * Any alignment value other than "left" right-aligns the source view.
     */
    private void applySourceGravity() {
        if (fromL.getAlignment().equals("left")) {
            binding.sourceTextView.setGravity(Gravity.TOP | Gravity.LEFT);
        }
        else {
            binding.sourceTextView.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    /**
     * Same rule as applySourceGravity, applied to the editor and the given language.
     */
    private void applyEditorGravity(Language language) {
        if (language.getAlignment().equals("left")) {
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        }
        else {
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    // Accessors for the translation callbacks in this package
    TranslateBinding getBinding() {
        return binding;
    }

    Language getFromLanguage() {
        return fromL;
    }

    String getSourceCode() {
        return sourceLangCode;
    }

    /**
     * Called by OnlineTranslateCallback with the detected code when the source is "auto".
     */
    void setSourceCode(String code) {
        sourceLangCode = code;
    }

    /**
     * Opens the editor seeded with the shown source text and records that text in pendingText. The
     * cursor goes to the end, the hint names the source language, and navigation is hidden.
     * Because the edit layout is now visible, refreshControls(false) updates only the clear and
     * paste buttons.
     */
    private void startEditing() {
        pendingText = binding.sourceTextView.getText().toString();
        binding.inputEditText.setText(pendingText);
        binding.inputEditText.setHint(String.format("Enter text to translate (%s)", fromL.getDisplayName()));
        binding.inputEditText.setSelection(binding.inputEditText.getText().toString().length());
        applyEditorGravity(fromL);
        binding.editLayout.setVisibility(View.VISIBLE);
        binding.inputEditText.requestFocus();
        showKeyboard(binding.inputEditText);
        listener.setNavigationVisible(false);
        refreshControls(false);
    }

    /**
     * Applies a picker choice to one side. Only a source change reapplies gravity and refreshes
     * controls. Either way, a non-blank source is retranslated at once, without the ad step, after
     * the old translation is cleared.
     */
    public void setLanguage(Language language, LanguageDirection direction) {
        if (direction == LanguageDirection.FROM) {
            fromL = language;
            binding.fromLanguageText.setText(language.getDisplayName());
        }
        else {
            toL = language;
            binding.toLanguageText.setText(language.getDisplayName());
        }

        if (direction == LanguageDirection.FROM) {
            applySourceGravity();
            refreshControls(true);
        }

        String srcText = binding.sourceTextView.getText().toString().trim();

        if (!srcText.equals("")) {
            binding.translatedTextView.setText(null);
            translateText(srcText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMode = InputMode.text;
        fromL = DatabaseManager.getInstance().findLatestLanguage(LanguageDirection.FROM);
        toL = DatabaseManager.getInstance().findLatestLanguage(LanguageDirection.TO);
    }

    /**
     * Null or blank text is ignored. The text is passed on as given, so any trimming is the
     * caller's job. translateAfterAd decides whether an ad may precede the request.
     */
    public void submitText(String text, boolean translateAfterAd) {
        if (text == null || text.trim().length() <= 0) {
            return;
        }

        refreshControls(true);

        if (text.length() > 0) {
            if (translateAfterAd) {
                translateAfterAd(text);
            }
            else {
                translateText(text);
            }
        }
    }

    /**
     * Swaps the pair and saves both sides as FROM and TO selections, so the next onCreate reloads
     * the swapped pair. It changes no views; the onClick swap branch refreshes and retranslates.
     */
    void swapLanguages() {
        Language temp = fromL;
        fromL = toL;
        toL = temp;

        LanguageSelection fromSelection = new LanguageSelection(fromL.getId(), LanguageDirection.FROM.toString());
        LanguageSelection toSelection = new LanguageSelection(toL.getId(), LanguageDirection.TO.toString());
        DatabaseManager.getInstance().saveLanguage(fromSelection);
        DatabaseManager.getInstance().saveLanguage(toSelection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window resize when the soft keyboard opens. It is set before the layout is
        // inflated.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        binding = TranslateBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * When an interstitial can show, translation waits for its onAdFinished callback. Otherwise it
     * runs immediately.
     */
    protected void translateAfterAd(final String text) {
        if (AdManager.getInstance().canShowAd()) {
            AdManager.getInstance().showInterstitialAd(getActivity(), false, true, new AdCallback() {
                @Override
                public void onAdFinished() {
                    translateText(text);
                }
            });
        }
        else {
            translateText(text);
        }
    }

    /**
     * Stars the trimmed source and target texts. It does nothing while the fragment has no view.
     */
    public void starCurrentTranslation() {
        if (binding != null) {
            String srcText = binding.sourceTextView.getText().toString().trim();
            String destText = binding.translatedTextView.getText().toString().trim();
            starTranslation(srcText, destText);
        }
    }

    protected void translateText(String text) {
        // Returns without effect before the view exists or for blank text. Otherwise the shown
        // source becomes this text and the old translation is cleared.
        if (binding == null) {
            return;
        }
        if (text == null || text.trim().equals("")) {
            return;
        }
        binding.sourceTextView.setText(text);
        binding.translatedTextView.setText(null);

        // Without an offline model manager the list stays empty, so offlineSupported is false.
        ArrayList<String> offlineCodes = new ArrayList<>();

        if (MainApplication.getInstance().offlineModelManager != null) {
            offlineCodes = MainApplication.getInstance().offlineModelManager.downloadedLanguageCodes;
        }

        String srcLang = fromL.getCode();
        String tgtLang = toL.getCode();

        // compare only the base language code, without the region suffix
        if (tgtLang.contains("-")) {
            // For example, "zh-CN" becomes "zh"; the source code is trimmed the same way.
            tgtLang = tgtLang.substring(0, tgtLang.indexOf("-"));
        }
        if (srcLang.contains("-")) {
            srcLang = srcLang.substring(0, srcLang.indexOf("-"));
        }

        // Both base codes must be downloaded. For "en" and "zh-CN", the codes [en, zh] give true
        // and [en] gives false.
        boolean offlineSupported = offlineCodes.contains(tgtLang) && offlineCodes.contains(srcLang);
        // Earlier API client requests are cancelled, the ad action count is raised and the busy
        // flag is set. refreshControls(false) then shows the in-progress state without updating
        // the star.
        ApiClients.cancelAllRequests();
        AdManager.getInstance().increaseActionCount(1);
        saveDisabled = true;
        refreshControls(false);

        // The standard service gets the full codes, such as "zh-CN". OnlineTranslateCallback gets
        // the trimmed ones for its offline fallback.
        String engineCode = ModelPrefs.getSelectedModel();
        String fromCode = fromL.getCode();
        String toCode = toL.getCode();

        if (engineCode.equals(EngineType.STANDARD.getId())) {
            TranslationService.translate(text, fromCode, toCode, new OnlineTranslateCallback(this, text, offlineSupported, srcLang, tgtLang));
        }

        // Each premium branch first requires ToggleStore to be enabled. Otherwise it clears the
        // busy flag, restores the controls and shows the premium screen, with no request made.
        if (engineCode.equals(EngineType.GPT_4O.getId())) {
            if (!ToggleStore.getInstance().isEnabled()) {
                saveDisabled = false;
                refreshControls(true);
                ((MainActivity) getActivity()).showPremiumScreen(false);
                return;
            }

            MainApplication.logEvent("gpt_translate_call", 1F);

            // The AI engines receive language display names rather than codes. Results come back
            // through the future's thenAccept and exceptionally handlers.
            FirebaseTranslator translator = new FirebaseTranslator();
            translator.translatePr(text, getSourceLanguage().getDisplayName(), getTargetLanguage().getDisplayName()).thenAccept(trText -> {
                this.onGptTranslated(text, trText);
            }).exceptionally(throwable -> {
                return this.onGptError(throwable);
            });
        }

        if (engineCode.equals(EngineType.DEEP_SEEK.getId())) {
            if (!ToggleStore.getInstance().isEnabled()) {
                saveDisabled = false;
                refreshControls(true);
                ((MainActivity) getActivity()).showPremiumScreen(false);
                return;
            }

            FirebaseTranslator translator = new FirebaseTranslator();
            MainApplication.logEvent("deep_seek_translate_call", 1F);

            translator.translateDeepSeekAndPr(text, getSourceLanguage().getDisplayName(), getTargetLanguage().getDisplayName()).thenAccept(trText -> {
                this.onDeepSeekTranslated(text, trText);
            }).exceptionally(throwable -> {
                return this.onDeepSeekError(throwable);
            });
        }

        if (engineCode.equals(EngineType.GEMINI_PRO.getId())) {
            if (!ToggleStore.getInstance().isEnabled()) {
                saveDisabled = false;
                refreshControls(true);
                ((MainActivity) getActivity()).showPremiumScreen(false);
                return;
            }

            FirebaseTranslator translator = new FirebaseTranslator();
            MainApplication.logEvent("gemini_pro_translate_call", 1F);

            translator.translateGemini(text, getSourceLanguage().getDisplayName(), getTargetLanguage().getDisplayName()).thenAccept(trText -> {
                this.onGeminiTranslated(text, trText);
            }).exceptionally(throwable -> {
                return this.onGeminiError(throwable);
            });
        }

        if (engineCode.equals(EngineType.GOOGLE_TRANSLATE.getId())) {
            if (!ToggleStore.getInstance().isEnabled()) {
                saveDisabled = false;
                refreshControls(true);
                ((MainActivity) getActivity()).showPremiumScreen(false);
                return;
            }

            MainApplication.logEvent("google_paid_translate_call", 1F);

            // As in the other handlers, only the failure path checks isAdded, since its toast needs
            // the context.
            TranslationService.translatePaid(text, fromCode, toCode, new TranslationService.TranslationCallback() {
                @Override
                public void onError(Throwable throwable) {
                    if (!isAdded()) return;
                    saveDisabled = false;
                    refreshControls(true);
                    Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    MainApplication.logEvent("google_paid_translate_fail", 1F);
                }

                @Override
                public void onResult(String trText, String detectedLangCode) {
                    saveDisabled = false;
                    binding.translatedTextView.setText(trText);
                    refreshControls(true);
                    saveHistory(text, trText.trim(), inputMode.toString());

                    MainApplication.logEvent("google_paid_translate_success", 1F);
                    MainApplication.setUserProperty("translate-count", MainApplication.getUserProperties().optInt("translate-count", 0) + 1);
                }
            });
        }
    }

    /**
     * With the editor open, only the clear and paste buttons change. Otherwise, cancel shows when
     * source text exists, and copy, share and speak-target show when a non-blank translation
     * exists. The progress bar shows only while saveDisabled is set. translation=true also
     * refreshes the star.
     */
    void refreshControls(boolean translation) {
        if (binding == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }

        if (binding.editLayout.getVisibility() == View.VISIBLE) {
            updateClearButton();
        }
        else {
            boolean enabled = !binding.sourceTextView.getText().toString().equals("");
            binding.cancelButton.setVisibility(enabled ? View.VISIBLE : View.GONE);

            binding.fromLanguageText.setText(fromL.getDisplayName());
            applySourceGravity();

            boolean hasTranslation = binding.translatedTextView.getText().toString().trim().length() > 0;
            binding.copyButton.setVisibility(hasTranslation ? View.VISIBLE : View.GONE);
            binding.shareButton.setVisibility(hasTranslation ? View.VISIBLE : View.GONE);
            binding.speakTargetButton.setVisibility(hasTranslation ? View.VISIBLE : View.GONE);

            binding.toLanguageText.setText(toL.getDisplayName());

            // The result area stays visible while a request runs, even before any text arrives. It
            // hides only when there is neither a translation nor a pending request.
            if (hasTranslation) {
                binding.resultLayout.setVisibility(View.VISIBLE);
            }
            else if (saveDisabled) {
                binding.resultLayout.setVisibility(View.VISIBLE);
            }
            else {
                binding.resultLayout.setVisibility(View.GONE);
            }

            binding.progressBar.setVisibility(saveDisabled ? View.VISIBLE : View.GONE);
            // Swap is disabled and greyed while the source is "auto".
            boolean swapEnabled = !fromL.getCode().equals("auto");
            binding.swapButton.setEnabled(swapEnabled);
            int swapColor = swapEnabled ? R.color.swap_enabled : R.color.swap_disabled;
            binding.swapButton.setColorFilter(ResourcesCompat.getColor(getResources(), swapColor, getActivity().getTheme()));
            if (translation) {
                updateStarState();
            }
        }
    }

    /**
     * Clear shows only for non-empty editor input; paste shows only when the clipboard holds text.
     */
    void updateClearButton() {
        boolean enabled = !binding.inputEditText.getText().toString().equals("");
        binding.clearButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        enabled = ClipboardUtils.hasClipboardText(getContext());
        binding.pasteButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }



    /**
     * Model row views are set by setupModelSelector. refreshModelLabel and onActivityResult need
     * that to have run.
     */
    TextView modelNameView;
    ImageView modelIconView;
    View modelRow;

    /**
     * Re-reads the stored model id and shows its name and icon.
     */
    public void refreshModelLabel() {
        String modelId = ModelPrefs.getSelectedModel();
        modelNameView.setText(AIModelActivity.getModelName(modelId));
        modelIconView.setImageResource(AIModelActivity.getModelIconRes(modelId));
    }

    /**
     * Order matters here. Injection happens first, then the latest text history entry may replace
     * the language pair and both texts, and only then are the controls refreshed and the listeners
     * and model row attached.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MainApplication.getAppComponent().inject(this);

        Favorite entry = DatabaseManager.getInstance().findLatestTranslationEntry(InputMode.text.toString());

        // The entry's getFolder and getBackupFolder give the source and target languages. Its
        // title fills the source view and its url fills the translation view.
        if (entry != null) {
            fromL = entry.getFolder();
            toL = entry.getBackupFolder();
            binding.sourceTextView.setText(entry.getTitle());
            binding.translatedTextView.setText(entry.getUrl());
        }

        refreshControls(true);
        setupClickListeners();
        setupInputWatcher();
        setupModelSelector();
    }

    @Override
    Language getSourceLanguage() {
        return fromL;
    }

    @Override
    String getSourceText() {
        return binding.sourceTextView.getText().toString();
    }

    @Override
    Language getTargetLanguage() {
        return toL;
    }

    @Override
    String getTargetText() {
        return binding.translatedTextView.getText().toString();
    }

    @Override
    public void onClick(View clickedView) {
        int id = clickedView.getId();

        // Swapping clears the old translation and refreshes controls. A non-blank source is then
        // retranslated, with an ad first when one is due.
        if (id == R.id.swapLanguages) {
            clickedView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_swap));
            swapLanguages();
            binding.translatedTextView.setText(null);

            String sourceText = binding.sourceTextView.getText().toString().trim();
            refreshControls(true);

            if (!sourceText.equals("")) {
                translateAfterAd(sourceText);
            }
        }
        else if (id == R.id.edit) {
            startEditing();
        }
        else if (id == R.id.paste) {
            binding.inputEditText.setText(ClipboardUtils.getClipboardText(getContext()));
        }
        else if (id == R.id.cancel) {
            // Keeps the cleared text so that backing out of the editor can restore it; startEditing
            // would keep the emptied one.
            String clearedText = binding.sourceTextView.getText().toString();
            // Clearing both views and cancelling requests happens before the editor opens, so the
            // editor starts empty.
            binding.sourceTextView.setText(null);
            binding.translatedTextView.setText(null);
            ApiClients.cancelAllRequests();
            startEditing();
            pendingText = clearedText;
        }
        else if (id == R.id.speakSource) {
            Language selectedLang;

            if (listener != null) {
                // For an "auto" source this speaks in the detected language. It falls back to
                // fromL when the database has no language for sourceLangCode.
                if (fromL.getCode().equals("auto")) {
                    selectedLang = DatabaseManager.getInstance().findLanguageByKey(sourceLangCode);
                }
                else {
                    selectedLang = fromL;
                }

                if (selectedLang == null) {
                    selectedLang = fromL;
                }

                listener.speak(binding.sourceTextView.getText().toString(), selectedLang);
            }
        }
        else if (id == R.id.emotionsIcon) {
            // Speech recognition for the source language starts after an interstitial when one is
            // due, otherwise immediately.
            if (AdManager.getInstance().canShowAd()) {
                AdManager.getInstance().showInterstitialAd(getActivity(), false, true, new AdCallback() {
                    @Override
                    public void onAdFinished() {
                        if (listener != null) {
                            listener.startSpeechRecognition(fromL);
                        }
                    }
                });
            }
            else if (listener != null) {
                listener.startSpeechRecognition(fromL);
            }
        }
        else if (id == R.id.copyTarget) {
            if (getContext() == null) {
                return;
            }
            ClipboardUtils.copyToClipboard(getContext(), binding.translatedTextView.getText().toString().trim());
        }
        else if (id == R.id.shareTarget) {
            if (listener != null) {
                listener.shareText(binding.translatedTextView.getText().toString().trim());
            }
        }
        else if (id == R.id.speakTarget) {
            if (listener != null) {
                listener.speak(binding.translatedTextView.getText().toString(), toL);
            }
        }
        else if (id == R.id.clear) {
            // Only the editor input is emptied. The shown source text stays until the next submit.
            binding.inputEditText.setText(null);
            updateClearButton();
        }
        else if (id == R.id.fromLanguage) {
            if (listener != null) {
                listener.openLanguagePicker(fromL.getId(), LanguageDirection.FROM);
            }
        }
        else if (id == R.id.toLanguage) {
            if (listener != null) {
                listener.openLanguagePicker(toL.getId(), LanguageDirection.TO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code setupModelSelector uses for AIModelActivity. The label takes
        // the returned name and an icon looked up from the returned id. Other codes, a cancelled
        // result or missing data leave the label as it was.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            String modelId = data.getStringExtra("model_id");
            String modelName = data.getStringExtra("model_name");

            MainApplication.logEvent("ai_model_" + modelId, 1F);

            modelNameView.setText(modelName);
            modelIconView.setImageResource(AIModelActivity.getModelIconRes(modelId));
        }
    }

    void setupModelSelector() {
        // With attachToRoot true, inflate returns the modelLayout parent, so modelRow and its
        // click listener cover that whole container. The child lookups below still find the
        // inflated row's views.
        modelRow = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_model,
                binding.modelLayout,
                true
        );

        modelNameView = modelRow.findViewById(R.id.name);
        modelIconView = modelRow.findViewById(R.id.icon);

        String modelId = ModelPrefs.getSelectedModel();
        modelNameView.setText(AIModelActivity.getModelName(modelId));
        modelIconView.setImageResource(AIModelActivity.getModelIconRes(modelId));

        modelRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("text", "click_on_model");
                MainApplication.logEvent("frag_text_ai_model_click", 1F);

                Intent i = new Intent(getActivity(), AIModelActivity.class);
                // Its result comes back through onActivityResult with code 1001.
                startActivityForResult(i, 1001);
            }
        });
    }

    /**
     * Undoes startEditing's keyboard, focus, overlay and navigation changes. It leaves the source
     * text for the caller to set.
     */
    void finishEditing() {
        hideKeyboard();
        binding.inputEditText.clearFocus();
        binding.editLayout.setVisibility(View.GONE);
        listener.setNavigationVisible(true);
    }

    /**
     * Replaces both texts and the language pair, then refreshes controls and the star. It needs
     * the view to exist.
     */
    public void restoreState(String text, String tText, Language srcLang, Language tgtLang) {
        binding.sourceTextView.setText(text);
        binding.translatedTextView.setText(tText);
        this.fromL = srcLang;
        this.toL = tgtLang;
        refreshControls(true);
    }
}
