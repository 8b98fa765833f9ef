package app.model;

/**
 * The translation engines; the id is what ModelPrefs stores for the selected engine.
 */
public enum EngineType {
    /**
     * The id is what gets stored. Changing one leaves saved choices pointing at an id that no
     * longer exists.
     */
    STANDARD("standard"),
    GPT_4O("gpt_4o"),
    DEEP_SEEK("deep_seek"),
    GEMINI_PRO("gemini_pro"),
    GOOGLE_TRANSLATE("google_translate");

    private final String id;

    EngineType(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
