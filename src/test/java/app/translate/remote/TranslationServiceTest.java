/*
 * Checks TranslationService's free and paid HTTP paths against one MockWebServer. Paths starting
 * with /translate_a/t get freeAnswer, every other path gets paidAnswer, and a null answer becomes
 * a 500. Both system URLs point at that same server, so the request count and order show which
 * endpoints were called. The callback records each result as "text|detectedLanguage" and keeps the
 * last error. The helpers clear both, then poll until either is set.
 */
package app.translate.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TranslationServiceTest {

    /**
     * JUnit builds a new test instance per test, so each test has its own server, started in
     * startServer and shut down in stopServer.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new ArrayList<>();
    private Throwable error;
    private String freeAnswer;
    private String paidAnswer;

    /**
     * Results go into a list, so a second onResult call would appear as an extra entry and fail
     * the whole-list assertions.
     */
    private final TranslationService.TranslationCallback callback = new TranslationService.TranslationCallback() {
        @Override
        public void onResult(String text, String detectedLanguage) {
            results.add(text + "|" + detectedLanguage);
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
        }
    };

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String answer = request.getPath().startsWith("/translate_a/t") ? freeAnswer : paidAnswer;
                return answer == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(answer);
            }
        });
        server.start();
        System.setProperty("translatez.free.url", server.url("/").toString());
        System.setProperty("translatez.paid.url", server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Resets results and error first, because the wait loop stops as soon as either is set and the
     * assertions compare the whole list.
     */
    private void translate(String source) throws InterruptedException {
        results.clear();
        error = null;
        TranslationService.translate("Hello world", source, "es", callback);
        awaitAnswer();
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, about 5 s, idling the main looper so callbacks
     * posted to it run. On timeout it returns quietly and leaves the failure to the assertions.
     */
    private void awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty() && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void freeObjectAnswerGivesTheJoinedSentencesAndTheDetectedLanguage() throws Exception {
        // The trans values are joined with a space and src becomes the detected language: Hola +
        // mundo gives "Hola mundo|en".
        freeAnswer = "{\"sentences\":[{\"trans\":\"Hola\"},{\"trans\":\"mundo\"}],\"src\":\"en\"}";
        translate("auto");
        assertEquals(List.of("Hola mundo|en"), results);
    }

    @Test
    public void freeNestedArrayAnswersGiveTheTextAndTheDetectedLanguage() throws Exception {
        // A deeply nested array answer is expected to give the same text and language as the
        // object form.
        freeAnswer = "[[[[[\"Hola mundo\"]],null,\"en\"]],null]";
        translate("auto");
        assertEquals(List.of("Hola mundo|en"), results);

        // a single chain is walked down to its first text
        freeAnswer = "[[[\"Hola mundo\",\"en\"]]]";
        translate("auto");
        assertEquals(List.of("Hola mundo|en"), results);
    }

    @Test
    public void emptyOrFailedFreeAnswerFallsBackToThePaidEndpoint() throws Exception {
        paidAnswer = "{\"data\":{\"translations\":[{\"translatedText\":\"Hola mundo\"}]}}";
        // An empty trans counts as no translation, so the paid endpoint is asked next. Its answer
        // has no detectedSourceLanguage, so the language arrives as null.
        freeAnswer = "{\"sentences\":[{\"trans\":\"\"}],\"src\":\"en\"}";
        translate("en");
        assertEquals(List.of("Hola mundo|null"), results);

        // A null freeAnswer makes the dispatcher reply 500, which also falls through to the paid
        // endpoint.
        freeAnswer = null;
        translate("en");
        assertEquals(List.of("Hola mundo|null"), results);
        // Two calls, each making one free and then one paid request, give 4 requests in all.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void paidApiSettingGoesStraightToThePaidEndpoint() throws Exception {
        // Sets paid_api in the api_prefs shared preferences. commit writes it synchronously,
        // before translate runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("api_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("paid_api", true).commit();
        freeAnswer = "{\"sentences\":[{\"trans\":\"Hola\"}],\"src\":\"en\"}";
        paidAnswer = "{\"data\":{\"translations\":[{\"translatedText\":\"Hola mundo\"}]}}";
        translate("en");
        assertEquals(List.of("Hola mundo|null"), results);
        // One request shows that the free endpoint was skipped, although freeAnswer holds a usable
        // translation.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void paidAnswerJoinsTheSentencesAndKeepsTheFirstDetectedLanguage() throws Exception {
        paidAnswer = "{\"data\":{\"translations\":[{\"translatedText\":\"Hola\"},"
                + "{\"translatedText\":\"mundo\",\"detectedSourceLanguage\":\"en\"},"
                + "{\"translatedText\":\"!\",\"detectedSourceLanguage\":\"fr\"}]}}";
        TranslationService.translatePaid("Hello world", "auto", "es", callback);
        awaitAnswer();
        // The translatedText values are joined with spaces. Only the first detectedSourceLanguage,
        // en, is kept, and fr is ignored.
        assertEquals(List.of("Hola mundo !|en"), results);
        // auto is left to the service to detect
        assertNull(server.takeRequest().getRequestUrl().queryParameter("source"));
    }

    @Test
    public void failedPaidAnswerReachesOnError() throws Exception {
        // Both answers are null, so the free and paid requests each get a 500, and only onError is
        // called.
        translate("en");
        assertNotNull(error);
        assertEquals(List.of(), results);
    }

    @Test
    public void onlyPaidRequestsCarryThePackageHeaders() throws Exception {
        freeAnswer = "{\"sentences\":[{\"trans\":\"\"}],\"src\":\"en\"}";
        paidAnswer = "{\"data\":{\"translations\":[{\"translatedText\":\"Hola mundo\"}]}}";
        translate("en");
        // takeRequest returns requests in arrival order: the free request first, then the paid
        // fallback.
        RecordedRequest free = server.takeRequest();
        RecordedRequest paid = server.takeRequest();
        assertNull(free.getHeader("X-Android-Package"));
        assertNull(free.getHeader("X-Android-Cert"));
        // Only the paid request carries the package name and a certificate header.
        assertEquals("solmenia.app.translatez", paid.getHeader("X-Android-Package"));
        assertNotNull(paid.getHeader("X-Android-Cert"));
    }
}
