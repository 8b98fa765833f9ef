package solmenia.app.translatez.network;

import com.google.gson.JsonElement;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import solmenia.app.translatez.network.response.TranslationPaid;

/**
 * Retrofit sends nothing until an Observable is subscribed. translateFree stays a raw JsonElement
 * because its shape depends on dj; TranslationFree matches the dj=1 form.
 */
public interface APIService {

    /**
     * The free endpoint; with dj=1 it answers an object of sentences, otherwise nested arrays.
     */
    @GET("translate_a/t")
    Observable<JsonElement> translateFree(@Query("client") String client, @Query("sl") String sourceLanguage,
            @Query("tl") String targetLanguage, @Query("dj") String dj, @Query("q") String query);

    /**
     * Cloud Translation v2; a null source is left out, so the service detects it.
     */
    @POST("language/translate/v2")
    Observable<TranslationPaid> translatePaid(@Query("key") String key, @Query("q") String query,
            @Query("source") String source, @Query("target") String target, @Query("format") String format);
}
