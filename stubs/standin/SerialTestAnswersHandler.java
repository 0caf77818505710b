// Stand-in for the app server's answers to the tests of serial lessons (v1/serial_lessons/exam_papers/actions/
// student_answers and v1/serial_lessons/actions/test_correct_rates): the answers posted for a test are kept for the
// student of the call's token, handed back as that student's answers, and each test's correct rate is the share of
// its questions (the list of stubs/standin/data/ai.json with their correctAnswer) that those answers got right.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class SerialTestAnswersHandler implements StandInServer.Handler {
    static final String SERIAL = "/portal.example/api/v1/serial_lessons/";
    static final String ANSWERS = SERIAL + "exam_papers/actions/student_answers";
    static final String RATES = SERIAL + "actions/test_correct_rates";

    private final JsonArray questions;
    /** student/serial lesson/test -> the answers posted last */
    private final Map<String, JsonArray> answers = new ConcurrentHashMap<>();

    SerialTestAnswersHandler() {
        try (InputStream in = SerialTestAnswersHandler.class.getResourceAsStream("data/ai.json")) {
            questions = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("GET " + SERIAL + "exam_papers/questions").getAsJsonArray("items");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void register() {
        SerialTestAnswersHandler handler = new SerialTestAnswersHandler();
        StandInServer.handle(ANSWERS, handler);
        StandInServer.handle(RATES, handler);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        JsonObject student = CaSignInHandler.caller(call);
        String studentId = student == null ? "" : student.get("user_id").getAsString();
        String lesson = studentId + "/" + call.query.get("serial_lesson_id") + "/";
        if ("POST".equals(call.method) && call.path.equals(ANSWERS)) {
            answers.put(lesson + call.query.get("exam_paper_id"), JsonParser.parseString(call.bodyText()).getAsJsonArray());
            return StandInServer.Reply.json(200, "true");
        }
        if ("GET".equals(call.method) && call.path.equals(ANSWERS)) {
            JsonArray saved = new JsonArray();
            for (JsonElement posted : answers.getOrDefault(lesson + call.query.get("exam_paper_id"), new JsonArray())) {
                JsonObject answer = new JsonObject();
                answer.addProperty("id", saved.size() + 1);
                answer.addProperty("question_id", posted.getAsJsonObject().get("questionId").getAsString());
                answer.add("content", posted.getAsJsonObject().get("content"));
                answer.addProperty("paper_id", Long.parseLong(call.query.get("exam_paper_id")));
                answer.addProperty("serial_lesson_id", Long.parseLong(call.query.get("serial_lesson_id")));
                answer.addProperty("student_id", studentId);
                saved.add(answer);
            }
            return StandInServer.Reply.json(200, saved.toString());
        }
        if ("GET".equals(call.method) && call.path.equals(RATES)) {
            JsonObject rates = new JsonObject();
            for (Map.Entry<String, JsonArray> test : answers.entrySet()) {
                if (test.getKey().startsWith(lesson)) {
                    rates.addProperty(test.getKey().substring(lesson.length()), correctRate(test.getValue()));
                }
            }
            return StandInServer.Reply.json(200, rates.toString());
        }
        return null;
    }

    /** The share of the questions' items whose answer (the n-th posted for its question) is the correct answer. */
    private float correctRate(JsonArray posted) {
        int right = 0;
        int total = 0;
        for (JsonElement question : questions) {
            String id = question.getAsJsonObject().get("questionId").getAsString();
            List<JsonElement> given = new ArrayList<>();
            for (JsonElement answer : posted) {
                if (id.equals(answer.getAsJsonObject().get("questionId").getAsString())) {
                    given.add(JsonParser.parseString(answer.getAsJsonObject().get("content").getAsString()));
                }
            }
            JsonArray items = question.getAsJsonObject().getAsJsonArray("items");
            for (int i = 0; i < items.size(); i++, total++) {
                right += i < given.size() && given.get(i).equals(items.get(i).getAsJsonObject().get("correctAnswer")) ? 1 : 0;
            }
        }
        return total == 0 ? 0 : (float) right / total;
    }
}
