// Stand-in for the app server's live lessons and the enrolment in them (v1/master/live_lessons/students,
// .../student/applied, v1/master/live_lessons/{id}, .../actions/apply and .../actions/apply_cancel, and the school
// mode's v1/master/school/live_lessons/{id} and its apply and apply_cancel): the lessons are those of the student's
// lesson list in stubs/standin/data/media.json; applying marks the lesson "applyed" for the
// student signed in with the call's token and counts one more enrolment (its answer carries the code "0", as the
// server's does when the lesson is not full), cancelling undoes both. The list answers the lessons that match every
// filter sent (course, grade, area_code, lesson_status, high_quality, suitable_area, teacher_id; status, the lesson's
// or the student's apply state; keyword in the title; start_date, starting on that day or later), by offset and
// limit; student/applied answers those that the student applied for.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class LiveLessonApplyHandler implements StandInServer.Handler {
    static final String PATH = "/portal.example/api/v1/master/live_lessons/";
    static final String SCHOOL_PATH = "/portal.example/api/v1/master/school/live_lessons/";
    private final JsonObject data;
    /** student id -> the ids of the lessons the student applied for */
    private final Map<String, Set<String>> applied = new ConcurrentHashMap<>();

    LiveLessonApplyHandler() {
        try (InputStream in = LiveLessonApplyHandler.class.getResourceAsStream("data/media.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void register() {
        LiveLessonApplyHandler handler = new LiveLessonApplyHandler();
        StandInServer.handle(PATH, handler);
        StandInServer.handle(SCHOOL_PATH, handler);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        JsonObject student = CaSignInHandler.caller(call);
        Set<String> mine = applied.computeIfAbsent(student == null ? "" : student.get("user_id").getAsString(),
                id -> ConcurrentHashMap.newKeySet());
        String[] parts = call.path.substring(call.path.startsWith(PATH) ? PATH.length() : SCHOOL_PATH.length()).split("/");
        if ("GET".equals(call.method) && (call.path.equals(PATH + "students") || call.path.equals(PATH + "student/applied"))) {
            return list(call, mine, call.path.endsWith("applied"));
        }
        JsonObject lesson = lesson(parts[0], mine);
        if (lesson == null) {
            return null;
        }
        if ("POST".equals(call.method) && parts.length == 3 && "apply".equals(parts[2])) {
            mine.add(parts[0]);
            return StandInServer.Reply.json(200, "{\"code\":\"0\",\"live_lesson_id\":\"" + parts[0] + "\",\"apply_state\":\"applyed\"}");
        }
        if ("POST".equals(call.method) && parts.length == 3 && "apply_cancel".equals(parts[2])) {
            mine.remove(parts[0]);
            return StandInServer.Reply.json(200, "{}");
        }
        return "GET".equals(call.method) && parts.length == 1 ? StandInServer.Reply.json(200, lesson.toString()) : null;
    }

    /** The lessons of the list that match the call's filters (those the student applied for only, if asked), a page. */
    private StandInServer.Reply list(StandInServer.Call call, Set<String> mine, boolean appliedOnly) {
        JsonArray lessons = new JsonArray();
        for (JsonElement item : data.getAsJsonObject("GET " + PATH + "students").getAsJsonArray("items")) {
            lessons.add(lesson(item.getAsJsonObject().get("live_lesson_id").getAsString(), mine));
        }
        JsonArray matching = new JsonArray();
        String status = call.param("status");
        String from = call.param("start_date");
        for (JsonElement element : StandInServer.narrow(lessons, call, "course", "course", "grade", "grade", "area_code", "area_code",
                "lesson_status", "lesson_state", "suitable_area", "suitable_area", "teacher_id", "teacher_id")) {
            JsonObject lesson = element.getAsJsonObject();
            if ((!appliedOnly || mine.contains(lesson.get("live_lesson_id").getAsString()))
                    && StandInServer.holdsWord(lesson, call.param("keyword"), "title")
                    && (!"1".equals(call.param("high_quality")) || lesson.get("high_quality").getAsBoolean())
                    && (status == null || status.isEmpty() || status.equals(lesson.get("apply_state").getAsString())
                    || status.equals(lesson.get("lesson_state").getAsString()))
                    && (from == null || lesson.get("start_time").getAsString().compareTo(from) >= 0)) {
                matching.add(lesson);
            }
        }
        int offset = Integer.parseInt(call.query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(call.query.getOrDefault("limit", "10"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(offset + limit, matching.size()); i++) {
            page.add(matching.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total", matching.size());
        reply.add("items", page);
        return StandInServer.Reply.json(200, reply.toString());
    }

    /**
     * The lesson of the student's list with this id, a copy, or null: "applyed" if the student applied for it, its
     * enrolment counting every student who applied.
     */
    private JsonObject lesson(String id, Set<String> mine) {
        for (JsonElement item : data.getAsJsonObject("GET " + PATH + "students").getAsJsonArray("items")) {
            if (id.equals(item.getAsJsonObject().get("live_lesson_id").getAsString())) {
                JsonObject lesson = item.getAsJsonObject().deepCopy();
                if (mine.contains(id)) {
                    lesson.addProperty("apply_state", "applyed");
                }
                int count = lesson.get("enroll_student_count").getAsInt();
                for (Set<String> ids : applied.values()) {
                    count += ids.contains(id) ? 1 : 0;
                }
                lesson.addProperty("enroll_student_count", count);
                return lesson;
            }
        }
        return null;
    }
}
