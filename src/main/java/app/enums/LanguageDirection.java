package app.enums;

/**
 * The side a language is picked for; toString() is what LanguageSelection stores. The photo
 * screen's source side is DETECT, the text and voice screens' source side is FROM.
 */
public enum LanguageDirection {
    /**
     * Stored by name. Renaming a constant orphans saved selections of that direction.
     */
    DETECT,
    FROM,
    TO
}
