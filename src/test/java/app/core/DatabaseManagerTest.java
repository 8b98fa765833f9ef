/*
 * Tests of the shared DatabaseManager's rules: the five newest language selections kept per
 * direction, the fallback when none are saved, how deleting from history or starred unlinks or
 * removes items and their image files, starred ordering, and bookmark lookup on all fields. The
 * tests rely on data the manager holds at start, such as languages keyed en, es, fr and auto and a
 * FROM selection of auto.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.enums.LanguageDirection;
import app.model.Bookmark;
import app.model.HistoryItem;
import app.model.Language;
import app.model.LanguageSelection;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private final DatabaseManager db = DatabaseManager.getInstance();

    /**
     * Maps languages to their keys so lists compare in order.
     */
    private static List<String> keys(List<Language> languages) {
        List<String> keys = new ArrayList<>();
        for (Language language : languages) {
            keys.add(language.getKey());
        }
        return keys;
    }

    private void pick(String key) throws InterruptedException {
        // selections are ordered by time: keep them apart
        Thread.sleep(5);
        // Stores a TO selection for the language with this key, by its id.
        db.saveLanguage(new LanguageSelection(db.findLanguageByKey(key).getId(), LanguageDirection.TO.toString()));
    }

    @Test
    public void keepsTheFiveNewestSelectionsOfADirectionAndRefreshesARepeat() throws InterruptedException {
        // Seven picks: only the last five stay, newest first, so fr and de drop out.
        for (String key : Arrays.asList("fr", "de", "it", "pt", "nl", "ru", "tr")) {
            pick(key);
        }
        assertEquals(Arrays.asList("tr", "ru", "nl", "pt", "it"), keys(db.getLanguagesByLanguageType(LanguageDirection.TO)));
        // Picking pt again moves it to the front rather than adding a second entry, and the list
        // stays at five.
        pick("pt");
        assertEquals(Arrays.asList("pt", "tr", "ru", "nl", "it"), keys(db.getLanguagesByLanguageType(LanguageDirection.TO)));
        assertEquals("pt", db.findLatestLanguage(LanguageDirection.TO).getKey());
        // the other directions keep their own selections
        assertEquals(Arrays.asList("auto"), keys(db.getLanguagesByLanguageType(LanguageDirection.FROM)));
    }

    @Test
    public void latestLanguageFallsBackToTheFirstTranslatableLanguage() {
        // Clears every selection of any direction, so the lookup has nothing saved to return.
        Realm.getDefaultInstance().where(LanguageSelection.class).findAll().deleteAllFromRealm();
        // With none saved, the TO lookup still returns a language, here en.
        assertEquals("en", db.findLatestLanguage(LanguageDirection.TO).getKey());
    }

    @Test
    public void removingFromOneListOnlyUnlinksAnItemThatIsStillOnTheOther() throws IOException {
        // A real file given as the image path, so the test can check it is deleted with its item.
        File image = File.createTempFile("photo", ".png");
        HistoryItem both = new HistoryItem("English", "Spanish", null, null, "one", null);
        HistoryItem historyOnly = new HistoryItem("English", "Spanish", image.getPath(), null, "two", null);
        db.insertHistoryItem(both);
        db.insertHistoryItem(historyOnly);
        // both is now on both lists, historyOnly only on history.
        db.setStarred(both, true);

        // Deleting from history (true) removes historyOnly with its image file but only clears the
        // history flag of both, which is still starred.
        db.deleteHistoryItems(new ArrayList<>(Arrays.asList(both, historyOnly)), true);
        assertTrue(db.getHistoryItems(false).isEmpty());
        assertNull(db.findHistoryItem(historyOnly.getId()));
        assertFalse(image.exists());
        HistoryItem starred = db.findHistoryItem(both.getId());
        assertTrue(starred.isStarred());
        assertFalse(starred.isHistory());

        // Deleting from the starred list (false) now removes both, which is on neither list.
        db.deleteHistoryItems(new ArrayList<>(Arrays.asList(both)), false);
        assertNull(db.findHistoryItem(both.getId()));
    }

    @Test
    public void starredListShowsTheLatestStarredFirst() throws InterruptedException {
        HistoryItem first = new HistoryItem("English", "Spanish", null, null, "first", null);
        HistoryItem second = new HistoryItem("English", "Spanish", null, null, "second", null);
        HistoryItem notStarred = new HistoryItem("English", "Spanish", null, null, "third", null);
        db.insertHistoryItem(first);
        db.insertHistoryItem(second);
        db.insertHistoryItem(notStarred);
        db.setStarred(first, true);
        // Gap so the two star times differ and decide the order.
        Thread.sleep(5);
        db.setStarred(second, true);

        List<String> ids = new ArrayList<>();
        for (HistoryItem item : db.getHistoryItems(true)) {
            ids.add(item.getId());
        }
        // Newest star first; the unstarred item is left out.
        assertEquals(Arrays.asList(second.getId(), first.getId()), ids);
    }

    @Test
    public void bookmarkIsFoundOnlyWhenAllFiveFieldsMatch() {
        Language en = db.findLanguageByKey("en");
        Language es = db.findLanguageByKey("es");
        // Saved as Hello to Hola, en to es, type text.
        db.insertTranslation(new Bookmark("Hello", "Hola", en, es, "text"));

        assertNotNull(db.findTranslationByTexts("Hello", "Hola", "en", "es", "text"));
        // Each miss changes one field: target language, then type, then translated text.
        assertNull(db.findTranslationByTexts("Hello", "Hola", "en", "fr", "text"));
        assertNull(db.findTranslationByTexts("Hello", "Hola", "en", "es", "voice"));
        assertNull(db.findTranslationByTexts("Hello", "Hello", "en", "es", "text"));
    }
}
