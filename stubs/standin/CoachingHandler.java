// Stand-in for the app server's coach claims (v1/coach_claims: list, post, actions/detail, actions/delete,
// actions/cancel), its bookings of a teacher's open times (v1/master_infos/{id}/subscribe and .../subscribe_cancel, the
// booked list v1/master_infos/actions/student_subscribe_range_history; a teacher's record v1/master_infos/{id} is
// TeachersHandler's) and the lesson server's coaching messages
// (conference/messages, leave_message, delete_message) with their count (conference/get_message_flag,
// clean_message_flag) and coaching records (conference/conference_history). Each student signed in with the call's token
// has claims of their own, first those of stubs/standin/data/coach.json, and the records of coach.json and messages of
// data/media.json whose student_id is theirs. A posted claim gets a new id and waits to be claimed; it is listed
// before the others, as the filters course, status and is_claimed ask, and answered by its id; delete removes a claim,
// cancel marks it cancelled (is_claimed 2). A booked time is kept for the student and listed by teacher and status until
// it is cancelled. The data's messages name no coaching and are listed on each coaching of their student; a message left
// on a coaching (drawing_id) is listed after them on that coaching, under the student's id, until the student deletes it.
// The count is the student's teacher messages (those that no student of data/accounts.json wrote) until the student
// clears it; then it is 0.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class CoachingHandler implements StandInServer.Handler {
    static final String CLAIMS = "/portal.example/api/v1/coach_claims";
    static final String MASTERS = "/portal.example/api/v1/master_infos/";
    static final String CONFERENCE = "/api.portal.example/conference/";

    private final JsonArray dataClaims;
    private final JsonArray messages;
    private final Set<String> students = new HashSet<>();
    private final AtomicInteger nextId = new AtomicInteger(74);
    private final AtomicInteger nextMessageId = new AtomicInteger(1001);
    /** student id -> that student's claims, newest first; their messages, oldest first */
    private final Map<String, List<JsonObject>> claims = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> threads = new ConcurrentHashMap<>();
    private final List<JsonObject> booked = new CopyOnWriteArrayList<>();
    /** students who cleared their messages' count */
    private final Set<String> cleared = ConcurrentHashMap.newKeySet();

    CoachingHandler() {
        dataClaims = data("coach").getAsJsonObject().getAsJsonObject("GET " + CLAIMS).getAsJsonArray("items");
        messages = data("media").getAsJsonObject().getAsJsonObject("GET " + CONFERENCE + "messages").getAsJsonArray("messages");
        for (JsonElement account : data("accounts").getAsJsonArray()) {
            students.add(account.getAsJsonObject().get("login_name").getAsString());
            students.add(account.getAsJsonObject().get("user_id").getAsString());
        }
    }

    static void register() {
        CoachingHandler handler = new CoachingHandler();
        StandInServer.handle(CLAIMS, handler);
        StandInServer.handle(MASTERS, handler);
        StandInServer.handle(CONFERENCE + "get_message_flag", handler);
        StandInServer.handle(CONFERENCE + "clean_message_flag", handler);
        StandInServer.handle(CONFERENCE + "messages", handler);
        StandInServer.handle(CONFERENCE + "leave_message", handler);
        StandInServer.handle(CONFERENCE + "delete_message", handler);
        StandInServer.handle(CONFERENCE + "conference_history", handler);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        JsonObject student = CaSignInHandler.caller(call);
        String studentId = student == null ? "" : student.get("user_id").getAsString();
        if (call.path.startsWith(CLAIMS)) {
            return claims(call, studentId);
        }
        if (call.path.startsWith(MASTERS)) {
            return bookings(call, studentId);
        }
        if (call.path.endsWith("conference_history")) {
            JsonObject reply = StandInServer.data("POST " + call.path).getAsJsonObject();
            reply.add("conference", own(reply.getAsJsonArray("conference"), "student_id", studentId));
            return StandInServer.Reply.json(200, reply.toString());
        }
        List<JsonObject> thread = threads.computeIfAbsent(studentId, id -> copy(own(messages, "student_id", id)));
        if (call.path.endsWith("leave_message")) {
            JsonObject message = new JsonObject();
            message.addProperty("from_id", studentId);
            message.addProperty("id", nextMessageId.getAndIncrement());
            message.addProperty("content", call.param("message"));
            message.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            message.addProperty("drawing_id", call.param("drawing_id"));
            thread.add(message);
            return StandInServer.Reply.json(200, "{\"code\":0}");
        }
        if (call.path.endsWith("delete_message")) {
            boolean deleted = thread.removeIf(message -> message.get("id").getAsString().equals(call.param("message_id"))
                    && message.get("from_id").getAsString().equals(studentId));
            return StandInServer.Reply.json(200, deleted ? "{\"code\":0}" : "{\"code\":1,\"msg\":\"no message of yours\"}");
        }
        if (call.path.endsWith("messages")) {
            JsonArray all = new JsonArray();
            for (JsonObject message : thread) {
                if (!message.has("drawing_id") || message.get("drawing_id").getAsString().equals(call.param("drawing_id"))) {
                    all.add(message);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.add("messages", all);
            return StandInServer.Reply.json(200, reply.toString());
        }
        if (call.path.endsWith("clean_message_flag")) {
            cleared.add(studentId);
            return StandInServer.Reply.json(200, "{\"code\":0}");
        }
        int count = 0;
        for (JsonObject message : cleared.contains(studentId) ? List.<JsonObject>of() : thread) {
            count += students.contains(message.get("from_id").getAsString()) ? 0 : 1;
        }
        return StandInServer.Reply.json(200, "{\"code\":0,\"message_flag\":" + (count > 0 ? 1 : 0) + ",\"message_count\":" + count + "}");
    }

    private StandInServer.Reply claims(StandInServer.Call call, String studentId) {
        List<JsonObject> all = claims.computeIfAbsent(studentId, id -> copy(dataClaims));
        if ("POST".equals(call.method) && call.path.equals(CLAIMS)) {
            JsonObject claim = JsonParser.parseString(call.bodyText()).getAsJsonObject();
            claim.addProperty("id", nextId.getAndIncrement());
            claim.addProperty("student_id", studentId);
            claim.addProperty("status", 1);
            claim.addProperty("is_claimed", 0);
            claim.addProperty("create_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).format(new Date()));
            // the app's dates are ISO 8601; the post sends the latest time as "yyyy-MM-dd HH:mm:ss" of Beijing
            claim.addProperty("expiration_date", claim.get("expiration_date").getAsString().replace(' ', 'T') + "+08:00");
            claim.add("time_period_entity_list", claim.remove("time_period"));
            all.add(0, claim);
            return StandInServer.Reply.json(200, claim.toString());
        }
        if ("GET".equals(call.method) && call.path.equals(CLAIMS)) {
            JsonArray items = new JsonArray();
            for (JsonObject claim : all) {
                if (matches(claim, call, "course") && matches(claim, call, "status") && matches(claim, call, "is_claimed")) {
                    items.add(claim);
                }
            }
            return list(items);
        }
        String action = call.path.substring(CLAIMS.length());
        if (!("GET".equals(call.method) ? action.equals("/actions/detail") : action.matches("/actions/(delete|cancel)"))) {
            return null;
        }
        for (JsonObject claim : all) {
            if (claim.get("id").getAsString().equals(call.param("id"))) {
                if (action.endsWith("delete")) {
                    all.remove(claim);
                } else if (action.endsWith("cancel")) {
                    claim.addProperty("is_claimed", 2);
                }
                return StandInServer.Reply.json(200, action.endsWith("detail") ? claim.toString() : "{}");
            }
        }
        return StandInServer.Reply.json(404, "{\"code\":\"STANDIN/NOT_FOUND\",\"message\":\"no coach claim " + call.param("id") + "\"}");
    }

    private static boolean matches(JsonObject claim, StandInServer.Call call, String filter) {
        return !call.query.containsKey(filter) || call.query.get(filter).equals(claim.get(filter).getAsString());
    }

    private StandInServer.Reply bookings(StandInServer.Call call, String studentId) {
        String[] parts = call.path.substring(MASTERS.length()).split("/");
        if ("GET".equals(call.method) && call.path.equals(MASTERS + "actions/student_subscribe_range_history")) {
            JsonArray items = new JsonArray();
            for (JsonObject booking : booked) {
                if (booking.get("student_id").getAsString().equals(studentId)
                        && matches(booking, call, "teacher_id") && matches(booking, call, "status")) {
                    items.add(booking);
                }
            }
            return list(items);
        }
        if ("GET".equals(call.method) && parts.length == 1) {
            return TeachersHandler.teacher(parts[0]);
        }
        if (!"POST".equals(call.method) || parts.length != 2 || !parts[1].matches("subscribe(_cancel)?")) {
            return null;
        }
        JsonObject time = JsonParser.parseString(call.bodyText()).getAsJsonObject();
        if ("subscribe".equals(parts[1])) {
            time.addProperty("teacher_id", parts[0]);
            time.addProperty("student_id", studentId);
            time.addProperty("status", "not_start");
            booked.add(time);
            return StandInServer.Reply.json(200, time.toString());
        }
        for (JsonObject booking : booked) {
            if (booking.get("student_id").getAsString().equals(studentId) && booking.get("teacher_id").getAsString().equals(parts[0])
                    && booking.get("subscribe_date").equals(time.get("subscribe_date"))
                    && booking.get("start_time").equals(time.get("start_time")) && booking.get("end_time").equals(time.get("end_time"))) {
                booked.remove(booking);
            }
        }
        return StandInServer.Reply.json(200, "{}");
    }

    /** The data's items whose field names the student. */
    static JsonArray own(JsonArray items, String field, String studentId) {
        JsonArray own = new JsonArray();
        items.forEach(item -> {
            if (item.getAsJsonObject().get(field).getAsString().equals(studentId)) {
                own.add(item);
            }
        });
        return own;
    }

    /** A list of copies of the data's items, for one student to change. */
    private static List<JsonObject> copy(JsonArray items) {
        List<JsonObject> copy = new CopyOnWriteArrayList<>();
        items.forEach(item -> copy.add(item.getAsJsonObject().deepCopy()));
        return copy;
    }

    private static StandInServer.Reply list(JsonArray items) {
        JsonObject reply = new JsonObject();
        reply.addProperty("total", items.size());
        reply.add("items", items);
        return StandInServer.Reply.json(200, reply.toString());
    }

    static JsonElement data(String name) {
        try (InputStream in = CoachingHandler.class.getResourceAsStream("data/" + name + ".json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
