// Stand-in for the servers the app and its SDKs talk to (the app's backends named in ServerUrls, the account
// sign-in server, the content service, the log and APM hosts), none of which can be reached here. A plain HTTP
// server on 127.0.0.1: it keeps what clients send (POST, PUT, DELETE), answers GETs from what it holds or from the
// data files stubs/standin/data/*.json, and hands calls that need more (sign-in, uploads) to registered handlers.
// An address that a JSON answer names as ${goots.server}/HOST/PATH is answered with the server's own base.
// The code reaches it through the setting "goots.server": scheme://HOST/PATH becomes ${goots.server}/HOST/PATH.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    public static final String SETTING = "goots.server";
    private static final String[] DATA_FILES = {
            "sdk-base", "sdk-data", "uc", "app-data-model", "app-data-support", "app-start", "fqa", "ai", "media", "coach"};

    /** Answers a call that a data file can't. */
    public interface Handler {
        Reply handle(Call call) throws IOException;
    }

    private static HttpServer server;
    private static String base;
    private static final Map<String, Handler> HANDLERS = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, JsonElement> DATA = new ConcurrentHashMap<>();
    private static final Map<String, Reply> WRITTEN = new ConcurrentHashMap<>();
    private static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<>());

    private StandInServer() {
    }

    /** Starts the server once and points the setting at it; returns its base, http://127.0.0.1:port. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            loadData();
            registerHandlers();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StandInServer::serve);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty(SETTING, base);
        return base;
    }

    /** The handlers for calls that need more than stored answers. */
    private static void registerHandlers() {
        CaSignInHandler.register();
        CodeListHandler.register();
        SensitiveWordsHandler.register();
        FaqQuestionsHandler.register();
        QuestionKnowledgeHandler.register();
        TextbookOptionsHandler.register();
        UcSignInHandler.register();
        handle(ApmCsHandler.TOKEN_PATH, ApmCsHandler::token);
        handle(ApmCsHandler.UPLOAD_PREFIX, ApmCsHandler::upload);
        ContentServiceHandler.register();
        LiveLessonApplyHandler.register();
        SlpLessonHandler.register();
        FileUploadHandler.register();
        SerialTestAnswersHandler.register();
        SerialLessonsHandler.register();
        ResourceVideoHandler.register();
        ClosedLessonsHandler.register();
        CoachingHandler.register();
        BadgesHandler.register();
        TeachersHandler.register();
        ResourcesHandler.register();
        ResourceFavoritesHandler.register();
        CommentsHandler.register();
        SpecialsHandler.register();
    }

    public static void handle(String pathPrefix, Handler handler) {
        HANDLERS.put(pathPrefix, handler);
    }

    /** A copy of what the data files answer to a method and path ("GET /HOST/PATH"), or null. */
    public static JsonElement data(String key) {
        JsonElement data = DATA.get(key);
        return data == null ? null : data.deepCopy();
    }

    /** The file of that name in stubs/standin/data, answered to a GET with the type that its name tells; else null. */
    static Reply dataFile(Call call, String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("data/" + name)) {
            return in == null || !"GET".equals(call.method) ? null
                    : Reply.bytes(200, URLConnection.guessContentTypeFromName(name), in.readAllBytes());
        }
    }

    /**
     * The items that match every filter that the call sends, given as pairs of a parameter and the item's field: a
     * filter that is absent or empty asks for any; a value sent as "a,b" asks for either; a field that holds a list
     * matches when the list holds the value.
     */
    public static JsonArray narrow(JsonArray items, Call call, String... paramsAndFields) {
        JsonArray narrowed = new JsonArray();
        for (JsonElement element : items) {
            boolean matches = true;
            for (int i = 0; i + 1 < paramsAndFields.length && matches; i += 2) {
                String asked = call.param(paramsAndFields[i]);
                matches = asked == null || asked.isEmpty() || holdsValue(element.getAsJsonObject().get(paramsAndFields[i + 1]), asked);
            }
            if (matches) {
                narrowed.add(element);
            }
        }
        return narrowed;
    }

    private static boolean holdsValue(JsonElement field, String asked) {
        if (field == null || field.isJsonNull()) {
            return false;
        }
        for (JsonElement value : field.isJsonArray() ? field.getAsJsonArray() : Collections.singletonList(field)) {
            for (String one : asked.split(",")) {
                if (!value.isJsonObject() && !value.isJsonArray() && one.trim().equals(value.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether one of the item's text fields holds the word; an absent or empty word is held by every item. */
    public static boolean holdsWord(JsonObject item, String word, String... fields) {
        if (word == null || word.trim().isEmpty()) {
            return true;
        }
        for (String field : fields) {
            JsonElement text = item.get(field);
            if (text != null && text.isJsonPrimitive() && text.getAsString().contains(word.trim())) {
                return true;
            }
        }
        return false;
    }

    /** The calls received so far, oldest first. */
    public static List<Call> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    private static void loadData() throws IOException {
        for (String name : DATA_FILES) {
            try (InputStream in = StandInServer.class.getResourceAsStream("data/" + name + ".json")) {
                if (in == null) {
                    continue;
                }
                JsonObject object = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    DATA.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        CALLS.add(call);
        Reply reply;
        try {
            reply = answer(call);
        } catch (RuntimeException | IOException e) {
            reply = Reply.json(500, "{\"code\":\"STANDIN/ERROR\",\"message\":\"" + e + "\"}");
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] body = reply.body;
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Reply answer(Call call) throws IOException {
        Reply refused = CaSignInHandler.refused(call);
        if (refused != null) {
            return refused;
        }
        Handler handler = null;
        int longest = -1;
        synchronized (HANDLERS) {
            for (Map.Entry<String, Handler> entry : HANDLERS.entrySet()) {
                if (call.path.startsWith(entry.getKey()) && entry.getKey().length() > longest) {
                    handler = entry.getValue();
                    longest = entry.getKey().length();
                }
            }
        }
        if (handler != null) {
            Reply reply = handler.handle(call);
            if (reply != null) {
                return reply;
            }
        }
        JsonElement data = DATA.get(call.method + " " + call.path);
        if ("GET".equals(call.method)) {
            if (data != null) {
                return Reply.json(200, data.toString());
            }
            Reply written = WRITTEN.get(call.path);
            return written != null ? written : Reply.json(404, "{\"code\":\"STANDIN/NOT_FOUND\",\"message\":\"no answer for " + call.path + "\"}");
        }
        if ("DELETE".equals(call.method)) {
            WRITTEN.remove(call.path);
        } else {
            String type = call.header("Content-Type");
            WRITTEN.put(call.path, type != null && type.contains("json") ? Reply.json(200, call.bodyText())
                    : Reply.bytes(200, type != null ? type : "application/octet-stream", call.body));
        }
        return data != null ? Reply.json(200, data.toString()) : Reply.json(200, call.body.length > 0 && isJson(call) ? call.bodyText() : "{}");
    }

    private static boolean isJson(Call call) {
        String type = call.header("Content-Type");
        return type != null && type.contains("json");
    }

    /** One call as the server received it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            InputStream in = exchange.getRequestBody();
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            body = out.toByteArray();
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A parameter of the call: from its query, else its form or JSON body; null when it sends none. */
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            String type = header("Content-Type");
            try {
                if (type != null && type.contains("form-urlencoded")) {
                    for (String pair : bodyText().split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                            return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                        }
                    }
                } else if (type != null && type.contains("json") && bodyText().trim().startsWith("{")) {
                    JsonElement value = JsonParser.parseString(bodyText()).getAsJsonObject().get(name);
                    return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return null;
        }
    }

    /** What the server answers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json;charset=UTF-8", json.replace("${" + SETTING + "}", base).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(int status, String contentType, byte[] body) {
            return new Reply(status, contentType, body);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
