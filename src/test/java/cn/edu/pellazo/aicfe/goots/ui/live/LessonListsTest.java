/*
 * Drives MainActivity's live tab and the screens it opens: the ongoing, not-started and ended
 * lists, the specials list with its posters, the daily poster dialog, the sort and subject
 * filters, and the teacher pages. Most tests pick a tab by its fragment's class name, settle, then
 * find views by the text they show and tap them. The helpers shows() and assertShows() check
 * loaded images by their centre pixel, topRow() compares rows by their height on screen, and
 * endedPage() opens the ended list after signing in. StandInServer's call count, taken before an
 * action, limits request checks to that action.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.ui.recommend.One2OneNewFragment;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.teacher.TeacherCourseActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The lesson lists as the app shows them: the live tab of MainActivity with its three CourseListFragments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class LessonListsTest {

    @Before
    public void forgetRepeats() throws Exception {
        // Reset before every test in this class, as in the other test classes.
        Screens.forgetRepeats();
    }

    @Test
    public void liveTabListsOngoingAndNotStartedLessonsAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        View root = main.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("分数的加减法"));

        Screens.tap(main.findViewById(R.id.rb_not_start));
        Screens.settle();
        Screens.tapRow(root, "三角形的内角和");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseNotStartActivity.class.getName(), started.getComponent().getClassName());
        // The not-started row hands its bean to the page as the course_info extra; only its id, 9,
        // is checked.
        GootsNotStartLessonBean lesson = (GootsNotStartLessonBean) started.getSerializableExtra("course_info");
        assertEquals("9", lesson.getLive_lesson_id());
    }

    /** The colours of the specials' posters, stubs/standin/data/special-3.png, -5.png and -12.png. */
    private static final int POSTER_3 = 0xFFD32F2F, POSTER_5 = 0xFF388E3C, POSTER_12 = 0xFF1976D2;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the posters' own pixels
    public void allSpecialsListsThePostersAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        // The banner's first page must show poster 12, today's special.
        assertShows(POSTER_12, main.findViewById(R.id.viewpager)); // the banner's first page
        Screens.tap(main.findViewById(R.id.tv_all_special));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AllSpecialActivity.class.getName(), started.getComponent().getClassName());

        int since = StandInServer.calls().size();
        AllSpecialActivity specials = Robolectric.buildActivity(AllSpecialActivity.class, started).setup().get();
        Screens.settle();
        // The first load of the specials list asks from offset 0.
        assertEquals("0", Screens.callsTo("/portal.example/api/v1/master/special", since).get(0).query.get("offset"));
        RecyclerView list = specials.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount()); // today's special (12) among them
        // Child 0 is special 3 and child 1 is special 5, so the order of the answer is fixed by
        // these checks.
        assertShows(POSTER_3, list.getChildAt(0));
        Screens.tap(list.getChildAt(1));
        Intent opened = shadowOf(specials).getNextStartedActivity();
        assertEquals(SlpSpecialActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5", opened.getStringExtra("special_id"));
        // SlpSpecialActivity is built from the tapped row's intent, and its iv_poster must load
        // special 5's picture.
        assertShows(POSTER_5, Robolectric.buildActivity(SlpSpecialActivity.class, opened).setup().get().findViewById(R.id.iv_poster));

        // 已完成 lists only the finished special, 3
        Screens.tap(specials.findViewById(R.id.tv_sort_status));
        Screens.settle();
        // The status popup is taken as the latest popup window the application shadow recorded.
        Screens.tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "已完成");
        Screens.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        Screens.tap(list.getChildAt(0));
        assertEquals("3", shadowOf(specials).getNextStartedActivity().getStringExtra("special_id"));
    }

    /** Waits until a shown image under the view is the picture of that colour, as loaded from its address. */
    private static void assertShows(int colour, View view) throws InterruptedException {
        // Images load after their request returns, so this settles up to five times before the
        // final assertion.
        for (int i = 0; i < 5 && !shows(colour, view); i++) {
            Screens.settle();
        }
        // The colour in hex is the failure message, so a miss names the poster expected.
        assertTrue(Integer.toHexString(colour), shows(colour, view));
    }

    /**
     * Looks for an ImageView that is shown and holds a bitmap, and compares only its centre pixel:
     * a 100×60 bitmap is read at (50, 30). Groups are searched depth first, and the first match
     * ends the search.
     */
    private static boolean shows(int colour, View view) {
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == colour;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(colour, ((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void todaysPosterShowsOnceADayOnTheNotStartedPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // first_poster is reset to 0L before the live tab opens, so a value saved by an earlier
        // test does not decide whether the poster appears.
        AppPreferences.getInstance().saveObjectWithContext(main, "first_poster", 0L);
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        int since = StandInServer.calls().size();
        Screens.tap(main.findViewById(R.id.rb_not_start));
        Screens.settle();
        Dialog poster = ShadowDialog.getLatestDialog();
        assertTrue(poster.isShowing());
        assertShows(POSTER_12, poster.findViewById(R.id.iv_cover));
        Screens.tap(poster.findViewById(R.id.iv_cover));
        // Tapping the poster's image starts special 12's page.
        assertEquals("12", shadowOf(main).getNextStartedActivity().getStringExtra("special_id"));

        Screens.tap(main.findViewById(R.id.rb_ongoing));
        Screens.settle();
        Screens.tap(main.findViewById(R.id.rb_not_start));
        Screens.settle();
        // Leaving the not-started page and coming back makes no second todayList call, since since
        // was taken before the first visit.
        assertEquals(1, Screens.callsTo("/portal.example/api/v1/master/special/todayList", since).size());
    }

    /** 最热 lists the ended lessons with the most students first, 评分最高 the best rated first. */
    @Test
    public void endedPageSortsItsLessonsByStudentsAndByRating() throws Exception {
        MainActivity main = endedPage();
        View root = main.getWindow().getDecorView();
        // sorts[i] is the option chosen and firsts[i] is the lesson expected on top under it; the
        // sort header shows the current choice's name.
        String[] sorts = {"最新", "最热", "评分最高"};
        String[] firsts = {"一次函数的图像", "全等三角形的判定", "勾股定理的应用"};
        assertEquals(firsts[0], topRow(root, firsts));
        for (int i = 1; i < sorts.length; i++) {
            // The header is found by the name of the previous choice: for i = 1 it taps 最新 and
            // picks 最热, and 全等三角形的判定 must come first.
            Screens.tap(Screens.find(root, sorts[i - 1]));
            Screens.settle();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            Screens.tap(Screens.find(popup, sorts[i]));
            Screens.settle();
            assertEquals(sorts[i], firsts[i], topRow(root, firsts));
        }
    }

    /** Signs in and opens the 直播课 tab's ended page. */
    private static MainActivity endedPage() throws Exception {
        SignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        Screens.tap(main.findViewById(R.id.rb_complete));
        Screens.settle();
        return main;
    }

    /** The one of these lesson names that shows highest on the screen. */
    private static String topRow(View root, String... names) {
        // Returns null when none of the names is on screen, and Integer.MAX_VALUE lets the first
        // name found always win the first comparison.
        String top = null;
        int[] at = new int[2];
        int topY = Integer.MAX_VALUE;
        for (String name : names) {
            TextView view = Screens.find(root, name);
            if (view != null) {
                view.getLocationOnScreen(at);
                // A strict comparison means a tie keeps the name listed earlier.
                if (at[1] < topY) {
                    top = name;
                    topY = at[1];
                }
            }
        }
        return top;
    }

    /**
     * The not-started page's search, sort, filter and 已报名 sit above its list; 筛选 filters the list by the subject
     * it marks, and a tap on the marked one unmarks it and lifts the filter.
     */
    @Test
    public void notStartedPageFiltersItsListBySubject() throws Exception {
        SignIn.signIn();
        Screens.loadCodeLists();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        Screens.tap(main.findViewById(R.id.rb_not_start));
        Screens.settle();
        View root = main.getWindow().getDecorView();
        int[] row = new int[2];
        int[] control = new int[2];
        Screens.find(root, "三角形的内角和").getLocationOnScreen(row);
        for (String word : new String[]{"最新", "筛选", "已报名"}) {
            TextView view = Screens.find(root, word);
            assertNotNull(word, view);
            view.getLocationOnScreen(control);
            // Each control's bottom edge must sit at or above the first row's top, so none of them
            // overlaps the list.
            assertTrue(word, control[1] + view.getHeight() <= row[1]);
        }

        // The lesson, a 数学 lesson, must show only when the last subject tapped in a round is 数学:
        // {英语} hides it, {数学} shows it, and {英语, 数学} shows it.
        for (String[] taps : new String[][]{{"英语"}, {"数学"}, {"英语", "数学"}}) {
            Screens.tap(Screens.find(root, "筛选"));
            Screens.settle();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            for (String subject : taps) {
                // each tap on the list as it shows after the last one (a tap rebinds the options' views)
                Screens.tap(Screens.find(popup, subject));
                Screens.settle();
            }
            Screens.tap(Screens.find(popup, "确定"));
            Screens.settle();
            // The tap list is the failure message, so a failure names the round.
            assertEquals(Arrays.toString(taps), "数学".equals(taps[taps.length - 1]), Screens.find(root, "三角形的内角和") != null);
        }
        // The row names the lesson's subject as the code list does, not by its code.
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).stream().anyMatch(text -> text.startsWith("数学  ")));

        // The popup reopens with the applied 数学 marked; a tap unmarks it, and 确定 then sends no subject.
        Screens.tap(Screens.find(root, "筛选"));
        Screens.settle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(Screens.find(popup, "数学").isSelected());
        Screens.tap(Screens.find(popup, "数学"));
        Screens.settle();
        assertFalse(Screens.find(popup, "数学").isSelected());
        // Only the request sent by 确定 is of interest, so the count is taken just before it.
        int since = StandInServer.calls().size();
        Screens.tap(Screens.find(popup, "确定"));
        Screens.settle();
        List<StandInServer.Call> calls = Screens.callsTo("/portal.example/api/v1/master/live_lessons/students", since);
        // The last students request must lack the course key, so an unmarked subject lifts the
        // filter instead of sending an empty subject.
        assertFalse(calls.get(calls.size() - 1).query.toString(), calls.get(calls.size() - 1).query.containsKey("course"));
    }

    /**
     * The ended page's 筛选 offers 物理, the subject of 牛顿第一定律, and lists that lesson alone under it; its replay's
     * introduction shows its teacher as his record tells, asked by his user_id: 赵老师, who gives 物理.
     */
    @Test
    @Config(application = StartApplication.class, qualifiers = "h1200dp")
    public void endedPageFiltersItsListByPhysics() throws Exception {
        SignIn.signIn();
        Screens.loadCodeLists();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        Screens.tap(main.findViewById(R.id.rb_complete));
        Screens.settle();
        View root = main.getWindow().getDecorView();
        Screens.tap(Screens.find(root, "筛选"));
        Screens.settle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.tap(Screens.find(popup, "物理"));
        // Both taps go in before a settle, so 确定 applies 物理 as soon as it is marked.
        Screens.tap(Screens.find(popup, "确定"));
        Screens.settle();
        assertNotNull(Screens.find(root, "牛顿第一定律"));
        assertNull(Screens.find(root, "一次函数的图像"));
        Screens.tapRow(root, "牛顿第一定律");
        ReplayWebActivity replay = Robolectric.buildActivity(ReplayWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.settle();
        List<String> shown = Screens.texts(replay.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("赵老师 / 物理") && shown.contains("海淀区 第四中学"));
        // A 获取数据失败 toast would mean one of the teacher's requests failed even if the texts still
        // showed.
        assertFalse(ShadowToast.showedToast("获取数据失败"));
    }

    /** 精品 lists the excellent ended lessons only, and a sort keeps to them. */
    @Test
    public void endedPageListsTheExcellentLessonsOnlyAndSortsThem() throws Exception {
        MainActivity main = endedPage();
        View root = main.getWindow().getDecorView();
        // 精品 keeps only the excellent lessons; 一次函数的图像 is not one of them and drops out.
        Screens.tap(Screens.find(root, "精品"));
        Screens.settle();
        String[] names = {"一次函数的图像", "全等三角形的判定", "勾股定理的应用", "牛顿第一定律"};
        assertEquals("勾股定理的应用", topRow(root, names));
        assertNull(Screens.find(root, "一次函数的图像"));

        Screens.tap(Screens.find(root, "最新"));
        Screens.settle();
        Screens.tap(Screens.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "最热"));
        Screens.settle();
        // After sorting by 最热, the list still holds only excellent lessons: 全等三角形的判定, which is
        // first under 最热 on the full list, stays out.
        assertEquals("勾股定理的应用", topRow(root, names));
        assertNull(Screens.find(root, "全等三角形的判定"));
    }

    /** A 进行中 and a 未开始 lesson name their teacher as the lists do: his page is 王老师's, with his lessons and micro-courses. */
    @Test
    @Config(application = StartApplication.class, qualifiers = "h1200dp")
    public void aLessonOpensThePageOfItsTeacher() throws Exception {
        SignIn.signIn();
        // the student is in double mode, as the sign-in into MainActivity leaves it
        AppPreferences.getInstance().saveBoolean("current_mode_is_double", true);
        Screens.loadCodeLists();
        // The activity is only created here, so the live tab can be chosen before start and resume
        // show it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ((FragmentTabHost) controller.get().findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        MainActivity main = controller.start().resume().visible().get();
        Screens.settle();
        Screens.tapRow(main.getWindow().getDecorView(), "分数的加减法");
        // Joining an ongoing lesson first raises a dialog whose confirm button lets the lesson
        // page start.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertTheTeachersPage(Robolectric.buildActivity(CourseOnGoing2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get());
        Screens.tap(main.findViewById(R.id.rb_not_start));
        Screens.settle();
        Screens.tapRow(main.getWindow().getDecorView(), "三角形的内角和");
        assertTheTeachersPage(Robolectric.buildActivity(CourseNotStartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
        controller.pause().stop().destroy();
    }

    /**
     * Settles first because the lesson page's teacher row fills in from a request; then it opens
     * the teacher's page from rl_teacher_info and checks its fields and lesson counts.
     */
    private static void assertTheTeachersPage(Activity lesson) throws Exception {
        Screens.settle();
        assertTrue(Screens.texts(lesson.getWindow().getDecorView()).contains("王老师 / 数学 / 骨干教师"));
        Screens.tap(lesson.findViewById(R.id.rl_teacher_info));
        Activity teacher = Robolectric.buildActivity(TeacherInfoActivity.class, shadowOf(lesson).getNextStartedActivity()).setup().get();
        Screens.settle();
        List<String> shown = Screens.texts(teacher.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("王老师", "教龄：8", "海淀区", "第一中学", "高级教师", "骨干教师", "直播课（3）", "微课（6）")));
    }

    /** A teacher's page lists his own ended lessons under 直播课, none of another teacher's. */
    @Test
    public void teachersPageListsHisOwnLessons() throws Exception {
        SignIn.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ((FragmentTabHost) controller.get().findViewById(R.id.tab_host)).setCurrentTabByTag(One2OneNewFragment.class.getName());
        MainActivity main = controller.start().resume().visible().get();
        Screens.settle();
        Screens.tapRow(main.getWindow().getDecorView(), "王老师");
        Activity teacher = Robolectric.buildActivity(TeacherInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.settle();
        // the student scrolls down to the row
        teacher.findViewById(R.id.recycler_view).scrollBy(0, 200);
        Screens.settle();
        // The tap goes to the parent of the 直播课（3） text, the view that holds it.
        Screens.tap(((View) Screens.find(teacher.getWindow().getDecorView(), "直播课（3）").getParent()));
        Activity lessons = Robolectric.buildActivity(TeacherCourseActivity.class, shadowOf(teacher).getNextStartedActivity()).setup().get();
        Screens.settle();
        List<String> shown = Screens.texts(lessons.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("一次函数的图像", "全等三角形的判定", "勾股定理的应用")));
        // 牛顿第一定律 is another teacher's lesson and must not be listed here.
        assertFalse(shown.toString(), shown.contains("牛顿第一定律"));
        controller.pause().stop().destroy();
    }

    /** 已报名 on the ended page lists the ended lessons the student enrolled for, none here: the others leave the list. */
    @Test
    public void endedPageAppliedFilterDropsTheOtherLessons() throws Exception {
        MainActivity main = endedPage();
        View root = main.getWindow().getDecorView();
        assertNotNull(Screens.find(root, "一次函数的图像"));

        // The 已报名 control is found by its string resource, so the check follows the label if its
        // text changes.
        Screens.tap(Screens.find(root, main.getString(R.string.filter_applied)));
        Screens.settle();
        // With no enrolled ended lessons, the filter leaves none of the earlier rows.
        assertNull(Screens.find(root, "一次函数的图像"));
    }
}
