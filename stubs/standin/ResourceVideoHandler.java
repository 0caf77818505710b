// Stand-in for the resource server's video addresses (v1/resources/actions/get_video_url): the video asked for
// (video_id, a resource's asset id) is answered with its own address, ${goots.server}/cdn.portal.example/video/ID.mp4.
package standin;

final class ResourceVideoHandler implements StandInServer.Handler {
    static final String PATH = "/portal.example/resource/v1/resources/actions/get_video_url";

    static void register() {
        StandInServer.handle(PATH, new ResourceVideoHandler());
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        String id = call.query.getOrDefault("video_id", "");
        return StandInServer.Reply.json(200, id.isEmpty() ? "[]"
                : "[{\"type\":2,\"urls\":[\"${" + StandInServer.SETTING + "}/cdn.portal.example/video/" + id + ".mp4\"]}]");
    }
}
