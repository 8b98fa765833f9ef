package app.core;

import com.google.mlkit.nl.translate.Translator;

import java.util.ArrayList;

/**
 * The on-device translator, the fallback when online translation fails. Results come back on the
 * main thread.
 */
public class OfflineTranslator {
    private static OfflineTranslator instance;

    /**
     * The languages whose on-device models are downloaded.
     */
    public final ArrayList<String> downloadedLanguageCodes = new ArrayList<>(Translator.getDownloadedModels());

    public interface OfflineCallback {
        void onSuccess(String translation);

        void onFailure(Exception exception);
    }

    private OfflineTranslator() {
    }

    public static synchronized OfflineTranslator getInstance() {
        if (instance == null) {
            instance = new OfflineTranslator();
        }
        return instance;
    }

    /**
     * A new Translator for each call. The callback must not be null: the method references throw
     * at once on a null receiver.
     */
    public void translate(String text, String source, String target, OfflineCallback callback) {
        new Translator(source, target).translate(text)
                .addOnSuccessListener(callback::onSuccess)
                .addOnFailureListener(callback::onFailure);
    }
}
