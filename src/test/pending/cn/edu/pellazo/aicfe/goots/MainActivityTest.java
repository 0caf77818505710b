package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.TeacherMessage;
import cn.edu.pellazo.aicfe.goots.observer.IMMessageReceiver;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.StandInServer;

/**
 * The main screen: its tabs, the red point that a teacher's message raises, and the jump into a live lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ONE2ONE = "cn.edu.pellazo.aicfe.goots.ui.recommend.One2OneNewFragment";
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

    /** Each tab shows the fragment its tag names, a BaseFragment that casts its host to MainActivity. */
    @Test
    public void hostsTheTabFragmentsOfTheBuild() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabHost = main.findViewById(R.id.tab_host);
        assertTrue(tabHost.getTabWidget().getTabCount() > 0);
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            tabHost.setCurrentTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
            assertTrue(fragment instanceof BaseFragment);
            assertEquals(tabHost.getCurrentTabTag(), fragment.getClass().getName());
            assertTrue(fragment.isResumed());
        }
    }

    @Test
    public void teacherMessageToThisUserRaisesTheRedPoint() {
        AppPreferences.getInstance().setHaveTips(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TeacherMessage message = new TeacherMessage();
        message.setType(100);
        message.setUserid(AppPreferences.getInstance().getUserId());
        IMMessageReceiver.getInstance().onEvent(Collections.singletonList(
                MessageBuilder.createTextMessage("teacher", SessionTypeEnum.P2P, JsonUtils2.toJson(message))));

        assertTrue(AppPreferences.getInstance().isHaveTips());
        FragmentTabHost tabHost = main.findViewById(R.id.tab_host);
        View one2one = null;
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            tabHost.setCurrentTab(i);
            if (ONE2ONE.equals(tabHost.getCurrentTabTag())) {
                one2one = tabHost.getTabWidget().getChildTabViewAt(i);
            }
        }
        assertEquals(View.VISIBLE, one2one.findViewById(R.id.iv_red_point).getVisibility());
    }

    @Test
    public void liveJumpEntersTheLesson() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("lesson_id", "42").putExtra("live", true);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.edu.pellazo.aicfe.goots.ui.coach.JoinLiveActivity", join.getComponent().getClassName());
        assertEquals("42", join.getStringExtra("lesson_id"));
    }
}
