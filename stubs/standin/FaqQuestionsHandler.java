// Stand-in for the Q&A server's questions that students post (v1/faqcenter/questions): a posted question is kept
// with a new id as a waiting question of the student signed in with the call's token, with the photos it was sent
// (each at the address that its upload ticket gave), answered by its id, and listed
// first in that student's questions (v1/faqcenter/my_questions), before the list of data/fqa.json, as the call's
// status, course and word ask (an empty one asks for any).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

final class FaqQuestionsHandler implements StandInServer.Handler {
    static final String FAQ = "/portal.example/faq/v1/faqcenter/";

    private final List<JsonObject> posted = new CopyOnWriteArrayList<>();

    static void register() {
        FaqQuestionsHandler handler = new FaqQuestionsHandler();
        StandInServer.handle(FAQ + "questions", handler);
        StandInServer.handle(FAQ + "my_questions", handler);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) throws IOException {
        JsonObject student = CaSignInHandler.caller(call);
        String studentId = student == null ? "" : student.get("user_id").getAsString();
        if ("POST".equals(call.method) && call.path.equals(FAQ + "questions")) {
            JsonObject question = JsonParser.parseString(call.bodyText()).getAsJsonObject();
            for (JsonElement element : question.get("attachments") instanceof JsonArray ? question.getAsJsonArray("attachments") : new JsonArray()) {
                JsonObject photo = element.getAsJsonObject();
                photo.addProperty("id", photo.getAsJsonObject("upload_info").get("dentry_id").getAsString());
                photo.addProperty("url", photo.getAsJsonObject("upload_session").get("access_url").getAsString());
            }
            question.addProperty("question_id", "q" + (2001 + posted.size()));
            question.addProperty("ask_user_id", studentId);
            question.addProperty("ask_user_name", student == null ? "" : student.get("nick_name").getAsString());
            question.addProperty("status", "waiting");
            question.addProperty("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            question.addProperty("answer_count", 0);
            posted.add(0, question);
            return StandInServer.Reply.json(200, "{\"question_id\":\"" + question.get("question_id").getAsString() + "\"}");
        }
        if ("GET".equals(call.method) && call.path.equals(FAQ + "my_questions")) {
            JsonArray items = new JsonArray();
            for (JsonObject question : posted) {
                if (question.get("ask_user_id").getAsString().equals(studentId) && asked(call, question)) {
                    items.add(question);
                }
            }
            for (JsonElement question : storedList().getAsJsonArray("items")) {
                if (asked(call, question.getAsJsonObject())) {
                    items.add(question);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("total", items.size());
            reply.add("items", items);
            return StandInServer.Reply.json(200, reply.toString());
        }
        for (JsonObject question : posted) {
            if ("GET".equals(call.method) && call.path.equals(FAQ + "questions/" + question.get("question_id").getAsString())) {
                return StandInServer.Reply.json(200, question.toString());
            }
        }
        return null;
    }

    /** Whether the question has the status and course the call asks for and the word in its title or content. */
    private static boolean asked(StandInServer.Call call, JsonObject question) {
        String word = call.query.getOrDefault("word", "").trim();
        return matches(call.query.get("status"), question.get("status")) && matches(call.query.get("course"), question.get("course"))
                && (question.get("title").getAsString().contains(word) || question.get("content").getAsString().contains(word));
    }

    private static boolean matches(String asked, JsonElement value) {
        return asked == null || asked.isEmpty() || value != null && asked.equals(value.getAsString());
    }

    /** The student's questions that data/fqa.json lists. */
    private static JsonObject storedList() throws IOException {
        try (InputStream in = FaqQuestionsHandler.class.getResourceAsStream("data/fqa.json")) {
            JsonElement list = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .get("GET " + FAQ + "my_questions");
            return list.getAsJsonObject();
        }
    }
}
