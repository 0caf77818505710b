// Stand-in for the app server's specials (v1/master/special): the specials of stubs/standin/data/media.json that
// match every filter sent (id; progress: 0 未开课, 1 进行中, 2 已完成; course and grade codes), from the offset sent and
// at most the limit sent, with total the count found.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class SpecialsHandler {
    static final String PATH = "/portal.example/api/v1/master/special";

    private SpecialsHandler() {
    }

    static void register() {
        StandInServer.handle(PATH, SpecialsHandler::specials);
    }

    private static StandInServer.Reply specials(StandInServer.Call call) {
        if (!"GET".equals(call.method) || !PATH.equals(call.path)) {
            return null;
        }
        JsonObject list = StandInServer.data("GET " + PATH).getAsJsonObject();
        JsonArray found = StandInServer.narrow(list.getAsJsonArray("items"), call,
                "id", "id", "progress", "progress", "course", "course", "grade", "grade");
        int offset = call.param("offset") == null ? 0 : Integer.parseInt(call.param("offset"));
        int limit = call.param("limit") == null ? found.size() : Integer.parseInt(call.param("limit"));
        JsonArray page = new JsonArray();
        found.asList().subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())).forEach(page::add);
        list.addProperty("total", found.size());
        list.add("items", page);
        return StandInServer.Reply.json(200, list.toString());
    }
}
