// Stand-in for the sign-in that the app's CA route goes through: the CA authorization page (a form that takes an
// account of stubs/standin/data/accounts.json and sends the browser back to redirect_uri with a one-time code), the
// app server's code-for-token exchange (v1/ca/login/code), its password sign-in (v1/login/password, the password
// in Base64), the user behind a token (v1/users/actions/get_user_info),
// registering the user for the lesson service (user/goots_register) with an IM token, and logout. Codes and tokens
// live in memory; any other account, password, code or token is refused. A token ended by logout is answered 401 on
// every path but the sign-in's, before any handler (StandInServer asks refused() first).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class CaSignInHandler implements StandInServer.Handler {
    static final String AUTHORIZE = "/auth.portal.example/am/oauth2/authorize";
    static final String API = "/portal.example/api/v1/";
    static final String LESSON_API = "/api.portal.example/user/";

    private final JsonArray accounts;
    /** one-time code -> login name */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** token -> login name */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** tokens ended by logout */
    private final Set<String> ended = ConcurrentHashMap.newKeySet();

    CaSignInHandler() {
        try (InputStream in = CaSignInHandler.class.getResourceAsStream("data/accounts.json")) {
            accounts = in == null ? new JsonArray()
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static CaSignInHandler current;

    /** The account signed in with the call's token, or null (for other handlers of the app server). */
    static JsonObject caller(StandInServer.Call call) {
        return current == null ? null : current.signedIn(call);
    }

    static void register() {
        CaSignInHandler handler = current = new CaSignInHandler();
        StandInServer.handle(AUTHORIZE, handler);
        StandInServer.handle(API + "ca/", handler);
        StandInServer.handle(API + "login/password", handler);
        StandInServer.handle(API + "users/actions/get_user_info", handler);
        StandInServer.handle(LESSON_API + "goots_register", handler);
        StandInServer.handle(LESSON_API + "update_single_yxtoken", handler);
    }

    /** 401 to a token ended by logout on any path but the sign-in's, or null. */
    static StandInServer.Reply refused(StandInServer.Call call) {
        boolean signIn = call.path.startsWith(AUTHORIZE) || call.path.equals(API + "ca/login/code")
                || call.path.equals(API + "login/password");
        return signIn || current == null || !current.ended.contains(String.valueOf(token(call))) ? null
                : StandInServer.Reply.json(401, "{\"code\":401,\"msg\":\"登录已过期\"}");
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) throws IOException {
        if (call.path.startsWith(AUTHORIZE)) {
            return "POST".equals(call.method) ? authorize(call) : page(call, "");
        }
        if (call.path.equals(API + "ca/login/code")) {
            String login = codes.remove(form(call).getOrDefault("code", ""));
            if (login == null) {
                return StandInServer.Reply.json(200, "{\"code\":400,\"msg\":\"授权码无效\"}");
            }
            return StandInServer.Reply.json(200, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"token\":\"" + issue(login) + "\"}}");
        }
        if (call.path.equals(API + "login/password")) {
            JsonObject body = JsonParser.parseString(call.bodyText()).getAsJsonObject();
            JsonObject account = account(body.has("username") ? body.get("username").getAsString() : "");
            String password = body.has("password")
                    ? new String(Base64.getMimeDecoder().decode(body.get("password").getAsString().trim()), StandardCharsets.UTF_8) : "";
            if (account == null || !account.get("password").getAsString().equals(password)) {
                return StandInServer.Reply.json(200, "{\"code\":401,\"msg\":\"账号或密码错误\"}");
            }
            return StandInServer.Reply.json(200, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"token\":\""
                    + issue(account.get("login_name").getAsString()) + "\"}}");
        }
        if (call.path.equals(API + "ca/logout")) {
            String token = token(call);
            if (token != null && tokens.remove(token) != null) {
                ended.add(token);
            }
            return StandInServer.Reply.json(200, "{\"code\":200,\"msg\":\"ok\"}");
        }
        JsonObject account = signedIn(call);
        if (call.path.endsWith("get_user_info")) {
            return account == null ? StandInServer.Reply.json(401, "{\"code\":401,\"msg\":\"未登录\"}")
                    : StandInServer.Reply.json(200, person(account).toString());
        }
        if (call.path.endsWith("goots_register")) {
            Map<String, String> fields = form(call);
            JsonObject user = new JsonObject();
            user.addProperty("user_id", fields.get("user_id"));
            user.addProperty("login_name", fields.get("login_name"));
            user.addProperty("real_name", fields.get("real_name"));
            user.addProperty("nick_name", fields.get("nick_name"));
            user.addProperty("role", fields.get("role"));
            user.addProperty("sex", fields.get("sex"));
            user.addProperty("yx_token", imToken(fields.get("user_id")));
            user.add("student_info", JsonParser.parseString(fields.getOrDefault("student_info", "null")));
            JsonObject reply = new JsonObject();
            reply.add("user", user);
            return StandInServer.Reply.json(200, reply.toString());
        }
        if (call.path.endsWith("update_single_yxtoken")) {
            return StandInServer.Reply.json(200, "{\"code\":200,\"yx_token\":\"" + imToken(form(call).get("user_id")) + "\"}");
        }
        return null;
    }

    /** The form's account and password: a known pair goes back to redirect_uri with a code, others see the form again. */
    private StandInServer.Reply authorize(StandInServer.Call call) {
        Map<String, String> fields = form(call);
        JsonObject account = account(fields.get("login_name"));
        if (account == null || !account.get("password").getAsString().equals(fields.get("password"))) {
            return page(call, "账号或密码错误");
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, account.get("login_name").getAsString());
        String redirect = call.query.getOrDefault("redirect_uri", "/");
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
        return StandInServer.Reply.bytes(302, "text/html;charset=UTF-8", new byte[0]).header("Location", location);
    }

    private String issue(String login) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, login);
        return token;
    }

    private static StandInServer.Reply page(StandInServer.Call call, String error) {
        StringBuilder action = new StringBuilder(call.path).append('?');
        for (Map.Entry<String, String> entry : call.query.entrySet()) {
            action.append(encode(entry.getKey())).append('=').append(encode(entry.getValue())).append('&');
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>统一身份认证</title></head><body>"
                + "<form method=\"post\" action=\"" + action + "\">"
                + "<p>" + error + "</p>"
                + "<input name=\"login_name\" placeholder=\"账号\"><input name=\"password\" type=\"password\" placeholder=\"密码\">"
                + "<button type=\"submit\">登录</button></form></body></html>";
        return StandInServer.Reply.bytes(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject signedIn(StandInServer.Call call) {
        String token = token(call);
        String login = token == null ? null : tokens.get(token);
        return login == null ? null : account(login);
    }

    private static String token(StandInServer.Call call) {
        String header = call.header("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private JsonObject account(String login) {
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("login_name").getAsString().equals(login)) {
                return account;
            }
        }
        return null;
    }

    /** The person behind an account: a student of the one school the stand-in knows. */
    private static JsonObject person(JsonObject account) {
        JsonObject student = new JsonObject();
        student.addProperty("area_code", "110108");
        student.addProperty("area_name", "海淀区");
        student.addProperty("grade", "K7");
        student.addProperty("class_name", "初一(1)班");
        student.addProperty("school_id", "1001");
        student.addProperty("school_name", "第一中学");
        student.addProperty("student_status", "studying");
        student.addProperty("entry_year", 2024);
        student.add("available_courses", JsonParser.parseString("[\"CN\",\"MA\",\"EN\",\"BI\"]"));
        JsonObject person = new JsonObject();
        person.addProperty("id", account.get("user_id").getAsString());
        person.addProperty("login_name", account.get("login_name").getAsString());
        person.addProperty("nick_name", account.get("nick_name").getAsString());
        person.addProperty("real_name", account.get("nick_name").getAsString());
        person.addProperty("role", "STUDENT");
        JsonArray roles = new JsonArray();
        roles.add("STUDENT");
        person.add("roles", roles);
        person.add("student_info", student);
        return person;
    }

    private static String imToken(String userId) {
        return userId == null || userId.isEmpty() ? "" : "im-" + userId;
    }

    static Map<String, String> form(StandInServer.Call call) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : call.bodyText().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
