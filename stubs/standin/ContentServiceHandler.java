// Stand-in for the content service (CS) that the SDK's content client talks to: service configuration, quick
// upload by MD5, chunked form upload, S3-style direct upload (token, object PUT, multipart, valid), file items
// (dentries) by id or path, and downloads. Files are kept in memory, keyed by dentry id and by path. Its static files
// (v0.1/static/PATH) are the posters that the specials of the day (v1/master/special/todayList) name as "CS:PATH", each
// the file of its name in stubs/standin/data.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class ContentServiceHandler implements StandInServer.Handler {
    /** The CS hosts the handler answers for (API and CDN download host). */
    static final String[] HOSTS = {"cs.101.com", "cdncs.101.com"};
    /** Services whose configuration asks for direct (S3-style) upload. */
    static final String DIRECT_SERVICE_PREFIX = "s3";

    private static final class Entry {
        final String dentryId = UUID.randomUUID().toString();
        final String inodeId = UUID.randomUUID().toString();
        final long createAt = System.currentTimeMillis();
        long updateAt = createAt;
        String path;
        String name;
        int scope;
        byte[] bytes;
        String md5;
    }

    private final Map<String, Entry> byId = new ConcurrentHashMap<>();
    private final Map<String, Entry> byPath = new ConcurrentHashMap<>();
    private final Map<String, ByteArrayOutputStream> chunks = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> multiparts = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> pendingTokens = new ConcurrentHashMap<>();
    /** static path -> the data file served there */
    private final Map<String, String> statics = new ConcurrentHashMap<>();

    static void register() {
        ContentServiceHandler handler = new ContentServiceHandler();
        for (JsonElement special : StandInServer.data("GET /portal.example/api/v1/master/special/todayList").getAsJsonArray()) {
            String poster = special.getAsJsonObject().get("app_poster_pic").getAsString();
            handler.statics.put(poster.replaceFirst("^.*?CS:", ""), poster.substring(poster.lastIndexOf('/') + 1));
        }
        for (String host : HOSTS) {
            StandInServer.handle("/" + host + "/", handler);
        }
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) throws IOException {
        String path = call.path.substring(call.path.indexOf('/', 1) + 1);
        if (path.startsWith("s3/")) {
            return s3(call, path.substring(3));
        }
        if (!path.startsWith("v0.1/")) {
            return null;
        }
        path = path.substring(5);
        if (path.startsWith("static/")) {
            String file = statics.get(path.substring("static/".length()));
            return file == null ? null : StandInServer.dataFile(call, file);
        }
        if (path.equals("hosts")) {
            String hosts = "{\"api\":[\"" + HOSTS[0] + "\"],\"upload\":[\"" + HOSTS[0] + "\"],\"download\":"
                    + "{\"public\":[\"" + HOSTS[1] + "\"],\"private\":[\"" + HOSTS[1] + "\"]},"
                    + "\"protection_api\":[],\"protection_download\":[]}";
            long now = System.currentTimeMillis();
            return StandInServer.Reply.json(200, "{\"ip\":\"127.0.0.1\",\"host_key\":\"stand-in\",\"update_at\":" + now
                    + ",\"expire_at\":" + (now + 3600 * 1000L) + ",\"data\":{\"hosts\":" + hosts + ",\"sslHosts\":" + hosts
                    + ",\"expires\":3600}}");
        }
        if (path.startsWith("services/serviceName/")) {
            String service = path.substring("services/serviceName/".length());
            int direct = service.startsWith(DIRECT_SERVICE_PREFIX) ? 1 : 0;
            return StandInServer.Reply.json(200, "{\"name\":\"" + service + "\",\"platform\":\"s3\",\"strategies\":"
                    + "{\"direct\":{\"uploadDirect\":" + direct + ",\"expires\":3600}}}");
        }
        if (path.equals("dentries/actions/quick") && "POST".equals(call.method)) {
            JsonObject body = JsonParser.parseString(call.bodyText()).getAsJsonObject();
            Entry source = findByMd5(body.get("md5").getAsString());
            if (source == null) {
                // The client reads a miss from the reply's code.
                return error(200, "CS/FILE_NOT_EXIST", "no file with this md5");
            }
            Entry copy = store(text(body, "path"), text(body, "name"), source.bytes);
            return StandInServer.Reply.json(200, dentry(copy));
        }
        if (path.equals("upload") && "POST".equals(call.method)) {
            return formUpload(call);
        }
        if (path.startsWith("upload/actions/direct") && "POST".equals(call.method)) {
            return directToken(call);
        }
        if (path.equals("dentries/actions/valid")) {
            JsonObject token = pendingTokens.remove(call.query.get("inodeId"));
            if (token == null) {
                return error(404, "CS/INODE_NOT_FOUND", "nothing uploaded for this inode");
            }
            byte[] bytes = objects.remove(token.get("object").getAsString());
            if (bytes == null) {
                return error(400, "CS/UPLOAD_INCOMPLETE", "the object was not uploaded");
            }
            Entry e = store(text(token, "path"), text(token, "name"), bytes);
            return StandInServer.Reply.json(200, dentry(e));
        }
        if (path.equals("dentries/actions/get") && "GET".equals(call.method)) {
            Entry e = byPath.get(call.query.getOrDefault("path", ""));
            return e == null ? error(404, "CS/DENTRY_NOT_FOUND", "no such dentry") : StandInServer.Reply.json(200, dentry(e));
        }
        if (path.startsWith("dentries/") && ("GET".equals(call.method) || "DELETE".equals(call.method))) {
            Entry e = byId.get(path.substring("dentries/".length()));
            if (e == null) {
                return error(404, "CS/DENTRY_NOT_FOUND", "no such dentry");
            }
            if ("DELETE".equals(call.method)) {
                byId.remove(e.dentryId);
                byPath.remove(e.path);
            }
            return StandInServer.Reply.json(200, dentry(e));
        }
        if (path.equals("dentries") && "GET".equals(call.method)) {
            // The file items directly inside the directory.
            String dir = call.query.getOrDefault("path", "");
            StringBuilder items = new StringBuilder();
            for (Entry e : byPath.values()) {
                if (e.path.equals(dir + "/" + e.name)) {
                    items.append(items.length() == 0 ? "" : ",").append(dentry(e));
                }
            }
            return StandInServer.Reply.json(200, "{\"items\":[" + items + "]}");
        }
        if (path.startsWith("download")) {
            Entry e = call.query.containsKey("dentryId") ? byId.get(call.query.get("dentryId"))
                    : byPath.get(call.query.getOrDefault("path", ""));
            return e == null ? error(404, "CS/DENTRY_NOT_FOUND", "no such dentry") : ranged(call, e.bytes);
        }
        return null;
    }

    /** A chunk of a form upload; the file item is answered once all bytes are in. */
    private StandInServer.Reply formUpload(StandInServer.Call call) {
        Map<String, byte[]> form = multipart(call);
        String name = string(form.get("name"));
        String dir = string(form.get("path"));
        if (form.containsKey("dentryId")) {
            // Overwriting an existing file: its place comes from the dentry.
            Entry existing = byId.get(string(form.get("dentryId")));
            if (existing == null) {
                return error(404, "CS/DENTRY_NOT_FOUND", "no such dentry");
            }
            name = existing.name;
            dir = existing.path.substring(0, existing.path.length() - existing.name.length() - 1);
        }
        long size = Long.parseLong(string(form.get("size")));
        long pos = Long.parseLong(string(form.get("pos")));
        String key = dir + "/" + name + "#" + size;
        ByteArrayOutputStream buffer = chunks.computeIfAbsent(key, k -> new ByteArrayOutputStream());
        synchronized (buffer) {
            if (pos != buffer.size()) {
                return error(400, "CS/CHUNK_OUT_OF_ORDER", "expected pos " + buffer.size());
            }
            byte[] part = form.get("file");
            buffer.write(part, 0, part.length);
            if (buffer.size() < size) {
                return StandInServer.Reply.json(200, "{\"pos\":" + buffer.size() + "}");
            }
            chunks.remove(key);
            Entry e = store(dir, name, buffer.toByteArray());
            return StandInServer.Reply.json(200, dentry(e));
        }
    }

    /** A token for uploading bytes to the object store, kept until the upload is made valid. */
    private StandInServer.Reply directToken(StandInServer.Call call) {
        JsonObject body = JsonParser.parseString(call.bodyText()).getAsJsonObject();
        String step = text(body, "multipart");
        String object;
        String inodeId;
        String query = "";
        if ("part".equals(step) || "complete".equals(step)) {
            JsonObject part = JsonParser.parseString(text(body, "part")).getAsJsonObject();
            object = part.get("objectName").getAsString();
            // Each step's address is signed by the service: the part number and upload id go in it.
            query = "?" + (part.has("chunkNum") ? "partNumber=" + part.get("chunkNum").getAsInt() + "&" : "")
                    + "uploadId=" + part.get("uploadId").getAsString();
            inodeId = null;
            for (Map.Entry<String, JsonObject> pending : pendingTokens.entrySet()) {
                if (object.equals(pending.getValue().get("object").getAsString())) {
                    inodeId = pending.getKey();
                }
            }
        } else {
            object = UUID.randomUUID().toString();
            inodeId = UUID.randomUUID().toString();
            JsonObject pending = new JsonObject();
            pending.addProperty("object", object);
            String dentryPath = text(body, "path");
            String dentryName = text(body, "name");
            if (body.has("dentry_id")) {
                Entry existing = byId.get(text(body, "dentry_id"));
                if (existing != null) {
                    dentryPath = existing.path;
                    dentryName = existing.name;
                }
            }
            pending.addProperty("path", dentryPath);
            pending.addProperty("name", dentryName);
            pendingTokens.put(inodeId, pending);
            if ("initiate".equals(step)) {
                query = "?uploads";
            }
        }
        String host = call.path.substring(1, call.path.indexOf('/', 1));
        String base = "http://127.0.0.1:" + call.header("host").replaceAll("^.*:", "");
        String url = base + "/" + host + "/s3/" + object + query;
        return StandInServer.Reply.json(200, "{\"inode_id\":\"" + inodeId + "\",\"path\":" + quote(text(body, "path"))
                + ",\"name\":" + quote(text(body, "name")) + ",\"upload_params\":{\"object_name\":\"" + object
                + "\",\"upload_url\":\"" + url + "\",\"upload_host\":\"127.0.0.1\",\"upload_date\":\"now\","
                + "\"upload_token\":\"stand-in\",\"upload_method\":\"PUT\"}}");
    }

    /** The object store: single PUT, or the S3 multipart steps (initiate, part, complete). */
    private StandInServer.Reply s3(StandInServer.Call call, String object) {
        // S3's InitiateMultipartUploadResult also names the Bucket, but this reply carries only
        // Key and UploadId. No signature or token on any request to this object store is checked,
        // while S3 checks them on requests that are not anonymous.
        if ("POST".equals(call.method) && call.query.containsKey("uploads")) {
            String uploadId = UUID.randomUUID().toString();
            multiparts.put(uploadId, new TreeMap<>());
            return StandInServer.Reply.bytes(200, "application/xml", ("<InitiateMultipartUploadResult><Key>" + object
                    + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        if ("PUT".equals(call.method) && call.query.containsKey("uploadId")) {
            TreeMap<Integer, byte[]> parts = multiparts.get(call.query.get("uploadId"));
            if (parts == null) {
                // Errors from this object store come back as JSON through error(). S3 instead
                // answers NoSuchUpload and InvalidPart with an XML Error body.
                return error(404, "NoSuchUpload", "unknown upload id");
            }
            // Any integer is taken as a part number, and the object name is not matched to the
            // upload id. S3 accepts part numbers from 1 to 10,000 only and needs every part but
            // the last to be at least 5 MiB. This stub checks neither here nor at completion.
            parts.put(Integer.parseInt(call.query.get("partNumber")), call.body);
            return StandInServer.Reply.bytes(200, "text/plain", new byte[0]).header("ETag", "\"" + md5(call.body) + "\"");
        }
        if ("POST".equals(call.method) && call.query.containsKey("uploadId")) {
            TreeMap<Integer, byte[]> parts = multiparts.remove(call.query.get("uploadId"));
            if (parts == null) {
                return error(404, "NoSuchUpload", "unknown upload id");
            }
            // Only the PartNumber elements of the completion body are read, and the parts are
            // joined in the order listed. Their ETag elements are ignored, whereas S3 checks each
            // ETag and rejects a list that is not in ascending order.
            Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(call.bodyText());
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            while (m.find()) {
                byte[] part = parts.get(Integer.parseInt(m.group(1)));
                if (part == null) {
                    return error(400, "InvalidPart", "part " + m.group(1) + " was not uploaded");
                }
                all.write(part, 0, part.length);
            }
            objects.put(object, all.toByteArray());
            // S3 answers with Location, Bucket, Key and ETag inside this element, but here the
            // element is empty.
            return StandInServer.Reply.bytes(200, "application/xml",
                    "<CompleteMultipartUploadResult/>".getBytes(StandardCharsets.UTF_8));
        }
        if ("PUT".equals(call.method)) {
            // A single PUT here has no size limit, while S3 caps one PUT at 5 GB.
            objects.put(object, call.body);
            return StandInServer.Reply.bytes(200, "text/plain", new byte[0]).header("ETag", "\"" + md5(call.body) + "\"");
        }
        return null;
    }

    /** The whole file, or the part a "Range: bytes=a-b" header asks for (206 with Content-Range). */
    private static StandInServer.Reply ranged(StandInServer.Call call, byte[] bytes) {
        String range = call.header("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m == null || !m.find()) {
            return StandInServer.Reply.bytes(200, "application/octet-stream", bytes)
                    .header("Accept-Ranges", "bytes");
        }
        int total = bytes.length;
        int start = m.group(1).isEmpty() ? Math.max(0, total - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
        int end = m.group(1).isEmpty() || m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Integer.parseInt(m.group(2)));
        if (start >= total || start > end) {
            return StandInServer.Reply.bytes(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + total);
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(bytes, start, part, 0, part.length);
        return StandInServer.Reply.bytes(206, "application/octet-stream", part)
                .header("Content-Range", "bytes " + start + "-" + end + "/" + total).header("Accept-Ranges", "bytes");
    }

    private Entry store(String dir, String name, byte[] bytes) {
        String path = (dir == null ? "" : dir) + "/" + name;
        Entry e = byPath.get(path);
        if (e == null) {
            e = new Entry();
            e.path = path;
            e.name = name;
        }
        e.bytes = bytes;
        e.md5 = md5(bytes);
        e.updateAt = System.currentTimeMillis();
        byId.put(e.dentryId, e);
        byPath.put(path, e);
        return e;
    }

    private Entry findByMd5(String md5) {
        for (Entry e : byId.values()) {
            if (e.md5.equalsIgnoreCase(md5)) {
                return e;
            }
        }
        return null;
    }

    private static String dentry(Entry e) {
        return "{\"dentry_id\":\"" + e.dentryId + "\",\"path\":" + quote(e.path) + ",\"name\":" + quote(e.name)
                + ",\"type\":0,\"scope\":" + e.scope + ",\"create_at\":" + e.createAt + ",\"update_at\":" + e.updateAt + ",\"inode_id\":\"" + e.inodeId + "\",\"inode\":{\"inode_id\":\""
                + e.inodeId + "\",\"md5\":\"" + e.md5 + "\",\"size\":" + e.bytes.length + "}}";
    }

    private static StandInServer.Reply error(int status, String code, String message) {
        return StandInServer.Reply.json(status, "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}");
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String string(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body, by field name. */
    private static Map<String, byte[]> multipart(StandInServer.Call call) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = call.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body = call.body;
        byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int headerStart = pos + sep.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int next = indexOf(body, sep, headerEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (m.find()) {
                byte[] content = new byte[next - 2 - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                parts.put(m.group(1), content);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
