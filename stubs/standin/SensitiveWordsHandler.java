// Stand-in for the content-censor service (v1/censor/word/check): finds the words of its list that a text holds
// and answers whether the text passes, with the words found.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class SensitiveWordsHandler implements StandInServer.Handler {
    static final String PATH = "/portal.example/api/v1/censor/word/check";
    private static final String[] WORDS = {"作弊", "赌博", "暴力", "色情"};

    static void register() {
        StandInServer.handle(PATH, new SensitiveWordsHandler());
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        String text = "";
        if (call.body.length > 0) {
            JsonObject body = JsonParser.parseString(call.bodyText()).getAsJsonObject();
            if (body.has("content")) {
                text = body.get("content").getAsString();
            }
        }
        JsonArray found = new JsonArray();
        StringBuilder shown = new StringBuilder();
        for (String word : WORDS) {
            if (text.contains(word)) {
                found.add(word);
                shown.append(shown.length() == 0 ? "" : ",").append(word);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("pass", found.size() == 0);
        reply.addProperty("show_words", shown.toString());
        reply.add("words", found);
        return StandInServer.Reply.json(200, reply.toString());
    }
}
