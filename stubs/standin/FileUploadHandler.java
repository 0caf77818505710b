// Stand-in for the upload tickets of the lesson server (file/upload) and of the app server (the COS signature for the
// Q&A photos): each file that the app is about to put in the cloud bucket gets its own id and a key made of the usage
// sent, that id and the file's name; the answer's url is the address where the bucket's stand-in (the COS upload
// task's PUT, kept by StandInServer) then serves the file.
package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class FileUploadHandler implements StandInServer.Handler {
    static final String PATH = "/api.portal.example/file/upload";
    static final String SIGNATURE = "/portal.example/api/v1/cos/action/tencent/signature/info";
    private static final String BUCKET = "goots-1250000000";
    private final AtomicInteger uploads = new AtomicInteger();

    static void register() {
        FileUploadHandler handler = new FileUploadHandler();
        StandInServer.handle(PATH, handler);
        StandInServer.handle(SIGNATURE, handler);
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
        if (call.path.equals(SIGNATURE)) {
            reply.addProperty("region", "ap-beijing");
            reply.addProperty("tmp_secret_id", "standin-id");
            reply.addProperty("tmp_secret_key", "standin-key");
        }
        return StandInServer.Reply.json(200, reply.toString());
    }
}
