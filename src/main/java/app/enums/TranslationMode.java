package app.enums;

/**
 * What a language of languages.json can be used for (its "type"): only as the detected source,
 * only as a translation language, or both.
 */
public enum TranslationMode {
    /**
     * Both is 3 = Detect 1 | Translate 2, so a language's type can be tested bit by bit.
     */
    Detect(1),
    Translate(2),
    Both(3);

    private final int value;

    TranslationMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
