/*
 * Test that OfflineTranslator fails an en to es request when the en model is not downloaded,
 * reporting once through the callback with a message naming the language.
 */
package app.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineTranslatorTest {

    @Test
    public void failsForALanguageWhoseModelIsNotDownloaded() {
        List<String> outcome = new ArrayList<>();
        OfflineTranslator.getInstance().translate("Hello", "en", "es", new OfflineTranslator.OfflineCallback() {
            @Override
            public void onSuccess(String translation) {
                outcome.add("translated " + translation);
            }

            @Override
            public void onFailure(Exception exception) {
                outcome.add(exception.getMessage());
            }
        });
        // Runs queued main-looper work so any posted callback has arrived before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback came, and it is the failure.
        assertTrue(outcome.toString(), outcome.size() == 1 && outcome.get(0).contains("'en' is not downloaded"));
    }
}
