/*
 * Orders languages so the entry keyed "auto" sorts first, and the rest follow by display name
 * using the default locale's Collator. compare just delegates to compareLanguages.
 */
package app.translate.util;

import app.model.Language;

import java.text.Collator;
import java.util.Comparator;

public class LanguageComparator implements Comparator<Language> {

    public int compareLanguages(Language lang1, Language lang2) {
        if (lang1.getKey().equals("auto")) {
            return -1;
        }
        if (lang2.getKey().equals("auto")) {
            return 1;
        }
        Collator collator = Collator.getInstance();
        return collator.compare(lang1.getName(), lang2.getName());
    }

    @Override
    public int compare(Language o1, Language o2) {
        return compareLanguages(o1, o2);
    }
}
