package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Deep links: a lesson link without a session, and arguments that don't parse, go back to the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class AppJumpActivityTest {
    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        SignIn.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void lessonLinkWithoutSessionGoesToTheStart() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hss://course?lessonId=42&status=no_start"));
        Robolectric.buildActivity(AppJumpActivity.class, link).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("kick_out", true));
    }

    @Test
    public void unreadableArgumentsGoToTheStart() {
        Intent intent = new Intent(app, AppJumpActivity.class).putExtra("args", "not json").putExtra("from_main", true);
        Robolectric.buildActivity(AppJumpActivity.class, intent).setup();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
