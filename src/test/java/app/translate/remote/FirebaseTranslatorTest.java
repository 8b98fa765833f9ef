/*
 * Checks FirebaseTranslator against a MockWebServer that holds two queued answers, consumed in
 * order. translatePr gets a result whose data is a string. translateGemini gets one whose data is
 * a number and must fail. The system property translatez.functions.url points the translator at
 * the server and is set before the translator is created.
 */
package app.translate.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTranslatorTest {

    /**
     * Waits up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so that work
     * posted there can complete the future. get then returns the value, or throws
     * ExecutionException wrapping the failure.
     */
    private static <T> T await(CompletableFuture<T> future) throws Exception {
        for (int i = 0; i < 500 && !future.isDone(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return future.get();
    }

    @Test
    public void callableAnswerNeedsAStringData() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":{\"data\":\"Hola mundo\"}}"));
        server.enqueue(new MockResponse().setBody("{\"result\":{\"data\":5}}"));
        server.start();
        // server.url("") ends in a slash. Stripping it leaves a base to which the translator adds
        // paths such as /translateGemini.
        System.setProperty("translatez.functions.url", server.url("").toString().replaceAll("/$", ""));

        FirebaseTranslator translator = new FirebaseTranslator();
        assertEquals("Hola mundo", await(translator.translatePr("Hello world", "English", "Spanish")));
        // The request body is expected to carry the source text as a JSON "text" field.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("\"text\":\"Hello world\""));
        try {
            await(translator.translateGemini("Hello world", "English", "Spanish"));
            throw new AssertionError("no failure");
        } catch (ExecutionException e) {
            // A numeric data value fails the future, and the cause's message names 'data'.
            assertTrue(e.getCause().getMessage().contains("'data' is not a string"));
        }
        assertEquals("/translateGemini", server.takeRequest().getPath());
        server.shutdown();
    }
}
