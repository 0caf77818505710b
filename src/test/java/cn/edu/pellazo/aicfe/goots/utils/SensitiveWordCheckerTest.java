/*
 * Runs SensitiveWordChecker against StandInServer and records which callback fires: onPass stores
 * "pass", and onSensitive stores the warning text. The check helper clears the outcome, starts a
 * check, then waits for an answer that reaches the callback through the main looper.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.edu.pellazo.aicfe.goots.bean.SensitiveWordsResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SensitiveWordCheckerTest {
    private final AtomicReference<String> outcome = new AtomicReference<>();
    private final SensitiveWordChecker.Callback callback = new SensitiveWordChecker.Callback() {
        @Override
        public void onPass() {
            outcome.set("pass");
        }

        @Override
        public void onSensitive(SensitiveWordsResult result, String warn) {
            outcome.set(warn);
        }
    };

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    private String check(String text) throws InterruptedException {
        outcome.set(null);
        SensitiveWordChecker.getInstance().checkSensitiveWords(text, callback);
        // Polls at most 200 times, 25 ms apart, about five seconds in all, idling the main looper
        // each time so posted callbacks run; it returns null if neither callback fired.
        for (int i = 0; i < 200 && outcome.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get();
    }

    @Test
    public void theWordsFoundAreJoinedIntoTheWarningAndACleanTextPasses() throws Exception {
        // The warning lists each word found, each followed by a space.
        assertEquals("作弊 暴力 ", check("考试作弊还有暴力"));
        assertEquals("pass", check("二次函数的图像"));
        // The last recorded request shows that the check goes to the censor word-check path.
        StandInServer.Call last = StandInServer.calls().get(StandInServer.calls().size() - 1);
        assertEquals("/portal.example/api/v1/censor/word/check", last.path);
    }

    /** Offline, with no config fetched yet: the text passes once the config request has failed. */
    @Test
    public void offlineTheTextPasses() throws Exception {
        // Clearing the static cachedConfig forces a fresh config request, and the address set next
        // makes that request fail.
        ReflectionHelpers.setStaticField(SensitiveWordChecker.class, "cachedConfig", null);
        System.setProperty(StandInServer.SETTING, "http://127.0.0.1:9");
        try {
            assertEquals("pass", check("二次函数的图像"));
        } finally {
            // The server is started again so later tests reach it.
            StandInServer.start();
        }
    }
}
