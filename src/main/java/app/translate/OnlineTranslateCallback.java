/*
 * Handles the reply to a standard-engine request that TranslateFragment.translateText sends
 * through TranslationService. It carries the fragment, the text as sent, the region-trimmed source
 * and target codes, and whether both codes have downloaded offline models. A result updates the
 * fragment's views, its detected source code and its history. An error either ends after a toast
 * or passes the same text and codes to the offline translator, which reports through
 * OfflineFallbackCallback.
 */
package app.translate;

import android.widget.Toast;

import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.utils.ConnectivityReceiver;
import solmenia.app.translatez.R;

import app.core.OfflineTranslator;
import app.core.DatabaseManager;

import app.model.Language;

import app.translate.remote.TranslationService;

class OnlineTranslateCallback implements TranslationService.TranslationCallback {
    final TranslateFragment fragment;
    /**
     * text is reused for history and for the offline retry. sourceCode and targetCode are base
     * codes such as "zh" for "zh-CN", which is the form the offline translator receives.
     */
    final String text, sourceCode, targetCode;
    final boolean offlineSupported;

    OnlineTranslateCallback(TranslateFragment fragment, String text, boolean offlineSupported, String sourceCode, String targetCode) {
        this.fragment = fragment;
        this.text = text;
        this.offlineSupported = offlineSupported;
        this.sourceCode = sourceCode;
        this.targetCode = targetCode;
    }

    @Override
    public void onError(Throwable throwable) {
        if (!fragment.isAdded()) {
            return;
        }
        // Binding is null while the fragment has no view.
        if (fragment.getBinding() == null) {
            return;
        }
        fragment.saveDisabled = false;
        MainApplication.logEvent("translate_online_failed", 1F);
        fragment.refreshControls(true);
        Toast.makeText(fragment.getContext(), fragment.getString(R.string.online_translation_failed), Toast.LENGTH_SHORT).show();
        // This branch stops only when the device is offline and the language pair has no
        // downloaded models. Every other case, connected or not, retries offline.
        if (!ConnectivityReceiver.isConnected() && !offlineSupported) {
            fragment.refreshControls(true);
            fragment.validateLanguages();
            return;
        }

        // fall back to the on-device translator
        fragment.saveDisabled = true;
        // The busy flag is set again just above before the offline call. OfflineFallbackCallback
        // clears it on both outcomes.
        OfflineTranslator.getInstance().translate(text, sourceCode, targetCode, new OfflineFallbackCallback(this));
    }

    @Override
    public void onResult(String trText, String detectedLangCode) {
        fragment.saveDisabled = false;
        fragment.getBinding().translatedTextView.setText(trText);

        // Only an "auto" source uses the detected code. For example, a reply with "fr" stores "fr"
        // for speakSource, and if the database knows the language, the label gets " - Detected"
        // appended.
        if (fragment.getFromLanguage().getCode().equals("auto")) {

            if (detectedLangCode != null) {
                fragment.setSourceCode(detectedLangCode);
                Language det = DatabaseManager.getInstance().findLanguageByKey(fragment.getSourceCode());
                if (det != null) {
                    fragment.getBinding().fromLanguageText.setText(det.getDisplayName() + " - Detected");
                }
            }
        }

        fragment.refreshControls(true);
        fragment.saveHistory(text, trText.trim(), fragment.inputMode.toString());
        MainApplication.logEvent("text_translated", 1F);
        // optInt supplies 0 when the property is absent, so the first translation stores 1.
        MainApplication.setUserProperty("translate-count", MainApplication.getUserProperties().optInt("translate-count", 0) + 1);
    }
}
