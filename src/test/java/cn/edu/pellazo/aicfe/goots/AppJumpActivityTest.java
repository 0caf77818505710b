/*
 * Robolectric tests that start AppJumpActivity, either with a VIEW intent carrying a course link
 * or with an "args" JSON extra, and then check which activity it starts next. With a session from
 * SignIn.signIn(), a course link with status no_start ends in CourseNotStartActivity, carrying a
 * GootsNotStartLessonBean whose lesson id is the link's lessonId. Without a session, or when args
 * has no action or is not JSON, the next activity is SplashActivity. Every test begins with
 * SignIn.reset() and reads started intents from the application's shadow.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseNotStartActivity;

import com.nd.uc.account.NdUc;
import com.nd.uc.account.interfaces.IAuthenticationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Deep links: a lesson link signs in with the saved session and opens the lesson for its state; without a session,
 * or with arguments that don't parse, it goes back to the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class AppJumpActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        SignIn.reset();
        // The Robolectric application; its shadow records each started activity, and the
        // assertions read from that record.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void lessonLinkOpensTheLessonNotYetStarted() throws Exception {
        SignIn.signIn();
        // lessonId=9 is expected back as the string "9" in the course_info extra, and
        // status=no_start must lead to CourseNotStartActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hss://course?lessonId=9&status=no_start"));

        Robolectric.buildActivity(AppJumpActivity.class, link).setup();

        // This start is waited for through SignIn.await, while the no-session test reads the next
        // intent right after setup(). peek leaves the intent queued for getNextStartedActivity()
        // on the next line.
        assertTrue(SignIn.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CourseNotStartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", ((GootsNotStartLessonBean) next.getSerializableExtra("course_info")).getLive_lesson_id());
    }

    @Test
    public void lessonLinkWithoutSessionGoesToTheStart() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hss://course?lessonId=9&status=no_start"));
        Robolectric.buildActivity(AppJumpActivity.class, link).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The default passed here is true, so the assertion holds only if the intent carries
        // kick_out explicitly set to false.
        assertFalse(next.getBooleanExtra("kick_out", true));
    }

    @Test
    public void argumentsWithoutAnActionGoToTheStart() throws Exception {
        IAuthenticationManager auth = NdUc.getIAuthenticationManager();
        // The SDK session is made directly, not through SignIn.signIn(), and logout() runs only
        // after setup(), so the routing happens while signed in.
        auth.login(SignIn.ACCOUNT, SignIn.PASSWORD, null, null);
        // The args JSON carries an id but no action field.
        Intent intent = new Intent(app, AppJumpActivity.class).putExtra("args", "{\"id\":\"9\"}").putExtra("from_main", true);
        Robolectric.buildActivity(AppJumpActivity.class, intent).setup();
        auth.logout();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // With a default of false, this only checks that jump is absent or false.
        assertFalse(next.getBooleanExtra("jump", false));
    }

    @Test
    public void unreadableArgumentsGoToTheStart() {
        // The same extras as the previous test, but args is not JSON; the next activity is read at
        // once, without waiting.
        Intent intent = new Intent(app, AppJumpActivity.class).putExtra("args", "not json").putExtra("from_main", true);
        Robolectric.buildActivity(AppJumpActivity.class, intent).setup();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
