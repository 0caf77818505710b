/*
 * Opens the settings page from the mine tab and checks three actions: clearing the cache, logging
 * out, and leaving while an update check is still pending. settings() is shared with MineTest,
 * which reaches the network check through it, so it checks the page type before returning it. Main
 * screens opened on the way are closed after each test.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.next;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The settings of the "mine" tab: clearing the cache and logging out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class SettingTest {

    /**
     * Clicks the settings row on the mine tab and starts the page it asked for; the test fails if
     * any other page was started.
     */
    public static Activity settings() throws Exception {
        OnlineMainActivity main = BadgesTest.mineTab();
        Screens.click(main.findViewById(R.id.rl_setting));
        Activity settings = next(main);
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolder() throws Exception {
        // A 2048-byte file gives the cache folder a known size: 2048 / 1024 = 2, shown as 2.00KB.
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        Activity settings = settings();
        assertTrue(Screens.texts(settings).contains("清除缓存"));
        assertEquals("2.00KB", ((TextView) settings.findViewById(R.id.tv_wipe)).getText().toString());

        Screens.click(settings.findViewById(R.id.ll_wipe));
        // Confirming starts the clearing, which may complete off the main thread, so the loop
        // waits up to 50 settle rounds for the file to go.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        for (int i = 0; i < 50 && cached.exists(); i++) {
            settle();
        }
        assertFalse(cached.exists());
        // Once the folder is empty, the size label is read again and must show zero.
        assertEquals("0B", ((TextView) settings.findViewById(R.id.tv_wipe)).getText().toString());
    }

    @Test
    public void loggingOutReturnsToTheStartForANewLogin() throws Exception {
        Activity settings = settings();
        Screens.click(settings.findViewById(R.id.tv_exit));
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        settle();
        // Logging out clears the stored student-login flag.
        assertFalse(AppPreferences.getInstance().isStudentLogin());
        Intent start = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        // getBooleanExtra defaults to false, so the splash screen must have been started with
        // re_login set to true.
        assertTrue(start.getBooleanExtra("re_login", false));
    }

    /** The user checks for an update and leaves the settings before the answer comes: the app goes on. */
    @Test
    public void leavingBeforeTheUpdateCheckIsAnsweredKeepsTheAppRunning() throws Exception {
        Screens.forgetCalls();
        // The page is built on its own, without the main screen, and destroyed right after the
        // update click, so the answer reaches a destroyed page while settle runs.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        Screens.click(controller.get().findViewById(R.id.ll_update));
        controller.pause().stop().destroy();
        settle();
        // The update check must still have been posted, so the test covers an answer that really
        // arrives.
        assertNotNull(Screens.lastCall("POST", "/api.portal.example/common/checkversion"));
    }
}
