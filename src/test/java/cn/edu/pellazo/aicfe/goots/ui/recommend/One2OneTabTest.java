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

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The one-to-one tab of the main screen: the teacher lists of its first page, a row opening its teacher, recommended
 * teachers, the student's own coaching records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class One2OneTabTest {

    /** MainActivity with its one-to-one tab tapped (before the tabs' fragments are made, so only that tab's is). */
    public static MainActivity one2OneTab() throws Exception {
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

    /** The teacher's page that a row of the tab's current list opens. */
    private static TeacherInfoActivity openTeacher(MainActivity main, String name) throws Exception {
        tap(main, name);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        TeacherInfoActivity teacher = Robolectric.buildActivity(TeacherInfoActivity.class, opened.intent).setup().get();
        settle();
        return teacher;
    }

    /** Chooses a list in the popup of the tab that names the list shown. */
    private static void chooseList(MainActivity main, String shown, String list) throws Exception {
        tap(main, shown);
        settle();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), list);
        settle();
    }

    /**
     * 学科 英语 keeps the English teacher of the recommended ones; following him on his page shows again when it
     * opens and lists him under 我关注的, until he is unfollowed.
     */
    @Test
    public void showsRecommendedTeachersAndTheFollowedOnesWhenChosen() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        MainActivity main = one2OneTab();
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.contains("王老师") && shown.contains("李老师"));
        tap(main, "学科");
        settle();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "英语");
        settle();
        shown = texts(main);
        assertTrue(shown.toString(), shown.contains("李老师"));
        assertFalse(shown.contains("王老师"));

        TeacherInfoActivity teacher = openTeacher(main, "李老师");
        tap(teacher, "+关注");
        settle();
        assertTrue(texts(teacher).contains("已关注"));
        teacher.onBackPressed();
        assertTrue(texts(openTeacher(main, "李老师")).contains("取消关注"));

        chooseList(main, "推荐教师", "我关注的");
        assertTrue(texts(main).contains("李老师"));
        teacher = openTeacher(main, "李老师");
        tap(teacher, "取消关注");
        settle();
        assertTrue(texts(teacher).contains("关注"));
        chooseList(main, "我关注的", "推荐教师");
        chooseList(main, "推荐教师", "我关注的");
        assertFalse(texts(main).contains("李老师"));
        assertTrue(texts(main).contains("暂无数据"));
    }

    /** A student's coaching records are his own: student02's list holds his coaching with 李老师, not student01's with 王老师. */
    @Test
    public void theCoachingRecordsAreTheStudentsOwn() throws Exception {
        SignIn.signIn("student02", "Study2024");
        MainActivity main = one2OneTab();
        tap(main, "辅导记录");
        Activity records = Screens.next(main);
        assertTrue(records instanceof MyCoachActivity);
        assertTrue(texts(records).toString(), texts(records).contains("李老师") && !texts(records).contains("王老师"));
    }

    /** A teacher's page names what his record's codes stand for, and 微课 counts and opens the micro-courses he made. */
    @Test
    @Config(application = StartApplication.class, qualifiers = "h1000dp")
    public void aTeachersPageNamesHisRecordAndOpensHisMicroCourses() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        TeacherInfoActivity teacher = openTeacher(one2OneTab(), "李老师");
        List<String> shown = texts(teacher);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("4.5", "海淀区", "九年级", "一级教师", "英语")));
        tap(teacher, "微课（2）");
        assertTrue(texts(Screens.next(teacher)).containsAll(Arrays.asList("勾股定理", "一般现在时的用法")));
    }

    /**
     * 王老师's page names her 擅长知识点 KC-0801 from the knowledge tree that the sign-in's base data loads; her 微课
     * counts every micro-course that names her as its maker (r9001 and res-11 among them) and opens them.
     */
    @Test
    @Config(application = StartApplication.class, qualifiers = "h1000dp")
    public void aTeachersMicroCoursesAreAllThatHeMade() throws Exception {
        cn.edu.pellazo.aicfe.goots.ui.live.Screens.forgetRepeats();
        SignIn.signIn();
        Screens.loadBaseData();
        TeacherInfoActivity teacher = openTeacher(one2OneTab(), "王老师");
        tap(teacher, "微课（6）");
        List<String> shown = texts(Screens.next(teacher));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("一次函数的图像", "二次函数的图像与性质", "一次函数的定义")));
        teacher.<RecyclerView>findViewById(R.id.recycler_view).scrollBy(0, 1000);
        settle();
        assertTrue(texts(teacher).toString(), texts(teacher).containsAll(Arrays.asList("擅长知识点", "一次函数")));
    }

    /** 帮我推荐老师 for 英语 finds none of the maths teachers; for 数学 it lists them, each opening his own page (张老师, t1003). */
    @Test
    public void aRecommendedTeacherOpensHisPage() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        MainActivity main = one2OneTab();
        tap(main, "帮我推荐老师");
        settle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "英语");
        settle();
        assertEquals("该学科目前无合适推荐教师，请你选择其他学科老师进行推荐", ShadowToast.getTextOfLatestToast());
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
