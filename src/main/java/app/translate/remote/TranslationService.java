/*
 * Translates text through one of two remote APIs and reports the outcome to a TranslationCallback
 * on the Android main thread. translate reads a preference to pick the path. The free path parses
 * either an object with sentence entries or a nested JSON array, and drops through to the paid
 * path whenever it cannot get non-empty text. The paid path calls the keyed API, joins its
 * translations, and reports either a result or an error. Each outcome is also passed to
 * MainApplication.logEvent under a name for its path and result.
 */
package app.translate.remote;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import solmenia.app.translatez.network.response.SentenceFree;
import solmenia.app.translatez.network.response.SentencePaid;
import solmenia.app.translatez.network.response.TranslationFree;
import solmenia.app.translatez.network.response.TranslationPaid;

import app.core.ApiPrefs;
import app.translate.util.ApiKeyProvider;

public abstract class TranslationService {
    /**
     * Both paths observe on the main thread, so these are called there. onResult may receive a
     * null detected language from the paid path.
     */
    public interface TranslationCallback {
        void onResult(String text, String detectedLanguage);
        void onError(Throwable throwable);
    }

    /**
     * A false flag routes to translateFree and true to translatePaid; both paths finish through
     * the same callback.
     */
    public static void translate(String query, String source, String target, TranslationCallback callback) {
        // Read on every call, so a changed preference applies to the next translation.
        boolean isPaidApi = ApiPrefs.getInstance().isPaidApi();

        if (!isPaidApi) {
            translateFree(query, source, target, callback);
        } else {
            translatePaid(query, source, target, callback);
        }
    }

