/*
 * Finishes the offline retry that OnlineTranslateCallback starts after an online failure. It
 * writes the outcome back into the fragment held by that callback, and it reuses that callback's
 * original text.
 */
package app.translate;

import android.widget.Toast;

import solmenia.app.translatez.application.MainApplication;

import app.core.OfflineTranslator;

/**
 * Ends the offline fallback chain. Like the online callback, its failure path returns once the
 * fragment is detached, since its toast needs the context.
 */
class OfflineFallbackCallback implements OfflineTranslator.OfflineCallback {
    final OnlineTranslateCallback callback;

    OfflineFallbackCallback(OnlineTranslateCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the busy flag so that refreshControls hides the progress bar and restores the
     * controls. It then toasts the exception's localized message.
     */
    @Override
    public void onFailure(Exception exception) {
        if (!callback.fragment.isAdded()) {
            return;
        }
        callback.fragment.saveDisabled = false;
        callback.fragment.refreshControls(true);
        Toast.makeText(callback.fragment.getContext(), exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        MainApplication.logEvent("offline_text_translate_failed", 1F);
    }

    /**
     * The translation is shown untrimmed, but history stores it trimmed, paired with the text
     * first sent online.
     */
    @Override
    public void onSuccess(String translation) {
        callback.fragment.saveDisabled = false;
        callback.fragment.getBinding().translatedTextView.setText(translation);
        callback.fragment.refreshControls(true);
        callback.fragment.saveHistory(callback.text, translation.trim(), callback.fragment.inputMode.toString());
        MainApplication.logEvent("offline_text_translated", 1F);
    }
}
