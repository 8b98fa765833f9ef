/*
 * Construction gives each row a random UUID and the current time, and puts it on the history list.
 * Whether a row is on the history list and whether it is starred are two separate flags, with
 * detectedAt and starredAt as their times. Line and block places are Realm lists of Place; the
 * content constructor fills only the line list.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

/**
 * Realm model for a saved photo translation: the images, the recognised text and its translated
 * blocks or lines. One row can be on the history list, the starred list or both.
 */
public class HistoryItem extends RealmObject {

    /**
     * A random UUID, set once in the no-argument constructor, which every constructor runs.
     */
    private String id;
    private String sourceLanguage;
    private String targetLanguage;
    private String filePath;
    private String translatedFilePath;
    private String originalText;
    private RealmList<Place> lineItems;
    private RealmList<Place> blockItems;
    private boolean isStarred;
    /**
     * Set apart from isStarred; setStarred leaves it unchanged.
     */
    private Date starredAt;
    private boolean isHistory;
    private Date detectedAt;
    // Selection state of the history list, not content.
    private boolean selected;

    public HistoryItem() {
        this.id = UUID.randomUUID().toString();
        // New rows start on the history list and are not starred.
        this.isHistory = true;
        this.detectedAt = new Date();
    }

    public HistoryItem(String sourceLanguage, String targetLanguage, String filePath, RealmList<Place> lineItems,
            String originalText, String translatedFilePath) {
        // Runs the no-argument constructor first, so the id, the history flag and the time are set
        // before the content fields.
        this();
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.filePath = filePath;
        // Block items stay null here until setBlockItems is called.
        this.lineItems = lineItems;
        this.originalText = originalText;
        this.translatedFilePath = translatedFilePath;
    }

    public String getId() {
        return this.id;
    }

    public String getSourceLanguage() {
        return this.sourceLanguage;
    }

    public String getTargetLanguage() {
        return this.targetLanguage;
    }

    public String getOriginalText() {
        return this.originalText;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getTranslatedFilePath() {
        return this.translatedFilePath;
    }

    public RealmList<Place> getLineItems() {
        return this.lineItems;
    }

    public void setLineItems(RealmList<Place> lineItems) {
        this.lineItems = lineItems;
    }

    public RealmList<Place> getBlockItems() {
        return this.blockItems;
    }

    public void setBlockItems(RealmList<Place> blockItems) {
        this.blockItems = blockItems;
    }

    public boolean isStarred() {
        return this.isStarred;
    }

    public void setStarred(boolean starred) {
        this.isStarred = starred;
    }

    public void setStarredAt(Date starredAt) {
        this.starredAt = starredAt;
    }

    public boolean isHistory() {
        return this.isHistory;
    }

    public void setHistory(boolean history) {
        this.isHistory = history;
    }

    /**
     * Returns detectedAt, which is the construction time unless setDetectedAt has replaced it.
     */
    public Date getTimestamp() {
        return this.detectedAt;
    }

    public void setDetectedAt(Date detectedAt) {
        this.detectedAt = detectedAt;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