    private static void translateFree(String query, String source, String target, TranslationCallback callback) {
        // translateFree calls the free API; every failure path falls back to translatePaid, so
        // the callback is reached once, from whichever call finishes last.
        ApiClients.createFreeApi().translateFree("dict-chrome-ex", source, target, "1", query)
                .subscribeOn(Schedulers.io()) // Subscribe on the worker thread
                .observeOn(AndroidSchedulers.mainThread()) // Observe on the main thread
                .subscribe(new Observer<JsonElement>() {
                    @Override
                    public void onNext(JsonElement json) {
                        try {
                            // The defaults echo the input. If no branch succeeds, these values are
                            // never reported, because the paid fallback runs instead.
                            boolean isTranslationSuccess = false;
                            String jsonStr = json.toString();
                            String translatedText = query;
                            String detectedLanguage = source;

                            // A plain substring test on the serialized JSON chooses the
                            // object-shaped reply, in which sentences carry a trans field.
                            if (jsonStr.contains("\"trans\"")) {
                                Gson gson = new Gson();
                                TranslationFree translationFree = gson.fromJson(json, TranslationFree.class);
                                StringBuilder translatedTextBuilder = new StringBuilder();
                                // Sentence texts are joined with single spaces and trimmed, so
                                // "Hello" and "world" give "Hello world". Sentences without a
                                // trans value are skipped.
                                for (SentenceFree sentence : translationFree.getSentences()) {
                                    if (sentence.getTrans() != null) {
                                        translatedTextBuilder.append(sentence.getTrans()).append(" ");
                                    }
                                }
                                translatedText = translatedTextBuilder.toString().trim();
                                // Taken from the reply even if it is null, and it replaces the
                                // requested source.
                                detectedLanguage = translationFree.getSourceLanguage();
                                isTranslationSuccess = !translatedText.isEmpty();
                            } else {
                                // Otherwise the reply must be an array. getAsJsonArray throws on
                                // an object, which lands in the catch and falls back to the paid
                                // path.
                                JsonArray jsonArray = json.getAsJsonArray();
                                if (jsonArray.size() > 1) {
                                    // With more than one top-level element, the text is read five
                                    // levels down the first elements, and the language is read at
                                    // index 2 three levels in. Any missing level throws and ends
                                    // in the fallback.
                                    translatedText = json.getAsJsonArray().get(0)
                                            .getAsJsonArray().get(0)
                                            .getAsJsonArray().get(0)
                                            .getAsJsonArray().get(0)
                                            .getAsJsonArray().get(0)
                                            .getAsString();
                                    detectedLanguage = json.getAsJsonArray().get(0)
                                            .getAsJsonArray().get(0)
                                            .getAsJsonArray().get(2)
                                            .getAsString();
                                    isTranslationSuccess = !translatedText.isEmpty();
                                }

                                // The descent follows first elements until it hits a non-array.
                                // For [["hola","es"]] it descends once, then gives text "hola" and
                                // language "es". An empty array ends the loop with no success.
                                if (!isTranslationSuccess) {
                                    // Navigate through the JSON array until a non-array element is found
                                    while (jsonArray.size() > 0) {
                                        if (!jsonArray.get(0).isJsonArray()) {
                                            // getAsString throws for an object or a JSON null
                                            // here, which also ends in the paid fallback.
                                            translatedText = jsonArray.get(0).getAsString();
                                            if (jsonArray.size() > 1) {
                                                detectedLanguage = jsonArray.get(1).getAsString();
                                            }
                                            isTranslationSuccess = !translatedText.isEmpty();
                                            break;
                                        }
                                        jsonArray = jsonArray.get(0).getAsJsonArray();
                                    }
                                }
                            }

                            // Success means non-empty text from whichever branch ran. The event is
                            // logged after the callback returns.
                            if (isTranslationSuccess) {
                                callback.onResult(translatedText, detectedLanguage);
                                solmenia.app.translatez.application.MainApplication.logEvent("translate_online_free_succeeded", 1f);
                            } else {
                                solmenia.app.translatez.application.MainApplication.logEvent("translate_online_free_failed_suc", 1f);
                                // No translation result, fallback to paid API
                                translatePaid(query, source, target, callback);
                            }
                        } catch (Exception e) {
                            // Any exception from the getAs calls or the Gson parse lands here.
                            e.printStackTrace();
                            solmenia.app.translatez.application.MainApplication.logEvent("translate_online_free_failed_suc", 1f);
                            // Fallback to paid API if any exception occurs
                            translatePaid(query, source, target, callback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and HTTP errors from the free call also fall back to the paid
                        // path rather than reaching the callback.
                        e.printStackTrace();
                        solmenia.app.translatez.application.MainApplication.logEvent("translate_online_free_failed_err", 1f);
                        // Fallback to paid API if an error occurs
                        translatePaid(query, source, target, callback);
                    }

                    @Override
                    public void onComplete() {
                        // No complete handling needed
                    }

                    // The Disposable is not stored, so the subscription is never disposed from
                    // this class.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Public, so callers can skip the preference check. It is also the fallback target of
     * translateFree.
     */
    public static void translatePaid(String query, String source, String target, TranslationCallback callback) {
        // The key is fetched from ApiKeyProvider on every call, and a source of "auto" is passed
        // as null instead.
        ApiClients.createPaidApi().translatePaid(ApiKeyProvider.getApiKey(), query,
                        source.equals("auto") ? null : source, target, "text")
                .subscribeOn(Schedulers.io()) // Subscribe on the worker thread
                .observeOn(AndroidSchedulers.mainThread()) // Observe on the main thread
                .subscribe(new Observer<TranslationPaid>() {
                    @Override
                    public void onNext(TranslationPaid json) {
                        try {
                            StringBuilder translatedTextBuilder = new StringBuilder();
                            // Stays null unless a translation reports a detected source. The first
                            // non-null one wins, so entries with null and then "de" give "de".
                            String detectedLanguage = null;
                            // A null data object or translations list throws here and is reported
                            // through onError.
                            for (SentencePaid sentence : json.getData().getTranslations()) {
                                if (sentence.getTranslatedText() != null) {
                                    translatedTextBuilder.append(sentence.getTranslatedText()).append(" ");
                                }
                                if (detectedLanguage == null && sentence.getDetectedSourceLanguage() != null) {
                                    detectedLanguage = sentence.getDetectedSourceLanguage();
                                }
                            }
                            String translatedText = translatedTextBuilder.toString().trim();

                            // An empty translations list still reports success, with empty text
                            // and a null language.
                            callback.onResult(translatedText, detectedLanguage);

                            solmenia.app.translatez.application.MainApplication.logEvent("translate_online_paid_succeeded", 1f);
                        } catch (Exception e) {
                            e.printStackTrace();
                            solmenia.app.translatez.application.MainApplication.logEvent("translate_online_paid_failed_suc", 1f);
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Unlike the free path, errors here go straight to the callback, with no
                        // further fallback.
                        callback.onError(e);
                        solmenia.app.translatez.application.MainApplication.logEvent("translate_online_paid_failed_err", 1f);
                    }

                    @Override
                    public void onComplete() {
                        // No complete handling needed
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }
}
