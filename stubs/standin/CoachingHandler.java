// Stand-in for the app server's coach claims (v1/coach_claims: list, post, actions/detail, actions/delete), its
// bookings of a teacher's open times (v1/master_infos/{id}/subscribe and .../subscribe_cancel, the booked list
// v1/master_infos/actions/student_subscribe_range_history) and the lesson server's count of teacher messages
// (conference/get_message_flag, conference/clean_message_flag). A posted claim gets a new id and is kept, waiting to be
// claimed, for the student signed in with the call's token: it is listed before the claims of
// stubs/standin/data/coach.json, as the filters course, status and is_claimed ask, answered by its id and removed by
// delete. A booked time is kept for the student and listed by teacher and status until it is cancelled. The count is
// the teacher messages of conference/messages in data/media.json (those that no student of data/accounts.json wrote)
// until the student clears it; then it is 0.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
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
    private final AtomicInteger nextId = new AtomicInteger(73);
    private final List<JsonObject> posted = new CopyOnWriteArrayList<>();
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
        if (call.path.endsWith("clean_message_flag")) {
            cleared.add(studentId);
            return StandInServer.Reply.json(200, "{\"code\":0}");
        }
        int count = 0;
        for (JsonElement message : cleared.contains(studentId) ? new JsonArray() : messages) {
            count += students.contains(message.getAsJsonObject().get("from_id").getAsString()) ? 0 : 1;
        }
        return StandInServer.Reply.json(200, "{\"code\":0,\"message_flag\":" + (count > 0 ? 1 : 0) + ",\"message_count\":" + count + "}");
    }

    private StandInServer.Reply claims(StandInServer.Call call, String studentId) {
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
            posted.add(0, claim);
            return StandInServer.Reply.json(200, claim.toString());
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject claim : posted) {
            if (claim.get("student_id").getAsString().equals(studentId)) {
                all.add(claim);
            }
        }
        for (JsonElement claim : dataClaims) {
            all.add(claim.getAsJsonObject());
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
        boolean detail = "GET".equals(call.method) && call.path.equals(CLAIMS + "/actions/detail");
        if (!detail && !("POST".equals(call.method) && call.path.equals(CLAIMS + "/actions/delete"))) {
            return null;
        }
        String id = detail ? call.query.get("id") : JsonParser.parseString(call.bodyText()).getAsJsonObject().get("id").getAsString();
        for (JsonObject claim : all) {
            if (claim.get("id").getAsString().equals(id) && (detail || posted.remove(claim))) {
                return StandInServer.Reply.json(200, detail ? claim.toString() : "{}");
            }
        }
        return detail ? StandInServer.Reply.json(404, "{\"code\":\"STANDIN/NOT_FOUND\",\"message\":\"no coach claim " + id + "\"}") : null;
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

    private static StandInServer.Reply list(JsonArray items) {
        JsonObject reply = new JsonObject();
        reply.addProperty("total", items.size());
        reply.add("items", items);
        return StandInServer.Reply.json(200, reply.toString());
    }

    private static JsonElement data(String name) {
        try (InputStream in = CoachingHandler.class.getResourceAsStream("data/" + name + ".json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
