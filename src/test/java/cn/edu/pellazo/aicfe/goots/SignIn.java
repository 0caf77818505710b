package cn.edu.pellazo.aicfe.goots;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.AppUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test help for the sign-in against the stand-in server: the CA authorization form as a browser would post it,
 * and waiting on the main looper for answers that arrive from OkHttp's threads.
 */
final class SignIn {
    static final String ACCOUNT = "student01";
    static final String PASSWORD = "Goots2024";

    private SignIn() {
    }

    /** Posts the account to the CA authorization page and returns the address it sends the browser back to. */
    static String authorize(String login, String password) throws IOException {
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
    static void reset() throws InterruptedException {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.saveObject("login_success", false);
        preferences.saveObject("access_token", "");
        preferences.setVersionCode(AppUtil.getAppVersionCode());
        Thread.sleep(1100);
    }

    /** Runs the main looper until the condition holds or 10 s pass; returns the condition. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
