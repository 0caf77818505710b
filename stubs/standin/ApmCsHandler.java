// Stand-in for the APM collection server's CS token service and the content service's upload endpoint that the
// token names (nd.apm GetCSTokenDao / CSTokenUploadDao). The token names this server as the upload host, and an
// upload answers the dentry of the stored part.
package standin;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ApmCsHandler {

    static final String TOKEN_PATH = "/qc-report-collection.example/v1/cs/token";
    static final String UPLOAD_PREFIX = "/cs-apm.example/v0.1/upload";

    private static final Pattern FIELD = Pattern.compile("name=\"(\\w+)\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r\\n]*)");

    private ApmCsHandler() {
    }

    static StandInServer.Reply token(StandInServer.Call call) {
        if (!"GET".equals(call.method)) {
            return null;
        }
        String path = call.query.get("path");
        return StandInServer.Reply.json(200, "{\"success\":true,\"error_code\":0,\"message\":\"\",\"data\":{"
                + "\"host\":\"" + System.getProperty(StandInServer.SETTING) + "/cs-apm.example\","
                + "\"path\":\"" + (path == null ? "/apm" : path) + "\","
                + "\"token\":\"" + UUID.randomUUID() + "\",\"policy\":\"p1\",\"date_time\":\"" + System.currentTimeMillis() + "\"}}");
    }

    static StandInServer.Reply upload(StandInServer.Call call) {
        if (!"POST".equals(call.method) || call.query.get("token") == null) {
            return StandInServer.Reply.json(403, "{\"code\":\"CS/TOKEN_REQUIRED\",\"message\":\"token required\"}");
        }
        String name = "";
        String path = "";
        Matcher m = FIELD.matcher(call.bodyText());
        while (m.find()) {
            if ("name".equals(m.group(1))) {
                name = m.group(2);
            } else if ("path".equals(m.group(1))) {
                path = m.group(2);
            }
        }
        return StandInServer.Reply.json(200, "{\"dentry_id\":\"" + UUID.randomUUID() + "\",\"name\":\"" + name
                + "\",\"path\":\"" + path + "/" + name + "\",\"create_at\":" + System.currentTimeMillis() + "}");
    }
}
