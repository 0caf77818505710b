// Stand-in for the app server's serial lessons (v1/serial_lessons) and their enrolment (.../actions/apply,
// apply_cancel, apply_state and student_applied): the list is that of stubs/standin/data/ai.json, narrowed to the
// lessons of the course code (course_code) and status sent whose title holds the keyword sent, from the offset sent
// and at most the limit sent. A lesson applied for is kept for the student of the call's token until cancelled;
// apply_state answers true while the student may apply (false once applied, as the app reads it), and
// student_applied lists the lessons of that list that the student applied for, narrowed alike. actions/detail answers
// the lesson of the id sent: the detail of data/ai.json for its own lesson, the list's item for the others (its
// course the course code, as a detail gives it, and its teacher the record of its teacher_id, TeachersHandler's, with
// its area as area_code). A lesson's apply_count, in the list and the detail, is the data's
// (its other applicants) and one for each student who applied for it and has not cancelled.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class SerialLessonsHandler implements StandInServer.Handler {
    static final String LESSONS = "/portal.example/api/v1/serial_lessons";
    /** student id/serial lesson id of each lesson applied for */
    private final Set<String> applied = ConcurrentHashMap.newKeySet();

    static void register() {
        StandInServer.handle(LESSONS, new SerialLessonsHandler());
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        JsonObject student = CaSignInHandler.caller(call);
        String studentId = (student == null ? "" : student.get("user_id").getAsString()) + "/";
        String action = call.path.substring(LESSONS.length());
        String lessonId = call.param("serial_lesson_id");
        if ("POST".equals(call.method) && (action.equals("/actions/apply") || action.equals("/actions/apply_cancel"))) {
            if (action.equals("/actions/apply")) {
                applied.add(studentId + lessonId);
            } else {
                applied.remove(studentId + lessonId);
            }
            return StandInServer.Reply.json(200, "{\"serial_lesson_id\":\"" + lessonId + "\"}");
        }
        if ("GET".equals(call.method) && action.equals("/actions/apply_state")) {
            return StandInServer.Reply.json(200, String.valueOf(!applied.contains(studentId + lessonId)));
        }
        if ("GET".equals(call.method) && action.equals("/actions/detail")) {
            JsonObject detail = StandInServer.data("GET " + LESSONS + action).getAsJsonObject();
            for (JsonElement lesson : StandInServer.data("GET " + LESSONS).getAsJsonObject().getAsJsonArray("items")) {
                if (lesson.getAsJsonObject().get("id").getAsString().equals(lessonId)) {
                    JsonObject item = lesson.getAsJsonObject();
                    item.add("course", item.get("course_code"));
                    JsonObject teacher = TeachersHandler.record(item.get("teacher_id").getAsString());
                    if (teacher != null) {
                        teacher.add("area_code", teacher.get("area"));
                        item.add("teacher", teacher);
                    }
                    return StandInServer.Reply.json(200, counted(detail.get("id").getAsString().equals(lessonId) ? detail : item).toString());
                }
            }
            return StandInServer.Reply.json(404, "{\"code\":\"STANDIN/NOT_FOUND\",\"message\":\"no serial lesson " + lessonId + "\"}");
        }
        if (!"GET".equals(call.method) || !action.isEmpty() && !action.equals("/actions/student_applied")) {
            return null;
        }
        JsonObject list = StandInServer.data("GET " + LESSONS).getAsJsonObject();
        JsonArray items = new JsonArray();
        for (JsonElement lesson : StandInServer.narrow(list.getAsJsonArray("items"), call, "course", "course_code", "status", "status")) {
            if (StandInServer.holdsWord(lesson.getAsJsonObject(), call.param("keyword"), "title")
                    && (action.isEmpty() || applied.contains(studentId + lesson.getAsJsonObject().get("id").getAsString()))) {
                items.add(counted(lesson));
            }
        }
        int offset = call.param("offset") == null ? 0 : Integer.parseInt(call.param("offset"));
        int limit = call.param("limit") == null ? items.size() : Integer.parseInt(call.param("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) {
            page.add(items.get(i));
        }
        list.addProperty("total", items.size());
        list.add("items", page);
        return StandInServer.Reply.json(200, list.toString());
    }

    /** The lesson, its apply_count (where the data gives one) the data's other applicants and the applications held. */
    private JsonElement counted(JsonElement lesson) {
        JsonObject object = lesson.getAsJsonObject();
        if (object.has("apply_count")) {
            String id = "/" + object.get("id").getAsString();
            object.addProperty("apply_count", object.get("apply_count").getAsInt() + applied.stream().filter(held -> held.endsWith(id)).count());
        }
        return lesson;
    }
}
