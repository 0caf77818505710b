// Stand-in for the app server's textbook options (v1/teaching/material/options): the textbooks (material) of
// stubs/standin/data/fqa.json that match every filter sent (period, subject, gradeId, publisherId, semesterId), with
// the grades, publishers and semesters that those textbooks have; none where no textbook matches.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class TextbookOptionsHandler {
    static final String PATH = "/portal.example/api/v1/teaching/material/options";
    /** Each list of options and the textbook's field that names one of them. */
    private static final String[][] OPTIONS = {{"grade", "gradeId"}, {"publish", "publisherId"}, {"semester", "semesterId"}};

    private TextbookOptionsHandler() {
    }

    static void register() {
        StandInServer.handle(PATH, TextbookOptionsHandler::options);
    }

    private static StandInServer.Reply options(StandInServer.Call call) {
        JsonObject reply = StandInServer.data("GET " + PATH).getAsJsonObject();
        JsonArray textbooks = StandInServer.narrow(reply.getAsJsonArray("material"), call, "period", "period", "subject", "subject",
                "gradeId", "gradeId", "publisherId", "publisherId", "semesterId", "semesterId");
        for (String[] list : OPTIONS) {
            JsonArray kept = new JsonArray();
            for (JsonElement option : reply.getAsJsonArray(list[0])) {
                if (textbooks.asList().stream().anyMatch(textbook -> textbook.getAsJsonObject().get(list[1]).equals(option.getAsJsonObject().get("id")))) {
                    kept.add(option);
                }
            }
            reply.add(list[0], kept);
        }
        reply.add("material", textbooks);
        return StandInServer.Reply.json(200, reply.toString());
    }
}
