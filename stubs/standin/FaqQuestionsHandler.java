// Stand-in for the Q&A server (v1/faqcenter) and the favourites of its answers (v1/favorites/FAQ_ANSWER/{answer id},
// v1/favorites/faq_answers, DELETE v1/favorites/{favourite id}). Questions and answers are one board for every student;
// favourites are each student's (the student signed in with the call's token) own. A posted question (questions) is
// kept with a new id under the asker's id and name, with the photos it was sent (each at the address that its upload
// ticket gave), and answered by its id. The latest questions (students/questions) are all posted ones, then those of
// data/fqa.json (its questions/{id}); the student's questions (my_questions) are the posted ones, then the data's, that
// the student asked; both as the call's status, course, question_type, highQuality and word ask (an empty one asks
// for any). The similar questions of one being asked (same/question: title, content, course) are those of every
// question, the data's and the posted ones, of the course sent whose title or content shares a word with the asked
// title and content: a run of three Chinese characters (对称轴, 二次函 of 二次函数) or a whole Latin or number token of
// two characters or more (y=x^2-4x+3, 180); none where none does; same_exist when one has the asked title. A question's
// detail (questions/{id}) shows the answers that students posted to it (questions/{id}/answer_tag), the likes (a vote,
// answers/{id}/actions/vote, of type 1 adds the student's, 0 takes it back: counted in support_count, is_supported the
// student's own), each answer's comments (comment_count) and comments and replies (comment_and_reply_count) as
// CommentsHandler holds them, the answer its asker accepted (answers/{id}/actions/accept: it becomes the accepted
// answer and the question resolved) and the student's favourites. A question that is not resolved is unresolved
// (待解答) until it has an answer, then waiting (待采纳).
// The student's answers (my_answers) are those that the student gave among all questions, newest first, as status,
// course and word ask. A favoured answer is kept with a new id (ids of answers' favourites start with "faq", so that
// removing one, DELETE v1/favorites/faq..., comes here) and listed, newest first, before the favourites of
// data/fqa.json, until the student removes it; removing one of the data's removes it for the student. The list
// (favorites/faq_answers) gives each favourite its question's course and holds those of the course and the tag
// (favorite_type) sent whose question's title or content holds the keyword.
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
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class FaqQuestionsHandler implements StandInServer.Handler {
    static final String FAQ = "/portal.example/faq/v1/faqcenter/";
    static final String FAVORITES = "/portal.example/api/v1/favorites/";
    /** the favourites of answers have ids that start so, to tell them from the other favourites' */
    static final String FAVORITE_ID = "faq";
    /** what parts a text into Latin and number tokens (y=x^2-4x+3) */
    private static final String NOT_TOKEN = "[^\\w=+\\-^]+";

    private final JsonObject data;
    private final AtomicInteger nextId = new AtomicInteger(2001);
    private final List<JsonObject> posted = new CopyOnWriteArrayList<>();
    /** the answers that students posted, each with its question_id and answer_user */
    private final List<JsonObject> answers = new CopyOnWriteArrayList<>();
    /** the favourites that students added, each with the student's user_id */
    private final List<JsonObject> favorites = new CopyOnWriteArrayList<>();
    /** "student answer" for each like */
    private final Set<String> likes = ConcurrentHashMap.newKeySet();
    /** question -> the answer its asker accepted */
    private final Map<String, String> accepted = new ConcurrentHashMap<>();
    /** "student favourite" for each favourite of the data that the student removed */
    private final Set<String> removed = ConcurrentHashMap.newKeySet();

    FaqQuestionsHandler() {
        try (InputStream in = FaqQuestionsHandler.class.getResourceAsStream("data/fqa.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void register() {
        FaqQuestionsHandler handler = new FaqQuestionsHandler();
        StandInServer.handle(FAQ + "questions", handler);
        StandInServer.handle(FAQ + "students/questions", handler);
        StandInServer.handle(FAQ + "my_questions", handler);
        StandInServer.handle(FAQ + "my_answers", handler);
        StandInServer.handle(FAQ + "same/question", handler);
        StandInServer.handle(FAQ + "answers/", handler);
        StandInServer.handle(FAVORITES + "FAQ_ANSWER/", handler);
        StandInServer.handle(FAVORITES + "faq", handler);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        JsonObject student = CaSignInHandler.caller(call);
        String studentId = student == null ? "" : student.get("user_id").getAsString();
        String[] parts = call.path.substring(call.path.startsWith(FAQ) ? FAQ.length() : FAVORITES.length()).split("/");
        if ("POST".equals(call.method) && call.path.equals(FAQ + "questions")) {
            JsonObject question = photos(JsonParser.parseString(call.bodyText()).getAsJsonObject());
            question.addProperty("question_id", "q" + nextId.getAndIncrement());
            question.addProperty("ask_user_id", studentId);
            question.addProperty("ask_user_name", student == null ? "" : student.get("nick_name").getAsString());
            question.addProperty("status", "unresolved");
            question.addProperty("create_date", now());
            question.addProperty("answer_count", 0);
            question.addProperty("is_high_quality", 0);
            question.addProperty("question_type", "new_answer");
            posted.add(0, question);
            return StandInServer.Reply.json(200, "{\"question_id\":\"" + question.get("question_id").getAsString() + "\"}");
        }
        if ("POST".equals(call.method) && parts.length == 3 && "answer_tag".equals(parts[2]) && question(parts[1], studentId) != null) {
            JsonObject answer = photos(JsonParser.parseString(call.bodyText()).getAsJsonObject());
            answer.add("content", answer.remove("commend_content"));
            answer.addProperty("answer_id", "a" + nextId.getAndIncrement());
            answer.addProperty("question_id", parts[1]);
            answer.addProperty("answer_user", studentId);
            answer.addProperty("answer_user_name", student == null ? "" : student.get("nick_name").getAsString());
            answer.addProperty("role", "STUDENT");
            answer.addProperty("create_date", now());
            answer.addProperty("is_accepted", 0);
            answer.addProperty("support_count", 0);
            answers.add(answer);
            return StandInServer.Reply.json(200, answer.toString());
        }
        if ("POST".equals(call.method) && call.path.equals(FAQ + "same/question")) {
            return sameQuestions(JsonParser.parseString(call.bodyText()).getAsJsonObject(), studentId);
        }
        if ("GET".equals(call.method) && call.path.equals(FAQ + "students/questions")) {
            return list(questions(call, studentId, null));
        }
        if ("GET".equals(call.method) && call.path.equals(FAQ + "my_questions")) {
            return list(questions(call, studentId, studentId));
        }
        if ("GET".equals(call.method) && call.path.equals(FAQ + "my_answers")) {
            JsonArray mine = new JsonArray();
            for (JsonObject question : allQuestions(studentId)) {
                for (JsonObject answer : answersOf(question)) {
                    for (String field : new String[]{"title", "course", "status", "ask_user_id"}) {
                        answer.add(field, question.get(field));
                    }
                    answer.addProperty("answer_num", answersOf(question).size());
                    if (answer.get("answer_user").getAsString().equals(studentId) && StandInServer.holdsWord(answer, call.param("word"), "title", "content")) {
                        mine.add(answer);
                    }
                }
            }
            JsonArray items = StandInServer.narrow(mine, call, "status", "status", "course", "course");
            items.asList().sort(Comparator.comparing((JsonElement item) -> item.getAsJsonObject().get("create_date").getAsString()).reversed());
            return list(items);
        }
        if ("GET".equals(call.method) && parts.length == 2 && "questions".equals(parts[0]) && question(parts[1], studentId) != null) {
            return StandInServer.Reply.json(200, question(parts[1], studentId).toString());
        }
        if ("POST".equals(call.method) && parts.length == 4 && "answers".equals(parts[0]) && "vote".equals(parts[3])) {
            if ("1".equals(call.param("type"))) {
                likes.add(studentId + " " + parts[1]);
            } else {
                likes.remove(studentId + " " + parts[1]);
            }
            return StandInServer.Reply.json(200, "{}");
        }
        if ("POST".equals(call.method) && parts.length == 4 && "answers".equals(parts[0]) && "accept".equals(parts[3]) && questionOf(parts[1], studentId) != null
                && questionOf(parts[1], studentId).get("ask_user_id").getAsString().equals(studentId)) {
            accepted.put(questionOf(parts[1], studentId).get("question_id").getAsString(), parts[1]);
            return StandInServer.Reply.json(200, "{}");
        }
        if ("POST".equals(call.method) && parts.length == 2 && "FAQ_ANSWER".equals(parts[0]) && questionOf(parts[1], studentId) != null) {
            JsonObject favorite = new JsonObject();
            favorite.addProperty("favorite_id", FAVORITE_ID + nextId.getAndIncrement());
            favorite.addProperty("answer_id", parts[1]);
            favorite.add("question_id", questionOf(parts[1], studentId).get("question_id"));
            favorite.addProperty("experience", "");
            favorite.add("experience_pic", new JsonArray());
            favorite.addProperty("user_id", studentId);
            favorites.add(0, favorite);
            return StandInServer.Reply.json(200, "{\"text\":\"" + favorite.get("favorite_id").getAsString() + "\"}");
        }
        if ("GET".equals(call.method) && call.path.equals(FAVORITES + "faq_answers")) {
            JsonArray items = new JsonArray();
            for (JsonElement favorite : favoritesOf(studentId)) {
                JsonObject item = favorite.getAsJsonObject().deepCopy();
                JsonObject question = question(item.get("question_id").getAsString(), studentId);
                item.add("course", question.get("course"));
                if (StandInServer.holdsWord(question, call.param("keyword"), "title", "content")) {
                    items.add(item);
                }
            }
            return list(StandInServer.narrow(items, call, "course", "course", "favorite_type", "favorite_type"));
        }
        if ("DELETE".equals(call.method) && call.path.startsWith(FAVORITES)) {
            for (JsonElement favorite : favoritesOf(studentId)) {
                if (favorite.getAsJsonObject().get("favorite_id").getAsString().equals(parts[0])) {
                    favorites.remove(favorite.getAsJsonObject());
                    removed.add(studentId + " " + parts[0]);
                    return StandInServer.Reply.json(200, "{}");
                }
            }
        }
        return null;
    }

    /**
     * The posted questions and the data's (questions/{id}; the asker's own, for my_questions), each as the student sees
     * it, that match the call's filters.
     */
    private JsonArray questions(StandInServer.Call call, String studentId, String asker) {
        JsonArray items = new JsonArray();
        for (JsonObject question : allQuestions(studentId)) {
            if ((asker == null || question.get("ask_user_id").getAsString().equals(asker))
                    && StandInServer.holdsWord(question, call.param("word"), "title", "content")
                    && (!"1".equals(call.param("highQuality")) || question.get("is_high_quality").getAsInt() == 1)) {
                items.add(question);
            }
        }
        return StandInServer.narrow(items, call, "status", "status", "course", "course", "question_type", "question_type");
    }

    /**
     * The questions of the course asked, as the student sees them, that agree with the asked title and content, under the
     * data's log id of the look-up.
     */
    private StandInServer.Reply sameQuestions(JsonObject asked, String studentId) {
        String text = asked.get("title").getAsString() + " " + asked.get("content").getAsString();
        JsonObject reply = data.getAsJsonObject("POST " + FAQ + "same/question").deepCopy();
        JsonArray questions = new JsonArray();
        for (JsonObject question : allQuestions(studentId)) {
            if (question.get("course").equals(asked.get("course")) && agrees(question, text)) {
                questions.add(question);
            }
        }
        reply.add("questions", questions);
        reply.addProperty("same_exist", questions.asList().stream().anyMatch(question -> question.getAsJsonObject().get("title").equals(asked.get("title"))));
        return StandInServer.Reply.json(200, reply.toString());
    }

    /**
     * Whether the question's title or content shares a word with the text: a run of three Chinese characters, or a whole
     * Latin or number token of two characters or more.
     */
    private static boolean agrees(JsonObject question, String text) {
        String held = question.get("title").getAsString() + " " + question.get("content").getAsString();
        for (int i = 0; i + 3 <= text.length(); i++) {
            if (text.substring(i, i + 3).matches("\\p{IsHan}{3}") && held.contains(text.substring(i, i + 3))) {
                return true;
            }
        }
        List<String> tokens = Arrays.asList(held.split(NOT_TOKEN));
        for (String token : text.split(NOT_TOKEN)) {
            if (token.length() > 1 && tokens.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /** Every question, the posted ones and then the data's, as the student sees it. */
    private List<JsonObject> allQuestions(String studentId) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject question : posted) {
            all.add(question(question.get("question_id").getAsString(), studentId));
        }
        for (String key : data.keySet()) {
            if (key.startsWith("GET " + FAQ + "questions/")) {
                all.add(question(key.substring(("GET " + FAQ + "questions/").length()), studentId));
            }
        }
        return all;
    }

    /** The question that holds this answer, as the student sees it, or null. */
    private JsonObject questionOf(String answerId, String studentId) {
        for (JsonObject question : allQuestions(studentId)) {
            for (JsonObject answer : answersOf(question)) {
                if (answer.get("answer_id").getAsString().equals(answerId)) {
                    return question;
                }
            }
        }
        return null;
    }

    /**
     * A copy of the question of this id, the data's or a posted one, with the answers that students posted to it, their
     * likes and comments, the student's favourites on its answers, the answer its asker accepted and the status and
     * counts that follow; null if there is none.
     */
    private JsonObject question(String id, String studentId) {
        JsonElement stored = data.get("GET " + FAQ + "questions/" + id);
        JsonObject question = stored == null ? null : stored.getAsJsonObject().deepCopy();
        for (JsonObject one : posted) {
            question = one.get("question_id").getAsString().equals(id) ? one.deepCopy() : question;
        }
        if (question == null) {
            return null;
        }
        JsonArray list = question.has("answers") ? question.getAsJsonArray("answers") : new JsonArray();
        question.add("answers", list);
        for (JsonObject answer : answers) {
            if (answer.get("question_id").getAsString().equals(id)) {
                list.add(answer.deepCopy());
            }
        }
        for (JsonObject answer : answersOf(question)) {
            String answerId = answer.get("answer_id").getAsString();
            answer.addProperty("support_count", answer.get("support_count").getAsInt() + likes.stream().filter(like -> like.endsWith(" " + answerId)).count());
            answer.addProperty("is_supported", likes.contains(studentId + " " + answerId) ? 1 : 0);
            answer.addProperty("comment_count", CommentsHandler.STORE.count("faq-answer", answerId, false));
            answer.addProperty("comment_and_reply_count", CommentsHandler.STORE.count("faq-answer", answerId, true));
            for (JsonElement favorite : favoritesOf(studentId)) {
                if (answerId.equals(favorite.getAsJsonObject().get("answer_id").getAsString())) {
                    answer.addProperty("is_collection", true);
                    answer.add("favorite_id", favorite.getAsJsonObject().get("favorite_id"));
                }
            }
            if (answerId.equals(accepted.get(id))) {
                list.remove(answer);
                answer.addProperty("is_accepted", 1);
                question.add("accepted_answer", answer);
                question.addProperty("status", "resolved");
            }
        }
        if (!"resolved".equals(question.get("status").getAsString())) {
            question.addProperty("status", answersOf(question).isEmpty() ? "unresolved" : "waiting");
        }
        question.addProperty("answer_count", answersOf(question).size());
        question.addProperty("answerer_count", answersOf(question).stream().map(answer -> answer.get("answer_user")).distinct().count());
        return question;
    }

    /** The question's accepted answer, if it has one, and its other answers. */
    private static List<JsonObject> answersOf(JsonObject question) {
        List<JsonObject> all = new ArrayList<>();
        if (question.has("accepted_answer")) {
            all.add(question.getAsJsonObject("accepted_answer"));
        }
        for (JsonElement answer : question.getAsJsonArray("answers")) {
            all.add(answer.getAsJsonObject());
        }
        return all;
    }

    /** The student's favourites of answers: those added, newest first, then the data's that the student kept. */
    private JsonArray favoritesOf(String studentId) {
        JsonArray items = new JsonArray();
        for (JsonObject favorite : favorites) {
            if (favorite.get("user_id").getAsString().equals(studentId)) {
                items.add(favorite);
            }
        }
        for (JsonElement favorite : data.getAsJsonObject("GET " + FAVORITES + "faq_answers").getAsJsonArray("items")) {
            if (!removed.contains(studentId + " " + favorite.getAsJsonObject().get("favorite_id").getAsString())) {
                items.add(favorite);
            }
        }
        return items;
    }

    /** The question or answer with each photo it was sent at the address that its upload ticket gave. */
    private static JsonObject photos(JsonObject sent) {
        for (JsonElement element : sent.get("attachments") instanceof JsonArray ? sent.getAsJsonArray("attachments") : new JsonArray()) {
            JsonObject photo = element.getAsJsonObject();
            photo.addProperty("id", photo.getAsJsonObject("upload_info").get("dentry_id").getAsString());
            photo.addProperty("url", photo.getAsJsonObject("upload_session").get("access_url").getAsString());
        }
        return sent;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static StandInServer.Reply list(JsonArray items) {
        JsonObject reply = new JsonObject();
        reply.addProperty("total", items.size());
        reply.add("items", items);
        return StandInServer.Reply.json(200, reply.toString());
    }
}
