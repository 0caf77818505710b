// Stand-in for the app server's comments and replies (v1/comment/...), one for every object that is discussed (module
// and target_id: "resource" a micro-course, "discussion" a serial lesson's discussion, "faq-answer" an answer). A
// comment that the student of the call's token creates is kept with a new id, that student's id and name, and listed
// by comment/list for its object, newest first, before the object's own comments of data/fqa.json; a reply
// (comment/reply/create) is kept under its comment (its commentId; a comment has none), listed by comment/reply/list
// and counted in its comment's replyCount. Both lists answer the page that offset and limit ask for, with the whole
// total. comment/delete and comment/reply/delete remove the student's own comment (with its replies) or reply.
// FaqQuestionsHandler asks the one store (STORE) for an answer's numbers of comments and of comments and replies.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class CommentsHandler implements StandInServer.Handler {
    static final String PATH = "/portal.example/api/v1/comment/";
    /** the one store of comments and replies, which FaqQuestionsHandler asks for an answer's count */
    static final CommentsHandler STORE = new CommentsHandler();
    /** the comments and replies posted, newest first */
    private final List<JsonObject> posted = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(9000);

    static void register() {
        StandInServer.handle(PATH, STORE);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        JsonObject student = CaSignInHandler.caller(call);
        String studentId = student == null ? "" : student.get("user_id").getAsString();
        boolean reply = call.path.startsWith(PATH + "reply/");
        String action = call.path.substring(PATH.length() + (reply ? "reply/".length() : 0));
        if ("POST".equals(call.method) && action.equals("create")) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", ids.incrementAndGet());
            for (String field : reply ? new String[0] : new String[]{"module", "target_id"}) {
                comment.addProperty(field, call.param(field));
            }
            if (reply) {
                comment.addProperty("commentId", call.param("comment_id"));
            }
            comment.addProperty("userId", studentId);
            comment.addProperty("userName", student == null ? "" : student.get("nick_name").getAsString());
            comment.addProperty("role", "STUDENT");
            comment.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            comment.addProperty("content", call.param("content"));
            for (JsonElement target : reply ? StandInServer.narrow(known(), call, "target_reply_id", "id") : new JsonArray()) {
                comment.add("targetUserId", target.getAsJsonObject().get("userId"));
                comment.add("targetUserName", target.getAsJsonObject().get("userName"));
                comment.add("targetUserRole", target.getAsJsonObject().get("role"));
            }
            posted.add(0, comment);
            return StandInServer.Reply.json(200, counted(comment).toString());
        }
        if ("POST".equals(call.method) && action.equals("delete")) {
            boolean removed = posted.removeIf(item -> item.get("userId").getAsString().equals(studentId)
                    && item.get("id").getAsString().equals(call.param("id")) && item.has("commentId") == reply);
            posted.removeIf(item -> removed && !reply && repliesTo(item, call.param("id")));
            return StandInServer.Reply.json(removed ? 200 : 404, "{}");
        }
        if (!"GET".equals(call.method) || !action.equals("list")) {
            return null;
        }
        JsonArray items = new JsonArray();
        for (JsonElement item : reply ? StandInServer.narrow(known(), call, "comment_id", "commentId")
                : StandInServer.narrow(known(), call, "module", "module", "target_id", "target_id")) {
            items.add(counted(item.getAsJsonObject()));
        }
        int offset = call.param("offset") == null ? 0 : Integer.parseInt(call.param("offset"));
        int limit = call.param("limit") == null ? items.size() : Integer.parseInt(call.param("limit"));
        JsonArray page = new JsonArray();
        items.asList().subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size())).forEach(page::add);
        JsonObject list = new JsonObject();
        list.addProperty("total", items.size());
        list.add("items", page);
        return StandInServer.Reply.json(200, list.toString());
    }

    /** The comments and replies posted, newest first, then those of data/fqa.json. */
    private JsonArray known() {
        JsonArray all = new JsonArray();
        posted.forEach(all::add);
        for (String list : new String[]{"list", "reply/list"}) {
            StandInServer.data("GET " + PATH + list).getAsJsonObject().getAsJsonArray("items").forEach(all::add);
        }
        return all;
    }

    /** The comment with the number of its replies and an empty list of them (comment/reply/list gives them). */
    private JsonObject counted(JsonObject comment) {
        JsonObject copy = comment.deepCopy();
        copy.addProperty("replyCount", known().asList().stream().filter(item -> repliesTo(item.getAsJsonObject(), comment.get("id").getAsString())).count());
        copy.add("replyList", new JsonArray());
        return copy;
    }

    /** Whether the item is a reply under the comment of this id. */
    private static boolean repliesTo(JsonObject item, String commentId) {
        return item.has("commentId") && item.get("commentId").getAsString().equals(commentId);
    }

    /** The number of an object's comments, with their replies if asked (an answer's comment_count, comment_and_reply_count). */
    int count(String module, String targetId, boolean withReplies) {
        int count = 0;
        for (JsonElement item : known()) {
            if (new JsonPrimitive(module).equals(item.getAsJsonObject().get("module"))
                    && new JsonPrimitive(targetId).equals(item.getAsJsonObject().get("target_id"))) {
                count += 1 + (withReplies ? counted(item.getAsJsonObject()).get("replyCount").getAsInt() : 0);
            }
        }
        return count;
    }
}
