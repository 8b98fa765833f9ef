/*
 * Handles the result of the standard online translation started by the fragment's translate. A
 * result is shown, spoken, saved and counted in the translate-count user property. On error the
 * callback either has the fragment validate its languages or hands the same text and region codes
 * to the offline translator. In the second case OfflineTranslateCallback completes the update.
 */
package app.translate;

import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.utils.ConnectivityReceiver;

import app.core.OfflineTranslator;

import app.translate.remote.TranslationService;

class VoiceTranslateCallback implements TranslationService.TranslationCallback {
    final TranslateFragment2 fragment;
    final String text;
    /**
     * True when the base codes of both languages were among the downloaded offline models at
     * request time.
     */
    final boolean hasKnownLanguages;
    final String sourceCode;
    final String targetCode;

    VoiceTranslateCallback(TranslateFragment2 fragment, String text, boolean hasKnownLanguages, String sourceCode, String targetCode) {
        this.fragment = fragment;
        this.text = text;
        this.hasKnownLanguages = hasKnownLanguages;
        this.sourceCode = sourceCode;
        this.targetCode = targetCode;
    }


    @Override
    public void onError(Throwable throwable) {
        fragment.saveDisabled = false;
        fragment.getRightText().setText(null);
        fragment.refreshUi(true);
        boolean hasInternet = ConnectivityReceiver.isConnected();
        // Only the case with no connection and no downloaded pair goes to validateLanguages. With
        // a connection, or with both languages downloaded, the offline translator is tried.
        if (!hasInternet && !hasKnownLanguages) {
            fragment.validateLanguages();
        } else {
            // Fall back to the offline translator
            fragment.saveDisabled = true;
            // saveDisabled was set again just above while the offline request runs;
            // OfflineTranslateCallback clears it in onSuccess and, while the fragment is attached,
            // in onFailure.
            OfflineTranslator.getInstance().translate(text, sourceCode, targetCode, new OfflineTranslateCallback(this));
            MainApplication.logEvent("online_voice_translate_failed", 1f);
        }
    }

    @Override
    public void onResult(String translatedText, String detectedLanguage) {
        fragment.saveDisabled = false;
        fragment.getRightText().setText(translatedText);
        fragment.refreshUi(true);
        fragment.speakTranslation();
        fragment.saveHistory(text, translatedText.trim(), fragment.inputMode.toString());
        MainApplication.logEvent("voice_translated", 1f);
        // Read with a default of 0 and stored plus one, so the first success records 1.
        MainApplication.setUserProperty("translate-count",
                MainApplication.getUserProperties().optInt("translate-count", 0)
                        + 1);
    }
}
