/*
 * Checks the language selections that LanguageLoader leaves in DatabaseManager. The first two
 * tests look at the selections present right after start-up, choosing the device locale through
 * Robolectric qualifiers. The third calls load again and checks that it restores auto detection
 * without adding languages.
 */
package app.translate.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.DatabaseManager;
import app.enums.LanguageDirection;
import app.model.LanguageSelection;

// The application runs LanguageLoader.load when it starts.
@RunWith(RobolectricTestRunner.class)
public class LanguageLoaderTest {

    private final DatabaseManager db = DatabaseManager.getInstance();

    @Test
    @Config(qualifiers = "es")
    public void firstRunDetectsFromAutoAndTranslatesToTheDeviceLanguage() {
        assertEquals("auto", db.findLatestLanguage(LanguageDirection.DETECT).getKey());
        assertEquals("auto", db.findLatestLanguage(LanguageDirection.FROM).getKey());
        // With the device locale es, the target is the device language.
        assertEquals("es", db.findLatestLanguage(LanguageDirection.TO).getKey());
    }

    @Test
    @Config(qualifiers = "sw")
    public void firstRunTranslatesToTheFirstTranslatableLanguageWhenTheDeviceOneIsMissing() {
        // When the device locale is sw, the target expected is en.
        assertEquals("en", db.findLatestLanguage(LanguageDirection.TO).getKey());
    }

    @Test
    public void laterRunRestoresAutoDetectionWithoutImportingAgain() {
        // Counts languages of types 1, 2 and 3 before the reload, so any re-import would change
        // the count.
        int languages = db.findLanguagesByTypes(1, 2, 3).size();
        // Saving es as the newest DETECT selection gives the reload something to reset back to
        // auto.
        db.saveLanguage(new LanguageSelection(db.findLanguageByKey("es").getId(), LanguageDirection.DETECT.toString()));
        assertEquals("es", db.findLatestLanguage(LanguageDirection.DETECT).getKey());

        LanguageLoader.load(RuntimeEnvironment.getApplication());
        assertEquals("auto", db.findLatestLanguage(LanguageDirection.DETECT).getKey());
        assertEquals(languages, db.findLanguagesByTypes(1, 2, 3).size());
    }
}
