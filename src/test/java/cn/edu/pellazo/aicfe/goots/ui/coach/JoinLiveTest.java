/*
 * Checks the jump to a live lesson through AppJumpActivity's live_enter action. jumpToLive sends
 * the jump with its JSON args, follows the started intent into MainActivity, and builds
 * JoinLiveActivity from what the main screen starts next. Setup signs in both through SignIn and
 * through the account authentication manager. Teardown clears the stored kickoff lessons, closes
 * the screens and logs out, so no test leaves state for the next one. The three tests cover a
 * known lesson, a lesson the server does not return, and a lesson entered on another device.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.edu.pellazo.aicfe.goots.AppJumpActivity;
import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseOnGoing2Activity;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.nd.uc.account.NdUc;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A jump to a live lesson (AppJumpActivity's live_enter): the main screen hands the lesson to JoinLiveActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class JoinLiveTest {

    /**
     * Goes jump screen, then main screen, then join screen, and asserts that the main screen
     * starts JoinLiveActivity.
     */
    static JoinLiveActivity jumpToLive(String lessonId) throws Exception {
        // For lesson "8" the args are {"action":"live_enter","id":"8"}.
        String args = new JSONObject().put("action", "live_enter").put("id", lessonId).toString();
        Intent jump = new Intent(RuntimeEnvironment.getApplication(), AppJumpActivity.class)
                .putExtra("args", args).putExtra("from_main", true);
        Activity link = Robolectric.buildActivity(AppJumpActivity.class, jump).setup().get();
        // MainActivity is only created here; Screens.open takes the controller from there.
        MainActivity main = Screens.open(Robolectric.buildActivity(MainActivity.class,
                shadowOf(link).getNextStartedActivity()).create());
        Intent join = shadowOf(main).getNextStartedActivity();
        assertEquals(JoinLiveActivity.class.getName(), join.getComponent().getClassName());
        return Robolectric.buildActivity(JoinLiveActivity.class, join).setup().get();
    }

    @Before
    public void signIn() throws Exception {
        SignIn.signIn();
        // The account authentication manager is logged in with the same credentials that SignIn
        // uses.
        NdUc.getIAuthenticationManager().login(SignIn.ACCOUNT, SignIn.PASSWORD, null, null);
    }

    @After
    public void forgetKickoffs() throws Exception {
        // Kickoff lessons live in AppPreferences, so they are cleared after each test.
        AppPreferences.getInstance().clearKickoffLive();
        Screens.closeAll();
        NdUc.getIAuthenticationManager().logout();
    }

    @Test
    public void aLessonUnderWayOpensItsPage() throws Exception {
        // Lesson "8" is one the server returns as under way.
        JoinLiveActivity join = jumpToLive("8");
        Screens.settle();
        Activity lesson = Screens.next(join);
        assertTrue(lesson instanceof CourseOnGoing2Activity);
        assertTrue(Screens.texts(lesson).toString(), Screens.texts(lesson).contains("分数的加减法"));
        // Once the lesson page opens, the join screen finishes.
        assertTrue(join.isFinishing());
    }

    @Test
    public void aLessonTheServerDoesNotKnowEndsTheJoin() throws Exception {
        // The server returns no lesson for this id.
        JoinLiveActivity join = jumpToLive("lesson-88");
        Screens.settle();
        assertEquals("未获取到课程信息", ShadowToast.getTextOfLatestToast());
        assertTrue(join.isFinishing());
    }

    @Test
    public void aLessonEnteredOnAnotherDeviceIsRefused() throws Exception {
        // The lesson is marked as entered on another device before the jump.
        AppPreferences.getInstance().addKickoffLive("lesson-88");
        JoinLiveActivity join = jumpToLive("lesson-88");
        // No settle is needed; the toast is already shown when the join screen is set up.
        assertEquals("您已在其他设备进入课程", ShadowToast.getTextOfLatestToast());
        assertTrue(join.isFinishing());
    }
}
