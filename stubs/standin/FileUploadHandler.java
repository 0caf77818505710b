// Stand-in for the lesson server's upload tickets (file/upload): each file that the app is about to put in the cloud
// bucket gets its own id and a key made of the usage sent, that id and the file's name; the answer's url is the
// address where the bucket's stand-in (the COS upload task's PUT, kept by StandInServer) then serves the file.
package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class FileUploadHandler implements StandInServer.Handler {
    static final String PATH = "/api.portal.example/file/upload";
    private static final String BUCKET = "goots-1250000000";
    private final AtomicInteger uploads = new AtomicInteger();

    static void register() {
        StandInServer.handle(PATH, new FileUploadHandler());
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) {
        if (!"POST".equals(call.method)) {
            return null;
        }
        Map<String, String> fields = CaSignInHandler.form(call);
        String id = "f" + (3001 + uploads.getAndIncrement());
        String key = fields.getOrDefault("usage", "upload") + "/" + id + "/" + fields.getOrDefault("file", "file");
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("bucket", BUCKET);
        reply.addProperty("key", key);
        reply.addProperty("url", "${" + StandInServer.SETTING + "}/" + BUCKET + ".cos.ap-beijing.myqcloud.com/" + key);
        return StandInServer.Reply.json(200, reply.toString());
    }
}
