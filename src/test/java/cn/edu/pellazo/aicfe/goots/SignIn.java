package cn.edu.pellazo.aicfe.goots;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.AppUtil;
import cn.edu.pellazo.aicfe.goots.utils.CaLoginUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test help for the sign-in against the stand-in server: the CA authorization form as a browser would post it,
 * the whole sign-in of student01 for tests of other screens, and waiting on the main looper for answers that
 * arrive from OkHttp's threads.
 */
public final class SignIn {
    public static final String ACCOUNT = "student01";
    public static final String PASSWORD = "Goots2024";

    private SignIn() {
    }

    /**
     * Signs student01 in as the CA sign-in page does (tests with {@code @Config(application = StartApplication.class)}):
     * the CA page's code goes to CaLoginUtil, which takes the token, the user, the config, the registration and the
     * IM login; on success the flag login_success is stored as CAH5LoginActivity stores it. Afterwards AppPreferences
     * holds the token and the user, as after a real sign-in; no screen is started (the sign-in starts the code
     * lists' service, LoadBaseDataService). Returns after the second in which CaLoginUtil drops a new registration.
     */
    public static void signIn() throws Exception {
        signIn(ACCOUNT, PASSWORD);
    }

    /** As signIn(), for another account of the stand-in (data/accounts.json). */
    public static void signIn(String login, String password) throws Exception {
        StandInServer.start();
        awaitRegistrationWindow();
        String code = Uri.parse(authorize(login, password)).getQueryParameter("code");
        String[] outcome = new String[1];
        Context context = RuntimeEnvironment.getApplication();
        CaLoginUtil.getInstance().initWithCode(context, code, new CaLoginUtil.LoginCallback2() {
            @Override
            public void onLoginSuccess(UserInfo userInfo, PersonInfo personInfo) {
                AppPreferences.getInstance().saveObjectWithContext(context, "login_success", true);
                outcome[0] = "";
            }

            @Override
            public void onLoginError(String message) {
                outcome[0] = "sign-in failed: " + message;
            }

            @Override
            public void onLoginBlocked() {
                outcome[0] = "sign-in blocked";
            }
        });
        if (!await(() -> outcome[0] != null) || !outcome[0].isEmpty()) {
            throw new AssertionError(outcome[0] == null ? "no answer to the sign-in" : outcome[0]);
        }
        // so that the app's own next sign-in (a saved session at the start, a deep link) is not dropped
        awaitRegistrationWindow();
    }

    /**
     * CaLoginUtil drops, without any answer, a registration less than a second after the previous one (as a double
     * tap would be): waits out the rest of that second.
     */
    private static void awaitRegistrationWindow() throws Exception {
        Field last = CaLoginUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        long rest = last.getLong(CaLoginUtil.getInstance()) + 1100 - System.currentTimeMillis();
        if (rest > 0) {
            Thread.sleep(rest);
        }
    }

    /** Posts the account to the CA authorization page and returns the address it sends the browser back to. */
    public static String authorize(String login, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.oauthAuthorizeUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("login_name=" + login + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return location;
    }

    /**
     * Starts each test from a signed-out state past the guide pages, and waits out the second in which the login
     * helpers ignore a new registration (they keep their state across tests, as in one app process).
     */
    public static void reset() throws InterruptedException {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.saveObject("login_success", false);
        preferences.saveObject("access_token", "");
        preferences.setVersionCode(AppUtil.getAppVersionCode());
        Thread.sleep(1100);
    }

    /**
     * Runs the main looper, its clock going on with the wall clock (so delayed posts run too), until the condition
     * holds or 10 s pass; returns the condition.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
