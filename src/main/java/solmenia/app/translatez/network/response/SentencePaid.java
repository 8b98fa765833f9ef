/*
 * One translation of a paid answer; detectedSourceLanguage is filled only when the request left
 * out the source.
 */
package solmenia.app.translatez.network.response;

public class SentencePaid {
    private String translatedText;
    private String detectedSourceLanguage;

    public String getTranslatedText() {
        return translatedText;
    }

    public String getDetectedSourceLanguage() {
        return detectedSourceLanguage;
    }
}
