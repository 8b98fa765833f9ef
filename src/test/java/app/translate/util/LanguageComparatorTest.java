/*
 * Checks that LanguageComparator puts the language keyed auto first and orders the rest by name,
 * so English comes before Spanish. Only name and key vary between the test languages; the other
 * constructor arguments are fixed.
 */
package app.translate.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.model.Language;

public class LanguageComparatorTest {

    private static Language language(String name, String key) {
        return new Language(name, key, "left", key, 3, key, false);
    }

    @Test
    public void autoComesFirstThenNames() {
        List<Language> languages = new ArrayList<>(Arrays.asList(language("Spanish", "es"),
                language("Detect language", "auto"), language("English", "en")));
        languages.sort(new LanguageComparator());
        List<String> keys = new ArrayList<>();
        for (Language language : languages) {
            keys.add(language.getKey());
        }
        assertEquals(Arrays.asList("auto", "en", "es"), keys);
    }
}
