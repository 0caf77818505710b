// Stand-in for the sign-in part of the account (UC) server that com.nd.uc.account talks to: sessions, tokens
// from an account and password, token checks (UC key), refresh and logout; also the user reads that need more than a
// stored answer: the batch user query (the users of stubs/standin/data/uc.json that a request names) and the user
// info update, which later reads of that user answer. The accounts are those of
// stubs/standin/data/accounts.json; any other login name, or a wrong password, is refused with the error body the
// account SDK reads ({"code": ..., "message": ...}). Sessions and tokens live in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class UcSignInHandler implements StandInServer.Handler {

    /** The UC API as the app names it (https://uc-gateway.101.com/v1.1), under the stand-in. */
    static final String BASE = "/uc-gateway.101.com/v1.1";

    private static final long TOKEN_LIFE = 7L * 24 * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** session id -> session key */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** access token -> the token issued */
    private final Map<String, Issued> tokens = new ConcurrentHashMap<>();
    /** refresh token -> the token issued with it */
    private final Map<String, Issued> refreshTokens = new ConcurrentHashMap<>();
    private final JsonArray accounts;
    /** The answers of data/uc.json, for the user reads. */
    private final JsonObject users;
    /** The users as updated, by their GET key. */
    private final Map<String, JsonObject> updatedUsers = new ConcurrentHashMap<>();

    UcSignInHandler() {
        accounts = read("data/accounts.json", new JsonArray()).getAsJsonArray();
        users = read("data/uc.json", new JsonObject()).getAsJsonObject();
    }

    private static JsonElement read(String resource, JsonElement empty) {
        try (InputStream in = UcSignInHandler.class.getResourceAsStream(resource)) {
            return in == null ? empty : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void register() {
        UcSignInHandler handler = new UcSignInHandler();
        StandInServer.handle(BASE + "/", handler);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) throws IOException {
        // "${BaseUrl}/x" may come with a doubled slash; the path is read without it.
        String path = call.path.substring(BASE.length()).replaceAll("/+", "/");
        String[] parts = path.substring(1).split("/");
        if (path.equals("/users/actions/query") && "POST".equals(call.method)) {
            return queryUsers(JsonParser.parseString(call.bodyText()).getAsJsonArray());
        }
        if (path.matches("/users/\\d+")) {
            return user(call, path);
        }
        if (!"sessions".equals(parts[0]) && !"tokens".equals(parts[0])) {
            return null;
        }
        try {
            if ("sessions".equals(parts[0]) && "POST".equals(call.method)) {
                return newSession(parts.length > 1 ? parts[1] : null);
            }
            if ("tokens".equals(parts[0])) {
                if (parts.length == 1 && "POST".equals(call.method)) {
                    return login(JsonParser.parseString(call.bodyText()).getAsJsonObject());
                }
                if (parts.length == 2 && "DELETE".equals(call.method)) {
                    tokens.remove(parts[1]);
                    return StandInServer.Reply.json(200, "{}");
                }
                if (parts.length == 4 && "valid".equals(parts[3])) {
                    Issued issued = tokens.get(parts[1]);
                    return issued == null ? error(401, "UC/AUTH_INVALID_TOKEN", "token is not valid")
                            : StandInServer.Reply.json(200, answer(issued, null).toString());
                }
                if (parts.length == 4 && "refresh".equals(parts[3])) {
                    Issued issued = refreshTokens.remove(parts[1]);
                    if (issued == null) {
                        return error(401, "UC/REFRESH_TOKEN_EXPIRED", "refresh token is not valid");
                    }
                    tokens.remove(issued.accessToken);
                    return StandInServer.Reply.json(200, answer(issue(issued.account), null).toString());
                }
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            return error(400, "UC/REQUIRE_ARGUMENT", String.valueOf(e.getMessage()));
        }
        return null;
    }

    /**
     * A user info update (PATCH /users/{id}) changes the fields it names and answers the whole user, which later
     * reads of that user then answer; reads of users never updated fall through to uc.json.
     */
    private StandInServer.Reply user(StandInServer.Call call, String path) {
        String key = "GET " + BASE + path;
        if ("PATCH".equals(call.method)) {
            JsonElement known = updatedUsers.containsKey(key) ? updatedUsers.get(key) : users.get(key);
            if (known == null) {
                return error(404, "UC/USER_NOT_FOUND", "user does not exist");
            }
            JsonObject user = known.getAsJsonObject().deepCopy();
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(call.bodyText()).getAsJsonObject().entrySet()) {
                user.add(field.getKey(), field.getValue());
            }
            updatedUsers.put(key, user);
            return StandInServer.Reply.json(200, user.toString());
        }
        JsonObject updated = "GET".equals(call.method) ? updatedUsers.get(key) : null;
        return updated == null ? null : StandInServer.Reply.json(200, updated.toString());
    }

    /** The batch user query: the users of uc.json ("GET .../users/{id}") whose ids the body lists. */
    private StandInServer.Reply queryUsers(JsonArray ids) {
        JsonArray items = new JsonArray();
        for (JsonElement id : ids) {
            String key = "GET " + BASE + "/users/" + id.getAsString();
            JsonElement user = updatedUsers.containsKey(key) ? updatedUsers.get(key) : users.get(key);
            if (user != null) {
                items.add(user);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return StandInServer.Reply.json(200, answer.toString());
    }

    private StandInServer.Reply newSession(String oldSessionId) {
        String id = oldSessionId != null && sessions.containsKey(oldSessionId) ? oldSessionId : UUID.randomUUID().toString();
        String key = Long.toHexString(RANDOM.nextLong() | 0x8000000000000000L).substring(0, 8);
        sessions.put(id, key);
        JsonObject session = new JsonObject();
        session.addProperty("session_id", id);
        session.addProperty("session_key", key);
        return StandInServer.Reply.json(201, session.toString());
    }

    private StandInServer.Reply login(JsonObject body) throws GeneralSecurityException {
        String key = sessions.get(string(body, "session_id"));
        if (key == null) {
            return error(400, "UC/INVALID_SESSION_ID", "session is not valid");
        }
        String loginName = decrypt(key, string(body, "login_name"));
        String password = decrypt(key, string(body, "password"));
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            if (loginName.equals(string(account, "login_name"))) {
                if (!saltedMd5(string(account, "password")).equals(password)) {
                    return error(400, "UC/PASSWORD_NOT_CORRECT", "password is not correct");
                }
                return StandInServer.Reply.json(201, answer(issue(account), key).toString());
            }
        }
        return error(400, "UC/ACCOUNT_NOT_EXIST", "account does not exist");
    }

    private Issued issue(JsonObject account) {
        Issued issued = new Issued(account);
        tokens.put(issued.accessToken, issued);
        refreshTokens.put(issued.refreshToken, issued);
        return issued;
    }

    /**
     * The token answer. With a session key the ids and the mac key are DES-encrypted with it, as a login answer
     * carries them.
     */
    private static JsonObject answer(Issued issued, String sessionKey) throws GeneralSecurityException {
        long now = System.currentTimeMillis();
        JsonObject token = new JsonObject();
        token.addProperty("access_token", issued.accessToken);
        token.addProperty("refresh_token", issued.refreshToken);
        token.addProperty("mac_algorithm", "hmac-sha-256");
        token.addProperty("mac_key", encrypt(sessionKey, issued.macKey));
        token.addProperty("user_id", encrypt(sessionKey, string(issued.account, "user_id")));
        token.addProperty("account_id", encrypt(sessionKey, string(issued.account, "account_id")));
        token.addProperty("account_type", string(issued.account, "account_type"));
        token.addProperty("expires_at", time(now + TOKEN_LIFE));
        token.addProperty("server_time", time(now));
        return token;
    }

    private static final class Issued {
        final JsonObject account;
        final String accessToken = randomToken();
        final String refreshToken = randomToken();
        final String macKey = Long.toHexString(RANDOM.nextLong());

        Issued(JsonObject account) {
            this.account = account;
        }

        private static String randomToken() {
            return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        }
    }

    private static StandInServer.Reply error(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return StandInServer.Reply.json(status, body.toString());
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).format(new Date(millis));
    }

    private static Cipher des(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }

    private static String encrypt(String key, String text) throws GeneralSecurityException {
        if (key == null) {
            return text;
        }
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String key, String text) throws GeneralSecurityException {
        return new String(des(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** The password digest the account SDK sends: MD5 of the password, four fixed bytes and a salt, in hex. */
    private static String saltedMd5(String password) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(password.getBytes(StandardCharsets.UTF_8));
        md5.update(new byte[]{-93, -84, -95, -93});
        md5.update("fdjf,jkgfkl".getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
