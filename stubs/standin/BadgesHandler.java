// Stand-in for the app server's list of the badges that the student obtained (v1/badge/user_badge_list): those of
// stubs/standin/data/coach.json of the school year (year_code) and semester sent.
package standin;

final class BadgesHandler {
    static final String PATH = "/portal.example/api/v1/badge/user_badge_list";

    private BadgesHandler() {
    }

    static void register() {
        StandInServer.handle(PATH, call -> StandInServer.Reply.json(200, StandInServer.narrow(
                StandInServer.data("GET " + PATH).getAsJsonArray(), call, "year_code", "year_code", "semester", "semester").toString()));
    }
}
