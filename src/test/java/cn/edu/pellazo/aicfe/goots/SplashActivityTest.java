/*
 * Tests SplashActivity's choice of the next screen from the stored version code, the saved session
 * and the kick_out extra. setUp signs the app out and marks the guide as seen, so each test
 * reverses only the one condition it needs: version code 0 for the first run, SignIn.signIn for a
 * saved session. The outcome is read from the application's queue of started activities, and
 * helper started() turns each queued intent into a class name.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.ui.mine.CALoginActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.AppUtil;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start: guide pages on the first run, then the sign-in screen; a saved session signs in again and enters
 * the main screen; a kicked-out start signs out and asks to sign in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class SplashActivityTest {
    /**
     * The application, whose shadow records the activities started by any screen.
     */
    private Application app;


    @Before
    public void setUp() throws Exception {
        // Signed out, version code set to the app's own and one second waited, so no guide and no
        // leftover login state from an earlier test.
        SignIn.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns null when nothing was started, so an assertion can tell "no screen" apart from a
     * wrong one.
     */
    private static String started(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void withoutSessionOpensTheSignInScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Two seconds of looper time let any delayed move to the next screen run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(CALoginActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void firstRunShowsGuidePagesUntilTheLastOneIsConfirmed() {
        // A stored version code below the app's marks a first run, so the guide pages are shown
        // instead of a move to another screen.
        AppPreferences.getInstance().setVersionCode(0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());

        ViewPager pager = splash.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the third and last page without animation; idling the looper lets its fragment
        // create its view.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment last = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        last.getView().findViewById(R.id.tv_start_experience).performClick();

        assertEquals(CALoginActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
        // Confirming the last page stores the app's version code, so the guide is not shown on the
        // next start.
        assertEquals(AppUtil.getAppVersionCode(), AppPreferences.getInstance().getVersionCode());
    }

    @Test
    public void savedSessionSignsInAgainAndEntersTheMainScreen() throws Exception {
        SignIn.signIn();

        Robolectric.buildActivity(SplashActivity.class).setup();

        // Signing in again with the saved session is asynchronous, so the test waits until any
        // screen is started and then checks which one.
        assertTrue(SignIn.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void savedSessionOnTheFirstRunEntersTheMainScreenAfterTheGuide() throws Exception {
        SignIn.signIn();
        // Logging out of NIM makes the splash log in to it again from the saved session.
        NIMClient.getService(AuthService.class).logout();
        AppPreferences.getInstance().setVersionCode(0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(SignIn.await(() -> NIMClient.getStatus() == StatusCode.LOGINED));
        shadowOf(Looper.getMainLooper()).idle();

        // Goes through the guide as a user would, after the login, and the main screen is expected
        // to follow.
        StartAppTest.act(splash);

        assertTrue(SignIn.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void kickedOutSignsOutAndShowsWhereFrom() throws Exception {
        SignIn.signIn();
        Intent intent = new Intent(app, SplashActivity.class).putExtra("kick_out", true);

        Robolectric.buildActivity(SplashActivity.class, intent).setup();

        // The default true means the assertion only passes if false was actually stored.
        assertFalse((Boolean) AppPreferences.getInstance().getObject("login_success", true));
        assertEquals(StatusCode.LOGOUT, NIMClient.getStatus());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
