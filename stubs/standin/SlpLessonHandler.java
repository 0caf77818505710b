// Stand-in for the lesson server's lesson detail (lesson/slplesson, a form with lesson_id): answers the lesson of
// that id from the student's ongoing and closed lesson lists in stubs/standin/data/media.json; an ongoing lesson is
// running at the time of the call (started a quarter of an hour ago, ends in half an hour).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class SlpLessonHandler implements StandInServer.Handler {
    static final String PATH = "/api.portal.example/lesson/slplesson";
    private static final String LISTS = "POST /api.portal.example/lesson/";
    private final JsonObject data;

    SlpLessonHandler() {
        try (InputStream in = SlpLessonHandler.class.getResourceAsStream("data/media.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void register() {
        StandInServer.handle(PATH, new SlpLessonHandler());
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        String id = null;
        for (String pair : call.bodyText().split("&")) {
            if (pair.startsWith("lesson_id=")) {
                id = URLDecoder.decode(pair.substring("lesson_id=".length()), StandardCharsets.UTF_8);
            }
        }
        JsonObject lesson = find("ongoing_lesson_list", id);
        if (lesson != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long now = System.currentTimeMillis();
            lesson.addProperty("start_time", format.format(new Date(now - 15 * 60_000L)));
            lesson.addProperty("end_time", format.format(new Date(now + 30 * 60_000L)));
        } else {
            lesson = find("closed_lesson_list", id);
        }
        if (lesson == null) {
            return StandInServer.Reply.json(200, "{\"code\":1,\"error_msg\":\"no lesson " + id + "\"}");
        }
        JsonObject reply = new JsonObject();
        reply.add("lessons", lesson);
        return StandInServer.Reply.json(200, reply.toString());
    }

    /** A copy of the lesson of this id in the named list, or null. */
    private JsonObject find(String list, String id) {
        for (JsonElement item : data.getAsJsonObject(LISTS + list).getAsJsonArray("lesson_list")) {
            if (item.getAsJsonObject().get("lesson_id").getAsString().equals(id)) {
                return item.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }
}
