/*
 * Wraps three Firebase callable functions that translate text, and exposes each one as a
 * CompletableFuture<String> that is returned at once. Every method sends the same three-key map of
 * text, source and target, calls the named callable, and bridges its Task listeners onto the
 * future. A result counts as success only when the payload is a map whose data entry is a string.
 * Every other shape, and every call failure, completes the future exceptionally. The three methods
 * differ only in the callable name.
 */
package app.translate.remote;

import com.google.firebase.functions.FirebaseFunctions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class FirebaseTranslator {
    /**
     * One client for the default Firebase app, shared by all three methods. getInstance needs that
     * app to be initialized before this constructor runs.
     */
    private final FirebaseFunctions functionsClient;

    public FirebaseTranslator() {
        this.functionsClient = FirebaseFunctions.getInstance();
    }

    /**
     * Calls the "translatePr" function and completes with the string in the response's 'data' field.
     */
    public CompletableFuture<String> translatePr(String text, String source, String target) {
        // A null argument is stored as a null value rather than skipped.
        Map<String, String> data = new HashMap<>();
        data.put("text", text);
        data.put("source", source);
        data.put("target", target);

        // Returned before the call finishes; the success or failure listener below completes it
        // later.
        CompletableFuture<String> future = new CompletableFuture<>();

        // The listeners are attached without an executor, so the future is completed on the main
        // thread.
        functionsClient
                .getHttpsCallable("translatePr")
                .call(data)
                .addOnSuccessListener(result -> {
                    // getData is the decoded payload. For a reply of {"data": "hola"} it is a Map,
                    // and the future completes with "hola".
                    Object obj = result.getData();

                    if (obj instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) obj;
                        Object dataObj = map.get("data");
                        
                        // A non-string or absent entry, such as {"data": 5} or {}, takes the
                        // exceptional branch.
                        if (dataObj instanceof String) {
                            future.complete(((String) dataObj));
                        } else {
                            future.completeExceptionally(
                                    new Exception("Invalid response format: 'data' is not a string")
                            );
                        }
                    } else {
                        // Reached when the payload is a bare value such as a string or a list, or
                        // when it is null.
                        future.completeExceptionally(
                                new Exception("Invalid response structure: expected Map")
                        );
                    }
                })
                .addOnFailureListener(future::completeExceptionally);

        return future;
    }

    /**
     * Calls the "translateDeepSeekAndPr" function and completes with the string in the response's 'data' field.
     */
    public CompletableFuture<String> translateDeepSeekAndPr(String text, String source, String target) {
        // Uses the same request map and response checks as translatePr; only the callable name
        // differs. A change to the response format must therefore be made in all three methods.
        Map<String, String> data = new HashMap<>();
        data.put("text", text);
        data.put("source", source);
        data.put("target", target);

        CompletableFuture<String> future = new CompletableFuture<>();

        functionsClient
                .getHttpsCallable("translateDeepSeekAndPr")
                .call(data)
                .addOnSuccessListener(result -> {
                    Object obj = result.getData();
                    
                    if (obj instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) obj;
                        Object dataObj = map.get("data");
                        
                        if (dataObj instanceof String) {
                            future.complete(((String) dataObj));
                        } else {
                            future.completeExceptionally(
                                    new Exception("Invalid response format: 'data' is not a string")
                            );
                        }
                    } else {
                        future.completeExceptionally(
                                new Exception("Invalid response structure: expected Map")
                        );
                    }
                })
                .addOnFailureListener(future::completeExceptionally);

        return future;
    }

    /**
     * Calls the "translateGemini" function and completes with the string in the response's 'data' field.
     */
    public CompletableFuture<String> translateGemini(String text, String source, String target) {
        // Same flow again, under the callable name translateGemini.
        Map<String, String> data = new HashMap<>();
        data.put("text", text);
        data.put("source", source);
        data.put("target", target);

        CompletableFuture<String> future = new CompletableFuture<>();

        functionsClient
                .getHttpsCallable("translateGemini")
                .call(data)
                .addOnSuccessListener(result -> {
                    Object obj = result.getData();
                    
                    if (obj instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) obj;
                        Object dataObj = map.get("data");
                        
                        if (dataObj instanceof String) {
                            future.complete(((String) dataObj));
                        } else {
                            future.completeExceptionally(
                                    new Exception("Invalid response format: 'data' is not a string")
                            );
                        }
                    } else {
                        future.completeExceptionally(
                                new Exception("Invalid response structure: expected Map")
                        );
                    }
                })
                .addOnFailureListener(future::completeExceptionally);

        return future;
    }
}
