// Stand-in for the lists of micro-courses and the home tab's question search. The resource server's search
// (resources_rss/actions/search/all: course, edu_period, asset_type, excellent, no_course_type, knowledge), a teacher's
// micro-courses (micro_courses/micro_course_list: user_id, asset_type) and the app server's collections
// (v1/bnu/resources: course, resource_types, knowledge, edu_period) answer from the one catalogue of data/ai.json, the
// search's list (each micro-course, of resource_type course, and each other resource once), the items that match every
// filter sent and whose title, summary or description holds the keyword, newest, most played or best rated first as
// sort_type asks, from offset, at most limit of them. The question search (v1/easytest/tags/hss/ai/get) answers a tag
// for each point of the knowledge tree (v1/knowledges/tree, data/ai.json) whose name the question (keyword) holds: its
// code and name, its code as knowledge_code and its depth in the tree (1 at the top) as knowledge_level.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ResourcesHandler implements StandInServer.Handler {
    static final String SEARCH = "/portal.example/resource/v1/resources_rss/actions/search/all";
    static final String TAGS = "/portal.example/api/v1/easytest/tags/hss/ai/get";
    /** Each list's path and the pairs of a parameter and the item's field it filters. */
    private static final Map<String, String[]> FILTERS = Map.of(
            SEARCH, new String[]{"course", "course", "edu_period", "edu_period", "asset_type", "asset_type", "excellent", "is_excellent",
                    "no_course_type", "no_course_type", "knowledge", "knowledge"},
            "/portal.example/resource/v1/micro_courses/micro_course_list", new String[]{"user_id", "creator_id", "asset_type", "asset_type"},
            "/portal.example/api/v1/bnu/resources", new String[]{"course", "course", "resource_types", "resource_type",
                    "knowledge", "knowledge", "edu_period", "edu_period"});
    private static final Map<String, String> SORTS = Map.of("newest", "create_time", "most_play", "play_count", "evaluate", "weighted_point");

    static void register() {
        ResourcesHandler handler = new ResourcesHandler();
        FILTERS.keySet().forEach(path -> StandInServer.handle(path, handler));
        StandInServer.handle(TAGS, handler);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        String keyword = call.param("keyword");
        if ("GET".equals(call.method) && call.path.equals(TAGS)) {
            return StandInServer.Reply.json(200, tags(StandInServer.data("GET /portal.example/api/v1/knowledges/tree").getAsJsonArray(),
                    1, String.valueOf(keyword)).toString());
        }
        if (!"GET".equals(call.method) || !FILTERS.containsKey(call.path)) {
            return null;
        }
        JsonArray items = StandInServer.narrow(StandInServer.data("GET " + SEARCH).getAsJsonObject().getAsJsonArray("items"),
                call, FILTERS.get(call.path));
        List<JsonElement> found = items.asList();
        found.removeIf(item -> !StandInServer.holdsWord(item.getAsJsonObject(), keyword, "title", "summary", "description"));
        String sort = SORTS.get(String.valueOf(call.param("sort_type")));
        if (sort != null) {
            found.sort(Comparator.comparing((JsonElement item) -> item.getAsJsonObject().getAsJsonPrimitive(sort), (a, b) -> a.isNumber()
                    ? Double.compare(b.getAsDouble(), a.getAsDouble()) : b.getAsString().compareTo(a.getAsString())));
        }
        int offset = number(call.param("offset"), 0);
        JsonArray page = new JsonArray();
        found.stream().skip(offset).limit(number(call.param("limit"), found.size())).forEach(page::add);
        JsonObject reply = new JsonObject();
        reply.addProperty("total", found.size());
        reply.add("items", page);
        return StandInServer.Reply.json(200, reply.toString());
    }

    /** The tags of the points (each, then those under it, at level + 1) whose name the question holds. */
    private static JsonArray tags(JsonArray points, int level, String question) {
        JsonArray named = new JsonArray();
        for (JsonElement element : points) {
            JsonObject point = element.getAsJsonObject();
            if (question.contains(point.get("name").getAsString())) {
                JsonObject tag = new JsonObject();
                tag.add("code", point.get("code"));
                tag.add("name", point.get("name"));
                tag.add("knowledge_code", point.get("code"));
                tag.addProperty("knowledge_level", String.valueOf(level));
                tag.addProperty("match_type", "name");
                named.add(tag);
            }
            if (point.has("children")) {
                named.addAll(tags(point.getAsJsonArray("children"), level + 1, question));
            }
        }
        return named;
    }

    private static int number(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }
}
