// Stand-in for the lesson server's ended lessons, those of the closed lesson list in stubs/standin/data/media.json:
// the list sorted as the call asks (lesson/closed_lesson_list_sort: "members" most students first, "score" best rated
// first, otherwise as the data lists them; all on page 1), the recording at the address that a lesson's
// lessonvedio_url names (the file of that name in stubs/standin/data), and a lesson's discussion: lesson/new_chat
// keeps a message under the name of the student signed in with the call's token, lesson/chat_list lists the data's
// messages and then those sent on that lesson, oldest first.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class ClosedLessonsHandler implements StandInServer.Handler {
    static final String LESSON = "/api.portal.example/lesson/";
    private final JsonObject data;
    /** path -> the data file of the recording served there */
    private final Map<String, String> recordings = new ConcurrentHashMap<>();
    /** lesson id -> the messages sent on it, oldest first */
    private final Map<String, List<JsonObject>> sent = new ConcurrentHashMap<>();
    private final AtomicInteger chatIds = new AtomicInteger(1001);

    ClosedLessonsHandler() {
        try (InputStream in = ClosedLessonsHandler.class.getResourceAsStream("data/media.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement lesson : lessons()) {
            if (lesson.getAsJsonObject().has("lessonvedio_url")) {
                for (String url : lesson.getAsJsonObject().get("lessonvedio_url").getAsString().split(",")) {
                    recordings.put(url.replace("${" + StandInServer.SETTING + "}", ""), url.substring(url.lastIndexOf('/') + 1));
                }
            }
        }
    }

    static void register() {
        ClosedLessonsHandler handler = new ClosedLessonsHandler();
        StandInServer.handle(LESSON + "closed_lesson_list_sort", handler);
        StandInServer.handle(LESSON + "new_chat", handler);
        StandInServer.handle(LESSON + "chat_list", handler);
        for (String path : handler.recordings.keySet()) {
            StandInServer.handle(path, handler);
        }
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) throws IOException {
        String file = recordings.get(call.path);
        if (file != null) {
            try (InputStream in = ClosedLessonsHandler.class.getResourceAsStream("data/" + file)) {
                return in == null || !"GET".equals(call.method) ? null
                        : StandInServer.Reply.bytes(200, URLConnection.guessContentTypeFromName(file), in.readAllBytes());
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : call.bodyText().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (call.path.equals(LESSON + "closed_lesson_list_sort")) {
            String key = "members".equals(form.get("sort")) ? "member_count" : "score".equals(form.get("sort")) ? "student_score" : null;
            List<JsonElement> sorted = new ArrayList<>();
            lessons().forEach(sorted::add);
            if (key != null) {
                sorted.sort(Comparator.comparingDouble((JsonElement lesson) -> lesson.getAsJsonObject().get(key).getAsDouble()).reversed());
            }
            int page = Integer.parseInt(form.getOrDefault("page", "1"));
            JsonArray list = new JsonArray();
            if (page == 1) {
                sorted.forEach(list::add);
            }
            JsonObject map = new JsonObject();
            map.addProperty("page", page);
            map.add("lesson_list", list);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.add("lesson_map", map);
            return StandInServer.Reply.json(200, reply.toString());
        }
        List<JsonObject> chats = sent.computeIfAbsent(form.getOrDefault("lesson_id", ""), id -> new CopyOnWriteArrayList<>());
        if (call.path.equals(LESSON + "new_chat")) {
            JsonObject student = CaSignInHandler.caller(call);
            JsonObject chat = new JsonObject();
            chat.addProperty("id", chatIds.getAndIncrement());
            chat.addProperty("name", student == null ? "" : student.get("nick_name").getAsString());
            chat.addProperty("content", form.getOrDefault("content", ""));
            chat.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            chats.add(chat);
            return StandInServer.Reply.json(200, "{\"code\":0,\"chat_id\":" + chat.get("id") + "}");
        }
        JsonObject reply = data.getAsJsonObject("POST " + LESSON + "chat_list").deepCopy();
        chats.forEach(reply.getAsJsonArray("chat_list")::add);
        return StandInServer.Reply.json(200, reply.toString());
    }

    /** The ended lessons of the data, newest first. */
    private JsonArray lessons() {
        return data.getAsJsonObject("POST " + LESSON + "closed_lesson_list").getAsJsonArray("lesson_list");
    }
}
