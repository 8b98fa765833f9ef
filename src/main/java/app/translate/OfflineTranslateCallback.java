/*
 * Takes the offline translator's result after an online voice translation has failed, and updates
 * the fragment through the parent callback the way an online result would. On success the
 * translation is shown, spoken and saved under the parent's source text. On failure the target
 * panel is cleared and the error message appears as a toast.
 */
package app.translate;

import android.widget.Toast;

import solmenia.app.translatez.application.MainApplication;

import app.core.OfflineTranslator;

class OfflineTranslateCallback
        implements OfflineTranslator.OfflineCallback {
    final VoiceTranslateCallback parent;

    OfflineTranslateCallback(VoiceTranslateCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(Exception exception) {
        // Nothing happens on failure once the fragment is detached, so no view or toast is touched
        // for a fragment that is gone.
        if (!parent.fragment.isAdded()) {
            return;
        }
        // saveDisabled is cleared before refreshUi, so the loader hides and the target buttons can
        // reappear.
        parent.fragment.saveDisabled = false;
        parent.fragment.getRightText().setText(null);
        parent.fragment.refreshUi(true);
        Toast.makeText(parent.fragment.getContext(), exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        MainApplication.logEvent("offline_voice_translate_failed", 1f);
    }

    @Override
    public void onSuccess(String translatedText) {
        parent.fragment.saveDisabled = false;
        parent.fragment.getRightText().setText(translatedText);
        parent.fragment.refreshUi(true);
        parent.fragment.speakTranslation();
        parent.fragment.saveHistory(parent.text, translatedText.trim(), parent.fragment.inputMode.toString());
        MainApplication.logEvent("offline_voice_translated", 1f);
    }
}
