// Stand-in for the Firebase Functions client (not served here): the callable protocol over HTTP,
// a POST of {"data": ...} whose answer carries the function's result under "result" or a failure
// under "error".
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Each call runs on a new thread with no timeout set, and failures arrive as an IOException or the
 * raw exception, where the real client has a timeout and fails with FirebaseFunctionsException
 * carrying an error code.
 */
public class HttpsCallableReference {
    private final String url;

    HttpsCallableReference(String url) {
        this.url = url;
    }

    public Task<HttpsCallableResult> call(Object data) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new Gson().toJson(Collections.singletonMap("data", data)).getBytes(StandardCharsets.UTF_8));
                }
                boolean ok = connection.getResponseCode() == 200;
                try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                    JsonObject answer = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
                    if (ok && answer.has("result")) {
                        source.setResult(new HttpsCallableResult(new Gson().fromJson(answer.get("result"), Object.class)));
                    } else {
                        source.setException(new IOException("Callable failed: " + answer.get("error")));
                    }
                }
            } catch (Exception e) {
                source.setException(e);
            }
        }).start();
        return source.getTask();
    }
}
