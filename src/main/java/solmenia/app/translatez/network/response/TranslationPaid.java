/*
 * Gson form of the paid answer, which nests the translation list one level down under data.
 */
package solmenia.app.translatez.network.response;

import java.util.List;

public class TranslationPaid {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<SentencePaid> translations;

        public List<SentencePaid> getTranslations() {
            return translations;
        }
    }
}
