// Stand-in for the app server's favourite micro-courses (v1/favorites/RESOURCE/{id},
// v1/favorites/RESOURCE/actions/query_status and DELETE v1/favorites/{favorite_id}): a micro-course that the student
// of the call's token marks is kept for that student as the favourite RESOURCE-{id}; its status (favorite_id, the
// micro-course's id) answers whether the student keeps it, with that favourite's id; deleting the favourite drops it.
package standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ResourceFavoritesHandler implements StandInServer.Handler {
    static final String PATH = "/portal.example/api/v1/favorites/RESOURCE";
    /** student id + " " + favourite id */
    private final Set<String> kept = ConcurrentHashMap.newKeySet();

    static void register() {
        StandInServer.handle(PATH, new ResourceFavoritesHandler());
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        String student = CaSignInHandler.caller(call) == null ? "" : CaSignInHandler.caller(call).get("user_id").getAsString();
        String rest = call.path.substring(PATH.length());
        if ("GET".equals(call.method) && rest.equals("/actions/query_status")) {
            return state(student, "RESOURCE-" + call.param("favorite_id"));
        }
        if ("POST".equals(call.method) && rest.matches("/[^/]+")) {
            kept.add(student + " RESOURCE-" + rest.substring(1));
            return state(student, "RESOURCE-" + rest.substring(1));
        }
        if ("DELETE".equals(call.method) && rest.matches("-[^/]+")) {
            return StandInServer.Reply.json(kept.remove(student + " RESOURCE" + rest) ? 200 : 404, "{}");
        }
        return null;
    }

    private StandInServer.Reply state(String student, String favorite) {
        boolean is = kept.contains(student + " " + favorite);
        return StandInServer.Reply.json(200, "{\"favorite_id\":\"" + (is ? favorite : "") + "\",\"is_favorite\":" + is + "}");
    }
}
