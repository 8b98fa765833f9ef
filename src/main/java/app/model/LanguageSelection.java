package app.model;

import io.realm.RealmObject;

import java.util.Date;

/**
 * Realm model for a language picked for one direction (LanguageDirection.toString()); the newest
 * selection of a direction is the one in use.
 */
public class LanguageSelection extends RealmObject {

    private String languageId;
    /**
     * A LanguageDirection name such as "FROM".
     */
    private String typeLanguage;
    private Date createdAt;

    public LanguageSelection() {
        // Defaults to now. Since the newest selection of a direction wins, setCreatedAt can change
        // which one is in use.
        this.createdAt = new Date();
    }

    public LanguageSelection(String languageId, String typeLanguage) {
        this();
        this.languageId = languageId;
        this.typeLanguage = typeLanguage;
    }

    public String getLanguageId() {
        return this.languageId;
    }

    public String getTypeLanguage() {
        return this.typeLanguage;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
