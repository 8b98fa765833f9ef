package listeners;

import app.enums.LanguageDirection;
import app.model.Language;

/**
 * What the translation and history screens ask of the activity that hosts them.
 */
public interface FragmentListener {

    void openPurchase();

    /**
     * enabled greys the star out; selected picks the filled icon over the outline.
     */
    void updateStarButton(boolean enabled, boolean selected);

    void setNavigationVisible(boolean visible);

    void speak(String text, Language language);

    /**
     * The recognised text, or null when there is none, comes back to the shown screen.
     */
    void startSpeechRecognition(Language language);

    void shareText(String text);

    /**
     * Opens the language picker for one side; the choice comes back to the screen's setLanguage or
     * updateLanguage.
     */
    void openLanguagePicker(String languageId, LanguageDirection direction);

    void openHistoryItem(String id);

    void onHistoryFabClick();
}
