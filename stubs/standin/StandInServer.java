// Stand-in for the app's outside HTTP services (the free and the paid Google translation
// endpoints, the Firebase callable translation functions and Cloud Vision's text detection): one
// loopback server that translates with Apertium and recognises text with tesseract.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The system properties the app reads its service URLs from. */
    public static final String FREE_URL = "translatez.free.url";
    public static final String PAID_URL = "translatez.paid.url";
    public static final String FUNCTIONS_URL = "translatez.functions.url";
    public static final String VISION_URL = "translatez.vision.url";

    private static final Set<String> FUNCTIONS = Set.of("translatePr", "translateDeepSeekAndPr", "translateGemini");

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/translate_a/t", json(StandInServer::free));
        server.createContext("/language/translate/v2", json(StandInServer::paid));
        server.createContext("/v1/images:annotate", json(StandInServer::vision));
        server.createContext("/", json(StandInServer::function));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on a free loopback port and points the app's URL properties at it. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    /** Starts on the given loopback port (0 for any free one) and sets the URL properties. */
    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        for (Map.Entry<String, String> property : standIn.properties().entrySet()) {
            System.setProperty(property.getKey(), property.getValue());
        }
        return standIn;
    }

    /** For example http://127.0.0.1:8080, with no trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The URL properties and their values; Vision's is an API root URL, so it ends with a slash. */
    public Map<String, String> properties() {
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put(FREE_URL, baseUrl);
        properties.put(PAID_URL, baseUrl);
        properties.put(FUNCTIONS_URL, baseUrl);
        properties.put(VISION_URL, baseUrl + "/");
        return properties;
    }

    /** Stops the server and clears the URL properties it set. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        for (Map.Entry<String, String> property : properties().entrySet()) {
            if (property.getValue().equals(System.getProperty(property.getKey()))) {
                System.clearProperty(property.getKey());
            }
        }
    }

    /** Runs the server on its own; the optional argument is the port. */
    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + standIn.baseUrl());
        System.out.println("Pass to the app:");
        for (Map.Entry<String, String> property : standIn.properties().entrySet()) {
            System.out.println("  -D" + property.getKey() + "=" + property.getValue());
        }
    }

    /** GET /translate_a/t?client=dict-chrome-ex&sl=SRC&tl=TGT&dj=1&q=TEXT: one sentence per line. */
    private static JsonElement free(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = params(exchange);
        String text = required(params, "q");
        // Unlike Google's endpoint, which splits the text into sentences, this gives one sentences
        // entry per input line, or a single entry for the whole text when the line counts differ;
        // only language pairs that Apertium has installed translate.
        Apertium.Result result = Apertium.translate(text, first(params, "sl"), required(params, "tl"));
        String[] orig = text.split("\n", -1);
        String[] trans = result.text().split("\n", -1);
        JsonArray sentences = new JsonArray();
        if (orig.length != trans.length) {
            orig = new String[] {text};
            trans = new String[] {result.text()};
        }
        for (int i = 0; i < orig.length; i++) {
            String end = i < orig.length - 1 ? "\n" : "";
            JsonObject sentence = new JsonObject();
            sentence.addProperty("trans", trans[i] + end);
            sentence.addProperty("orig", orig[i] + end);
            sentences.add(sentence);
        }
        JsonObject answer = new JsonObject();
        answer.add("sentences", sentences);
        answer.addProperty("src", result.source());
        return answer;
    }

    /** Cloud Translation v2: key, q (repeatable), source (absent: detect), target and format. */
    private static JsonElement paid(HttpExchange exchange) throws IOException {
        // The key and format parameters are never read, so a request with any key or none is
        // answered and HTML gets no special handling, unlike Cloud Translation v2, which rejects a
        // request without a valid key.
        Map<String, List<String>> params = params(exchange);
        String source = first(params, "source");
        String target = required(params, "target");
        required(params, "q");
        JsonArray translations = new JsonArray();
        for (String text : params.get("q")) {
            Apertium.Result result = Apertium.translate(text, source, target);
            JsonObject translation = new JsonObject();
            translation.addProperty("translatedText", result.text());
            if (source == null || source.isEmpty()) {
                translation.addProperty("detectedSourceLanguage", result.source());
            }
            translations.add(translation);
        }
        JsonObject data = new JsonObject();
        data.add("translations", translations);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** Callable functions: POST /NAME (or /PROJECT/REGION/NAME) with {"data":{text,source,target}}. */
    private static JsonElement function(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!FUNCTIONS.contains(name)) {
            throw new HttpError(404, "NOT_FOUND", "No such endpoint: " + path);
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            throw new HttpError(405, "INVALID_ARGUMENT", "Callable functions take POST");
        }
        JsonObject data = body(exchange).getAsJsonObject().getAsJsonObject("data");
        if (data == null || !data.has("text") || data.get("text").isJsonNull()) {
            throw new IllegalArgumentException("data.text is required");
        }
        Apertium.Result result = Apertium.translate(data.get("text").getAsString(), string(data, "source"),
                string(data, "target"));
        JsonObject value = new JsonObject();
        value.addProperty("data", result.text());
        JsonObject answer = new JsonObject();
        answer.add("result", value);
        return answer;
    }

    /** Images annotate: each request's base64 image is read with tesseract. */
    private static JsonElement vision(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            throw new HttpError(405, "INVALID_ARGUMENT", "images:annotate takes POST");
        }
        JsonArray responses = new JsonArray();
        // Each request is read with tesseract whatever its features list asks for, whereas Cloud
        // Vision returns only the annotation types that were requested.
        for (JsonElement request : body(exchange).getAsJsonObject().getAsJsonArray("requests")) {
            JsonObject image = request.getAsJsonObject().getAsJsonObject("image");
            String content = image == null ? null : string(image, "content");
            if (content == null) {
                throw new IllegalArgumentException("image.content is required");
            }
            // The Google API client sends URL-safe base64 without padding
            byte[] bytes = Base64.getDecoder().decode(
                    content.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
            try {
                responses.add(VisionAnswer.of(Tesseract.read(bytes)));
            } catch (IOException e) {
                JsonObject error = new JsonObject();
                error.addProperty("code", 3);
                error.addProperty("message", "Bad image data: " + e.getMessage());
                JsonObject response = new JsonObject();
                response.add("error", error);
                responses.add(response);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("responses", responses);
        return answer;
    }

    private interface Route {
        JsonElement answer(HttpExchange exchange) throws IOException;
    }

    private static final class HttpError extends RuntimeException {
        final int code;
        final String status;

        HttpError(int code, String status, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    /** Answers the route's JSON, or a Google-style {"error":{code,message,status}}. */
    private static HttpHandler json(Route route) {
        return exchange -> {
            JsonElement body = null;
            HttpError failure = null;
            try {
                body = route.answer(exchange);
            } catch (HttpError e) {
                failure = e;
            } catch (IllegalArgumentException | IllegalStateException | JsonParseException
                     | ClassCastException | UnsupportedOperationException | NullPointerException e) {
                // a malformed request
                failure = new HttpError(400, "INVALID_ARGUMENT", String.valueOf(e.getMessage()));
            } catch (Exception e) {
                failure = new HttpError(500, "INTERNAL", String.valueOf(e.getMessage()));
            }
            int code = 200;
            if (failure != null) {
                JsonObject error = new JsonObject();
                error.addProperty("code", failure.code);
                error.addProperty("message", failure.getMessage());
                error.addProperty("status", failure.status);
                body = new JsonObject();
                body.getAsJsonObject().add("error", error);
                code = failure.code;
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
    }

    /** Query parameters, and those of a form-encoded body. */
    private static Map<String, List<String>> params(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, List<String>> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    private static String required(Map<String, List<String>> params, String key) {
        String value = first(params, key);
        if (value == null) {
            throw new IllegalArgumentException("Required parameter: " + key);
        }
        return value;
    }

    private static JsonElement body(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
