// Stand-in for the app server's code lists (v1/commonapi/get_codes?code_type=...): answers the list of the asked
// type from stubs/standin/data/code-lists.json, each code carrying its type; an unknown type gets an empty list.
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

final class CodeListHandler implements StandInServer.Handler {
    static final String PATH = "/portal.example/api/v1/commonapi/get_codes";
    private final JsonObject lists;

    CodeListHandler() {
        try (InputStream in = CodeListHandler.class.getResourceAsStream("data/code-lists.json")) {
            lists = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void register() {
        StandInServer.handle(PATH, new CodeListHandler());
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        String type = call.query.getOrDefault("code_type", "");
        JsonArray reply = new JsonArray();
        if (lists.has(type)) {
            for (JsonElement element : lists.getAsJsonArray(type)) {
                JsonObject code = element.getAsJsonObject().deepCopy();
                code.addProperty("type", type);
                reply.add(code);
            }
        }
        return StandInServer.Reply.json(200, reply.toString());
    }
}
