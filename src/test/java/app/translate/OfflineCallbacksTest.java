/*
 * Checks that the offline fallback callbacks of the text and voice screens show no toast when they
 * fail after the user has moved away. The test captures the text fragment, switches to the voice
 * tab and captures that fragment, then returns to the text tab. It then gives each wrapped
 * callback the same missing-model failure.
 */
package app.translate;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import solmenia.app.translatez.R;
import solmenia.app.translatez.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class OfflineCallbacksTest {

    @Test
    public void offlineFailureAfterTheScreenIsLeftIsDropped() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TranslateFragment text = (TranslateFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        activity.findViewById(R.id.voiceTab).performClick();
        // Idling the main looper lets the tab click's fragment change finish before the container
        // is queried.
        shadowOf(Looper.getMainLooper()).idle();
        TranslateFragment2 voice = (TranslateFragment2) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        activity.findViewById(R.id.textTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // both screens are gone when their on-device fallbacks fail
        Exception failure = new IllegalStateException("The on-device model for 'la' is not downloaded");
        // On the text screen, OfflineFallbackCallback wraps an OnlineTranslateCallback. On the
        // voice screen, OfflineTranslateCallback wraps a VoiceTranslateCallback. Both are built
        // with the same text, flag and en to la pair.
        new OfflineFallbackCallback(new OnlineTranslateCallback(text, "Hello world", true, "en", "la"))
                .onFailure(failure);
        new OfflineTranslateCallback(new VoiceTranslateCallback(voice, "Hello world", true, "en", "la"))
                .onFailure(failure);
        // With no toast at all, neither failure was reported to the user.
        assertNull(ShadowToast.getLatestToast());
    }
}
