/*
 * Test that ModelPrefs' daily usage count survives a refresh on the same day and resets to zero
 * once the stored usage_day is an earlier date.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelPrefsTest {

    @Test
    public void dailyUsageStartsAgainOnANewDay() {
        ModelPrefs.refreshUsage();
        ModelPrefs.incrementUsage();
        ModelPrefs.incrementUsage();
        // A same-day refresh keeps both increments.
        ModelPrefs.refreshUsage();
        assertEquals(2, ModelPrefs.getUsageCount());

        // the count was last refreshed on an earlier day
        RuntimeEnvironment.getApplication().getSharedPreferences("model_prefs", Context.MODE_PRIVATE).edit()
                .putString("usage_day", "2000-01-01").commit();
        // The stored day differs from today, so the count resets.
        ModelPrefs.refreshUsage();
        assertEquals(0, ModelPrefs.getUsageCount());
    }
}
