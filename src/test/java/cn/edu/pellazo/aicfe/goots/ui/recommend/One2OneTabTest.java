package cn.edu.pellazo.aicfe.goots.ui.recommend;

import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.settle;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.tap;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentTabHost;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The one-to-one tab of the main screen: the teacher lists of its first page, a row opening its teacher, recommended teachers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class One2OneTabTest {

    /** MainActivity with its one-to-one tab tapped (before the tabs' fragments are made, so only that tab's is). */
    static MainActivity one2OneTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        FragmentTabHost tabs = controller.get().findViewById(R.id.tab_host);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        controller.start().resume().visible();
        settle();
        return Screens.open(controller);
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void showsRecommendedTeachersAndTheFollowedOnesWhenChosen() throws Exception {
        MainActivity main = one2OneTab();
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.contains("王老师"));

        tap(main, "推荐教师");
        settle();
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(sort.getContentView(), "我关注的");
        settle();
        shown = texts(main);
        assertTrue(shown.toString(), shown.contains("李老师"));
        assertFalse(shown.contains("王老师"));

        // A row's tap opens the teacher's page once.
        tap(main, "李老师");
        assertEquals(TeacherInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** 帮我推荐老师 for 数学 lists the subject's teachers; each opens his own page (张老师, t1003). */
    @Test
    public void aRecommendedTeacherOpensHisPage() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        MainActivity main = one2OneTab();
        tap(main, "帮我推荐老师");
        settle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "数学");
        settle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "张老师");
        Activity teacher = Screens.next(main);
        assertTrue(teacher instanceof TeacherInfoActivity);
        assertTrue(texts(teacher).toString(), texts(teacher).contains("张老师"));
    }
}
