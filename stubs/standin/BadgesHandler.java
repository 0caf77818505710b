// Stand-in for the app server's badges that the student obtained (v1/badge/user_badge_list, and user_badge_detail of
// the type sent): those of stubs/standin/data/coach.json's user_badge_list whose user_id is the student's of the call's
// token, of the school year (year_code) and semester sent; and the levels of the badge type sent (v1/badge/level).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class BadgesHandler {
    static final String PATH = "/portal.example/api/v1/badge/user_badge_list";
    static final String DETAIL = "/portal.example/api/v1/badge/user_badge_detail";
    static final String LEVEL = "/portal.example/api/v1/badge/level";

    private BadgesHandler() {
    }

    static void register() {
        StandInServer.handle(PATH, BadgesHandler::badges);
        StandInServer.handle(DETAIL, BadgesHandler::badges);
        StandInServer.handle(LEVEL, call -> StandInServer.Reply.json(200,
                StandInServer.narrow(StandInServer.data("GET " + LEVEL).getAsJsonArray(), call, "type", "type").toString()));
    }

    private static StandInServer.Reply badges(StandInServer.Call call) {
        JsonObject student = CaSignInHandler.caller(call);
        JsonArray own = CoachingHandler.own(StandInServer.data("GET " + PATH).getAsJsonArray(), "user_id",
                student == null ? "" : student.get("user_id").getAsString());
        return StandInServer.Reply.json(200, StandInServer.narrow(own, call,
                "year_code", "year_code", "semester", "semester", "type", "badge_type").toString());
    }
}
