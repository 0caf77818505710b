package cn.edu.pellazo.aicfe.goots.ui.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A jump to a live lesson: the main screen hands the lesson to JoinLiveActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class JoinLiveTest {

    static JoinLiveActivity jumpToLive(String lessonId) throws Exception {
        Intent jump = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("live", true).putExtra("lesson_id", lessonId);
        MainActivity main = Screens.open(Robolectric.buildActivity(MainActivity.class, jump).create());
        Intent join = shadowOf(main).getNextStartedActivity();
        assertEquals(JoinLiveActivity.class.getName(), join.getComponent().getClassName());
        return Robolectric.buildActivity(JoinLiveActivity.class, join).setup().get();
    }

    @After
    public void forgetKickoffs() {
        AppPreferences.getInstance().clearKickoffLive();
        Screens.closeAll();
    }

    @Test
    public void theLessonIsEnteredAndEndsWhenItsInformationIsMissing() throws Exception {
        JoinLiveActivity join = jumpToLive("lesson-88");
        Screens.settle();
        assertEquals("未获取到课程信息", ShadowToast.getTextOfLatestToast());
        assertTrue(join.isFinishing());
    }

    @Test
    public void aLessonEnteredOnAnotherDeviceIsRefused() throws Exception {
        AppPreferences.getInstance().addKickoffLive("lesson-88");
        JoinLiveActivity join = jumpToLive("lesson-88");
        assertEquals("您已在其他设备进入课程", ShadowToast.getTextOfLatestToast());
        assertTrue(join.isFinishing());
    }
}
