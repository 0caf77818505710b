// Stand-in for the lesson server's lesson lists and ended lessons, those of stubs/standin/data/media.json:
// lesson/ongoing_lesson_list, lesson/closed_lesson_list and lesson/closed_lesson_list_sort answer the lessons that match
// every filter sent (subject, grade, area_code, high_quality, suitable_area, teacher_id; keyword in the name; after
// the cursor of an append: older than start_time, or below lesson_id), lesson/teacher_lesson_count counts the ended
// lessons of the teacher_id sent, the sorted list sorted as the call asks
// ("members" most students first, "score" best rated first, otherwise as the data lists them; all on page 1); the
// recording at the address that a lesson's lessonvedio_url names, and the poster at the address that a special of the
// app server's v1/master/special names (app_poster_pic) (each the file of that name in stubs/standin/data); a
// lesson's discussion: lesson/new_chat keeps a message under the name of the student signed in with the call's token,
// lesson/chat_list lists the data's messages on the lesson_id sent (each names its lesson_id) and then those sent on
// that lesson, oldest first; and the app server's favourite replays (v1/collections/collect_lesson, is_collect_lesson,
// cancel_collect_lesson), kept for that student.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class ClosedLessonsHandler implements StandInServer.Handler {
    static final String LESSON = "/api.portal.example/lesson/";
    static final String COLLECTIONS = "/portal.example/api/v1/collections/";
    private final JsonObject data;
    /** path -> the data file served there (a recording, a special's poster) */
    private final Map<String, String> recordings = new ConcurrentHashMap<>();
    /** lesson id -> the messages sent on it, oldest first */
    private final Map<String, List<JsonObject>> sent = new ConcurrentHashMap<>();
    private final AtomicInteger chatIds = new AtomicInteger(1001);
    /** student id -> the ids of the lessons whose replay the student keeps as a favourite */
    private final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();

    ClosedLessonsHandler() {
        try (InputStream in = ClosedLessonsHandler.class.getResourceAsStream("data/media.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement lesson : data.getAsJsonObject("POST " + LESSON + "closed_lesson_list").getAsJsonArray("lesson_list")) {
            if (lesson.getAsJsonObject().has("lessonvedio_url")) {
                for (String url : lesson.getAsJsonObject().get("lessonvedio_url").getAsString().split(",")) {
                    serve(url);
                }
            }
        }
        for (JsonElement special : data.getAsJsonObject("GET /portal.example/api/v1/master/special").getAsJsonArray("items")) {
            serve(special.getAsJsonObject().get("app_poster_pic").getAsString());
        }
    }

    /** Serves the data file that the address ${goots.server}/HOST/PATH names by its last part at /HOST/PATH. */
    private void serve(String url) {
        recordings.put(url.replace("${" + StandInServer.SETTING + "}", ""), url.substring(url.lastIndexOf('/') + 1));
    }

    static void register() {
        ClosedLessonsHandler handler = new ClosedLessonsHandler();
        StandInServer.handle(LESSON + "ongoing_lesson_list", handler);
        StandInServer.handle(LESSON + "closed_lesson_list", handler);
        StandInServer.handle(LESSON + "teacher_lesson_count", handler);
        StandInServer.handle(COLLECTIONS + "collect_lesson", handler);
        StandInServer.handle(COLLECTIONS + "is_collect_lesson", handler);
        StandInServer.handle(COLLECTIONS + "cancel_collect_lesson", handler);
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
            return StandInServer.dataFile(call, file);
        }
        JsonObject student = CaSignInHandler.caller(call);
        if (call.path.startsWith(COLLECTIONS)) {
            Set<String> kept = favourites.computeIfAbsent(student == null ? "" : student.get("user_id").getAsString(),
                    id -> ConcurrentHashMap.newKeySet());
            String lesson = call.param("lessonId");
            if (call.path.endsWith("is_collect_lesson")) {
                return StandInServer.Reply.json(200, "{\"is_collect\":" + kept.contains(lesson) + "}");
            }
            if (call.path.endsWith("cancel_collect_lesson")) {
                kept.remove(lesson);
            } else {
                kept.add(lesson);
            }
            return StandInServer.Reply.json(200, "{}");
        }
        if (call.path.equals(LESSON + "ongoing_lesson_list") || call.path.equals(LESSON + "closed_lesson_list")) {
            JsonObject reply = data.getAsJsonObject("POST " + call.path).deepCopy();
            reply.add("lesson_list", lessons(call.path, call));
            return StandInServer.Reply.json(200, reply.toString());
        }
        if (call.path.equals(LESSON + "teacher_lesson_count")) {
            return StandInServer.Reply.json(200, "{\"code\":0,\"lesson_count\":" + lessons(LESSON + "closed_lesson_list", call).size() + "}");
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
            lessons(LESSON + "closed_lesson_list", call).forEach(sorted::add);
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
            JsonObject chat = new JsonObject();
            chat.addProperty("id", chatIds.getAndIncrement());
            chat.addProperty("name", student == null ? "" : student.get("nick_name").getAsString());
            chat.addProperty("content", form.getOrDefault("content", ""));
            chat.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            chats.add(chat);
            return StandInServer.Reply.json(200, "{\"code\":0,\"chat_id\":" + chat.get("id") + "}");
        }
        JsonObject reply = data.getAsJsonObject("POST " + LESSON + "chat_list").deepCopy();
        reply.add("chat_list", StandInServer.narrow(reply.getAsJsonArray("chat_list"), call, "lesson_id", "lesson_id"));
        chats.forEach(reply.getAsJsonArray("chat_list")::add);
        return StandInServer.Reply.json(200, reply.toString());
    }

    /** The lessons of the data's list at this path that match what the call asks, in the data's order. */
    private JsonArray lessons(String path, StandInServer.Call call) {
        JsonArray lessons = new JsonArray();
        String before = call.param("start_time");
        String below = call.param("lesson_id");
        for (JsonElement element : StandInServer.narrow(data.getAsJsonObject("POST " + path).getAsJsonArray("lesson_list"), call,
                "subject", "subject", "grade", "grade", "area_code", "area_code", "suitable_area", "suitable_area", "teacher_id", "teacher_id")) {
            JsonObject lesson = element.getAsJsonObject();
            if (StandInServer.holdsWord(lesson, call.param("keyword"), "name")
                    && (!"1".equals(call.param("high_quality")) || lesson.get("high_quality").getAsBoolean())
                    && (before == null || lesson.get("start_time").getAsString().compareTo(before) < 0)
                    && (below == null || lesson.get("id").getAsInt() < Integer.parseInt(below))) {
                lessons.add(lesson);
            }
        }
        return lessons;
    }
}
