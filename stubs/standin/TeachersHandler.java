// Stand-in for the app server's teachers (v1/master_infos/{id}, a teacher's one record), its teacher lists
// (v1/master_infos, the search; v1/master_infos/actions/recommend, actions/filter and hss/recommend, the one-to-one
// tab's) and the teachers a student follows (v1/collections/actions/add_master_collection,
// get_master_collection_status, cancel_master_collection and query_master_collection). A teacher's record is the data's
// (stubs/standin/data/coach.json) with microCourseCount, the micro-courses of data/ai.json that he made. A list is the
// records of the teachers that the data's list names (ai.json, coach.json), narrowed to those that match every filter
// sent (course, grade in teach_grade, sex as M or F for the record's 男 or 女, area, professional_title,
// honorary_titles), whose name or school holds the keyword and, for only_subscribe, who open times to book
// (subscribeRangeList of their v1/master_infos/{id}); orderby FIELD_desc puts the highest FIELD first; offset and limit
// give the page. A followed teacher is kept for the student signed in with the call's token until cancelled;
// query_master_collection lists the records (v1/master_infos/{id}) of the student's teachers, the last followed first,
// as the call's course asks. A teacher's record answers to its user_id as to its id.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class TeachersHandler implements StandInServer.Handler {
    static final String API = "/portal.example/api/v1/";
    static final String COLLECTIONS = "collections/actions/";
    /** The catalogue of resources, each naming its author (creator_id); the micro-courses are those of resource_type course. */
    static final String MICRO_COURSES = ResourcesHandler.SEARCH;
    private static final String[] PATHS = {"master_infos", "master_infos/actions/recommend", "master_infos/actions/filter",
            "master_infos/hss/recommend", COLLECTIONS + "add_master_collection", COLLECTIONS + "get_master_collection_status",
            COLLECTIONS + "cancel_master_collection", COLLECTIONS + "query_master_collection"};
    /** student id -> the ids of the teachers followed, the last first */
    private final Map<String, List<String>> followed = new ConcurrentHashMap<>();
    /** a teacher's user_id -> his record's id */
    private static final Map<String, String> IDS = new HashMap<>();

    static void register() {
        for (Map.Entry<String, JsonElement> entry : CoachingHandler.data("coach").getAsJsonObject().entrySet()) {
            JsonElement record = entry.getValue();
            if (entry.getKey().startsWith("GET " + API + "master_infos/") && record.isJsonObject() && record.getAsJsonObject().has("user_id")) {
                IDS.put(record.getAsJsonObject().get("user_id").getAsString(), record.getAsJsonObject().get("id").getAsString());
            }
        }
        TeachersHandler handler = new TeachersHandler();
        for (String path : PATHS) {
            StandInServer.handle(API + path, handler);
        }
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        JsonObject student = CaSignInHandler.caller(call);
        List<String> mine = followed.computeIfAbsent(student == null ? "" : student.get("user_id").getAsString(), id -> new CopyOnWriteArrayList<>());
        String teacher = call.param("teacher_id");
        String path = call.path.substring(API.length());
        if (path.equals(COLLECTIONS + "add_master_collection")) {
            mine.remove(teacher);
            mine.add(0, teacher);
            return StandInServer.Reply.json(200, call.bodyText());
        }
        if (path.equals(COLLECTIONS + "cancel_master_collection")) {
            mine.remove(teacher);
            return StandInServer.Reply.json(200, "{}");
        }
        if (path.equals(COLLECTIONS + "get_master_collection_status")) {
            return StandInServer.Reply.json(200, "{\"collection\":" + mine.contains(teacher) + "}");
        }
        List<String> ids = new ArrayList<>();
        if (path.equals(COLLECTIONS + "query_master_collection")) {
            ids.addAll(mine);
        } else {
            JsonElement data = StandInServer.data("GET " + call.path);
            if (data == null || !"GET".equals(call.method) || !Arrays.asList(PATHS).contains(path)) {
                return null;
            }
            (data.isJsonArray() ? data.getAsJsonArray() : data.getAsJsonObject().getAsJsonArray("items"))
                    .forEach(item -> ids.add(item.getAsJsonObject().get("id").getAsString()));
        }
        JsonArray items = new JsonArray();
        for (String id : ids) {
            JsonObject record = record(id);
            if (record != null) {
                items.add(record);
            }
        }
        List<JsonElement> found = new ArrayList<>();
        String sex = call.param("sex");
        for (JsonElement item : StandInServer.narrow(items, call, "course", "course", "grade", "teach_grade", "area", "area",
                "professional_title", "professional_title", "honorary_titles", "honorary_titles")) {
            if (StandInServer.holdsWord(item.getAsJsonObject(), call.param("keyword"), "real_name", "teacher_name", "school_name")
                    && (sex == null || sex.isEmpty() || sex.equals("男".equals(item.getAsJsonObject().get("sex").getAsString()) ? "M" : "F"))
                    && (!"true".equals(call.param("only_subscribe")) || bookable(item.getAsJsonObject().get("id").getAsString()))) {
                found.add(item);
            }
        }
        String order = call.param("orderby");
        if (order != null && order.endsWith("_desc")) {
            String field = order.substring(0, order.length() - "_desc".length());
            found.sort(Comparator.comparing((JsonElement item) -> item.getAsJsonObject().get(field), Comparator.nullsFirst(TeachersHandler::compare)).reversed());
        }
        int offset = call.param("offset") == null ? 0 : Integer.parseInt(call.param("offset"));
        int limit = call.param("limit") == null ? found.size() : Integer.parseInt(call.param("limit"));
        JsonArray page = new JsonArray();
        found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())).forEach(page::add);
        if (path.equals("master_infos/hss/recommend")) {
            return StandInServer.Reply.json(200, page.toString());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total", found.size());
        reply.add("items", page);
        return StandInServer.Reply.json(200, reply.toString());
    }

    /** Numbers by size, other values by their text. */
    private static int compare(JsonElement a, JsonElement b) {
        return a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()
                ? Double.compare(a.getAsDouble(), b.getAsDouble()) : a.getAsString().compareTo(b.getAsString());
    }

    /** Whether the teacher's record opens times to book. */
    private static boolean bookable(String id) {
        JsonElement record = StandInServer.data("GET " + API + "master_infos/" + id);
        return record != null && record.getAsJsonObject().has("subscribeRangeList")
                && record.getAsJsonObject().getAsJsonArray("subscribeRangeList").size() > 0;
    }

    /** The answer to v1/master_infos/{id}, which CoachingHandler (holding the prefix master_infos/) hands on; null if none. */
    static StandInServer.Reply teacher(String id) {
        JsonObject record = record(id);
        return record == null ? null : StandInServer.Reply.json(200, record.toString());
    }

    /** The teacher's one record (v1/master_infos/{id} of the data) with the count of the micro-courses he made, or null. */
    static JsonObject record(String teacher) {
        String id = IDS.getOrDefault(teacher, teacher);
        JsonElement record = StandInServer.data("GET " + API + "master_infos/" + id);
        if (record == null) {
            return null;
        }
        long made = StandInServer.data("GET " + MICRO_COURSES).getAsJsonObject().getAsJsonArray("items").asList().stream()
                .filter(course -> id.equals(course.getAsJsonObject().get("creator_id").getAsString())
                        && "course".equals(course.getAsJsonObject().get("resource_type").getAsString())).count();
        record.getAsJsonObject().addProperty("microCourseCount", made);
        return record.getAsJsonObject();
    }
}
