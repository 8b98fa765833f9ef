/*
 * Gson form of the free endpoint's object answer (dj=1): the translated sentence pieces, and the
 * detected source language read from src.
 */
package solmenia.app.translatez.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TranslationFree {
    private List<SentenceFree> sentences;
    @SerializedName("src")
    private String sourceLanguage;

    public List<SentenceFree> getSentences() {
        return sentences;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }
}
