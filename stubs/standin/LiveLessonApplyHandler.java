// Stand-in for the app server's enrolment in live lessons (v1/master/live_lessons/{id}, .../actions/apply and
// .../actions/apply_cancel): the lessons are those of the student's lesson list in stubs/standin/data/media.json;
// applying marks the lesson "applyed" for the student and counts one more enrolment (its answer carries the code
// "0", as the server's does when the lesson is not full), cancelling undoes both.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class LiveLessonApplyHandler implements StandInServer.Handler {
    static final String PATH = "/portal.example/api/v1/master/live_lessons/";
    private final JsonObject data;
    private final Set<String> applied = ConcurrentHashMap.newKeySet();

    LiveLessonApplyHandler() {
        try (InputStream in = LiveLessonApplyHandler.class.getResourceAsStream("data/media.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void register() {
        StandInServer.handle(PATH, new LiveLessonApplyHandler());
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        String[] parts = call.path.substring(PATH.length()).split("/");
        JsonObject lesson = lesson(parts[0]);
        if (lesson == null) {
            return null;
        }
        if ("POST".equals(call.method) && parts.length == 3 && "apply".equals(parts[2])) {
            applied.add(parts[0]);
            return StandInServer.Reply.json(200, "{\"code\":\"0\",\"live_lesson_id\":\"" + parts[0] + "\",\"apply_state\":\"applyed\"}");
        }
        if ("POST".equals(call.method) && parts.length == 3 && "apply_cancel".equals(parts[2])) {
            applied.remove(parts[0]);
            return StandInServer.Reply.json(200, "{}");
        }
        if ("GET".equals(call.method) && parts.length == 1) {
            if (applied.contains(parts[0])) {
                lesson.addProperty("apply_state", "applyed");
                lesson.addProperty("enroll_student_count", lesson.get("enroll_student_count").getAsInt() + 1);
            }
            return StandInServer.Reply.json(200, lesson.toString());
        }
        return null;
    }

    /** The lesson of the student's list with this id, a copy, or null. */
    private JsonObject lesson(String id) {
        for (JsonElement item : data.getAsJsonObject("GET " + PATH + "students").getAsJsonArray("items")) {
            if (id.equals(item.getAsJsonObject().get("live_lesson_id").getAsString())) {
                return item.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }
}
