// Stand-in for the knowledge point of a question being asked. The Q&A server's intention (faqcenter/question/intention)
// answers as knowledge0 the code of the point of the app server's knowledge tree (v1/knowledges/tree, data/ai.json)
// whose name the question's title or content (question_title, question_content) holds, the longest such name where
// several are held, and no knowledge0 where none is. The unit knowledge (v1/indicator/unit/data/object_id) answers, for
// each unit asked (objectId, a list), the point that the unit names (knowledgeCode of the textbook's units,
// v1/teaching/material/unit in data/fqa.json) with its name in the tree; a unit naming none is left out.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class QuestionKnowledgeHandler implements StandInServer.Handler {
    static final String INTENTION = "/portal.example/faq/v1/faqcenter/question/intention";
    static final String UNITS = "/portal.example/api/v1/indicator/unit/data/object_id";

    static void register() {
        QuestionKnowledgeHandler handler = new QuestionKnowledgeHandler();
        StandInServer.handle(INTENTION, handler);
        StandInServer.handle(UNITS, handler);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        List<JsonObject> points = all(StandInServer.data("GET /portal.example/api/v1/knowledges/tree").getAsJsonArray());
        JsonObject reply = new JsonObject();
        if ("POST".equals(call.method) && call.path.equals(INTENTION)) {
            String question = call.param("question_title") + " " + call.param("question_content");
            String held = "";
            for (JsonObject point : points) {
                String name = point.get("name").getAsString();
                if (question.contains(name) && name.length() > held.length()) {
                    held = name;
                    reply.add("knowledge0", point.get("code"));
                }
            }
            return StandInServer.Reply.json(200, reply.toString());
        }
        if (!"GET".equals(call.method) || !call.path.equals(UNITS)) {
            return null;
        }
        List<JsonObject> units = all(StandInServer.data("GET /portal.example/api/v1/teaching/material/unit").getAsJsonArray());
        JsonArray found = new JsonArray();
        for (String id : String.valueOf(call.param("objectId")).split(",")) {
            for (JsonObject unit : units) {
                for (JsonObject point : points) {
                    if (unit.get("id").getAsString().equals(id) && unit.has("knowledgeCode") && point.get("code").equals(unit.get("knowledgeCode"))) {
                        JsonObject knowledge = new JsonObject();
                        knowledge.addProperty("objectId", id);
                        knowledge.addProperty("module", "unit");
                        knowledge.add("knowledgeCode", point.get("code"));
                        knowledge.add("knowledgeName", point.get("name"));
                        found.add(knowledge);
                    }
                }
            }
        }
        return StandInServer.Reply.json(200, found.toString());
    }

    /** Each node of a tree (each item with its children, theirs and so on). */
    private static List<JsonObject> all(JsonArray tree) {
        List<JsonObject> nodes = new ArrayList<>();
        for (JsonElement node : tree) {
            nodes.add(node.getAsJsonObject());
            if (node.getAsJsonObject().has("children")) {
                nodes.addAll(all(node.getAsJsonObject().getAsJsonArray("children")));
            }
        }
        return nodes;
    }
}
