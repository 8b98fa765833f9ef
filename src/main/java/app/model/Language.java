package app.model;

import io.realm.RealmObject;

import java.util.UUID;

/**
 * Realm model for a language of assets/languages.json. The file has no ids, so each language gets
 * a random UUID when it is built.
 */
public class Language extends RealmObject {

    /**
     * Building the same language from the file again gives it a new id. Ids from an earlier build
     * will not match it.
     */
    private String id;
    private String localizedName;
    private String key;
    private String textAlignment;
    private String tts;
    /**
     * A TranslationMode value: 1, 2 or 3.
     */
    private int type;
    private String flag;
    private boolean offline;

    public Language() {
        this.id = UUID.randomUUID().toString();
    }

    public Language(String localizedName, String key, String textAlignment, String tts, int type, String flag, boolean offline) {
        this();
        this.localizedName = localizedName;
        this.key = key;
        this.textAlignment = textAlignment;
        this.tts = tts;
        this.type = type;
        this.flag = flag;
        this.offline = offline;
    }

    public String getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * The same value as getKey.
     */
    public String getCode() { return this.key; }

    public String getName() {
        return this.localizedName;
    }

    /**
     * The same value as getName.
     */
    public String getDisplayName() { return this.localizedName; }

    /**
     * "left", or anything else for right-to-left text.
     */
    public String getAlignment() {
        return this.textAlignment;
    }

    /**
     * The same value as getAlignment.
     */
    public String getDirection() { return this.textAlignment; }

    /**
     * The text-to-speech code; empty when the language cannot be spoken.
     */
    public String getSpeechCode() {
        return this.tts;
    }

    /**
     * Whether an on-device translation model exists for the language.
     */
    public boolean isSupported() {
        return this.offline;
    }

    /**
     * The same value as isSupported.
     */
    public boolean isOfflineAvailable() { return this.offline; }
}
