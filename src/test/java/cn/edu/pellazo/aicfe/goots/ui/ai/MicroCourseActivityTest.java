/*
 * Robolectric tests for the micro-course list screen. The screen is reached through MainActivity's
 * 更多 link or built directly. The tests work its search, 优质 toggle, filter popup (subjects,
 * resource types, school stages), sort tabs and recreation. They assert the course titles held by
 * the current page. Each test starts StandInServer and sets MyApplication.appContext before any
 * activity is built. Then it acts through tap, settle and tapTab, which
 * MicroCourseDetail2ActivityTest also uses. It reads results through titles, texts and fields read
 * by reflection.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.ui.live.Screens;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MicroCourseActivityTest {

    /**
     * Runs before each test so that every request the activities make reaches a running
     * StandInServer, and code that reads MyApplication.appContext finds the Robolectric
     * application.
     */
    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        MyApplication.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Makes 30 rounds of a 40 ms real sleep followed by 40 ms of main-looper idling, about 1.2 s
     * in all. The sleep lets work on other threads, such as server replies, finish. The idling
     * then runs what that work posted back to the main thread. Callers run it after each action
     * whose effect arrives later.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Walks the tree depth first, each parent before its children, so texts come out in layout
     * order. Because isShown also checks the ancestors, text inside a hidden container is skipped.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the view as a finger would, after checking that a user sees it (see shown). */
    public static void tap(View view) {
        // performClick calls the click listener directly, without dispatching touch events, so
        // only click handling is exercised.
        shown(view).performClick();
    }

    /**
     * The view, after checking that it is shown, of some size and on its window's screen, and that a TextView or
     * ImageView shows its word (text, hint or drawable).
     */
    public static <T extends View> T shown(T view) {
        // isShown alone passes for a view that was never laid out, so the width and height checks
        // catch zero-size views.
        assertTrue(name(view) + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        // The part of the view inside each of its parents and inside the window.
        Rect seen = box(view);
        // Climbs while the parent is still a View, stopping at the window root. Rect.intersect
        // narrows seen in place at each step, so the check is against what every ancestor leaves
        // visible. For example, a view at (0, 900)–(100, 950) inside a parent spanning (0,
        // 0)–(360, 800) has no overlap, and the test fails.
        for (View parent = view; parent.getParent() instanceof View; ) {
            parent = (View) parent.getParent();
            assertTrue(name(view) + " is off the screen: " + seen, seen.intersect(box(parent)));
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean drawn = false;
            // getCompoundDrawables returns the start, top, end and bottom slots; any non-null slot
            // counts as a drawn word.
            for (Drawable drawable : text.getCompoundDrawables()) drawn |= drawable != null;
            assertTrue(name(view) + " has no word", text.length() > 0 || text.getHint() != null || drawn);
        } else if (view instanceof ImageView) {
            assertTrue(name(view) + " has no drawable", ((ImageView) view).getDrawable() != null);
        }
        return view;
    }

    /** Taps the tab with the title and lets its pager slide to the page (a drawn frame ends the slide). */
    public static void tapTab(Activity activity, String title) throws InterruptedException {
        View found = null;
        // getTouchables covers the whole window. contains compares whole strings, so the tab's
        // text must equal the title exactly. With no break, the last matching touchable wins.
        for (View tab : activity.getWindow().getDecorView().getTouchables()) {
            if (texts(tab).contains(title)) found = tab;
        }
        assertTrue("no tab " + title, found != null);
        tap(found);
        settle();
        // Drawing once into a 1×1 bitmap runs a frame, which ends the pager's slide. The second
        // settle lets the loading that the page change started complete.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        settle();
    }

    /**
     * Window coordinates, so the boxes of a view and of its parents can be intersected directly.
     */
    private static Rect box(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String name(View view) {
        // Uses the resource entry name, such as tv_more, when the view has an id, which makes
        // assertion messages readable.
        return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
    }

    /** The titles of the courses that the shown page of the list holds (the user scrolls to see them all), top first. */
    static List<String> titles(MicroCourseActivity activity) {
        // Reads private fields by name, so renaming currentFragment or resources breaks this at
        // run time, not at compile time. Because it reads the page's data list and not its row
        // views, rows scrolled off screen are included.
        MicroCourseFragment page = ReflectionHelpers.getField(activity, "currentFragment");
        List<String> out = new ArrayList<>();
        for (GootsResourcesBean course : ReflectionHelpers.<List<GootsResourcesBean>>getField(page, "resources")) out.add(course.getTitle());
        return out;
    }

    /** From the AI tab's 更多: the newest courses, those that a word, 优质 and a subject find, and one of them opened. */
    @Test
    @Config(application = StartApplication.class)
    public void theStudentFindsCoursesByWordSubjectAndExcellenceAndOpensOne() throws Exception {
        SignIn.signIn();
        Screens.loadCodeLists();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tap(main.findViewById(R.id.tv_more));
        // Robolectric only records the intent a tap starts. The test builds the next activity from
        // it.
        MicroCourseActivity activity = Robolectric.buildActivity(MicroCourseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(Arrays.asList("二次函数的图像与性质", "勾股定理", "一般现在时的用法", "一次函数的图像", "二次函数的顶点式", "配方法解一元二次方程",
                "用待定系数法求一次函数", "一次函数的图像与性质", "一次函数的定义"), titles(activity));

        tap(activity.findViewById(R.id.rl_search));
        // The search screen is started for a result. The test builds it from the recorded intent,
        // then hands its result back with receiveResult as the system would.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(" 函数 ");
        tap(search.findViewById(R.id.tv_search));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        settle();
        assertEquals("函数", ((TextView) activity.findViewById(R.id.search_edit)).getText().toString());
        // Of the nine courses, the six whose titles contain 函数 remain. 勾股定理, 一般现在时的用法 and
        // 配方法解一元二次方程 drop out.
        assertEquals(Arrays.asList("二次函数的图像与性质", "一次函数的图像", "二次函数的顶点式", "用待定系数法求一次函数", "一次函数的图像与性质",
                "一次函数的定义"), titles(activity));
        // Clearing the word hides the delete icon and brings back all nine titles.
        tap(activity.findViewById(R.id.search_del_img));
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.search_del_img).getVisibility());
        assertEquals(9, titles(activity).size());

        tap(activity.findViewById(R.id.tv_excellent));
        settle();
        assertEquals(Arrays.asList("一般现在时的用法", "一次函数的图像"), titles(activity));
        tap(activity.findViewById(R.id.tv_filter));
        settle();
        // The popup and its grid are fetched once and reused after reopening, so the colour checks
        // read the same views.
        PopupWindow popup = ReflectionHelpers.getField(activity, "screenPopup");
        GridView subjects = popup.getContentView().findViewById(R.id.gridview);
        assertEquals(0xFF409EFF, Screens.find(subjects, "全部").getCurrentTextColor());
        tap(Screens.find(subjects, "英语"));
        settle();
        assertEquals(Arrays.asList("一般现在时的用法"), titles(activity));
        // Reopened, 筛选 shows 英语 in the chosen colours and 全部 in the plain ones; 英语 again only closes it.
        tap(activity.findViewById(R.id.tv_filter));
        settle();
        assertEquals(0xFF409EFF, Screens.find(subjects, "英语").getCurrentTextColor());
        assertEquals(0xFF606266, Screens.find(subjects, "全部").getCurrentTextColor());
        // Tapping the subject that is already chosen closes the popup, and the list stays narrowed
        // to 英语.
        tap(Screens.find(subjects, "英语"));
        settle();
        assertTrue(!popup.isShowing());

        MicroCourseFragment page = ReflectionHelpers.getField(activity, "currentFragment");
        View course = Screens.find(page.getView(), "一般现在时的用法");
        while (!(course.getParent() instanceof RecyclerView)) course = (View) course.getParent();
        tap(course);
        // The detail is started for a result, so its intent is read from the for-result queue.
        MicroCourseDetail2Activity detail = Robolectric.buildActivity(MicroCourseDetail2Activity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        settle();
        assertEquals("一般现在时的用法", ((TextView) detail.findViewById(R.id.tv_title_brief)).getText().toString());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("一般现在时表示经常发生的动作和现在的状态，第三人称单数动词加 -s 或 -es。"));
    }

    /** From the AI tab's 更多: the 资源类型 中考专题 lists only the courses of that type. */
    @Test
    @Config(application = StartApplication.class)
    public void theResourceTypeListsOnlyItsCourses() throws Exception {
        SignIn.signIn();
        // Unlike the first test, no code lists are loaded before MainActivity is built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tap(main.findViewById(R.id.tv_more));
        MicroCourseActivity activity = Robolectric.buildActivity(MicroCourseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        tap(activity.findViewById(R.id.tv_filter));
        settle();
        PopupWindow popup = ReflectionHelpers.getField(activity, "screenPopup");
        tap(Screens.find(popup.getContentView().findViewById(R.id.gv_resource_type), "中考专题"));
        settle();
        assertEquals(Arrays.asList("二次函数的图像与性质", "勾股定理", "二次函数的顶点式"), titles(activity));
    }

    @Test
    public void theTabsOrderTheListAndTheExcellentToggleAndTheSchoolStageNarrowIt() throws Exception {
        // Built directly, without sign-in and without the StartApplication config.
        MicroCourseActivity activity = Robolectric.buildActivity(MicroCourseActivity.class).setup().get();
        settle();
        // Each tab asks for its own order of the same nine courses.
        tapTab(activity, "最热");
        assertEquals(Arrays.asList("一次函数的图像", "勾股定理", "二次函数的顶点式", "二次函数的图像与性质", "配方法解一元二次方程", "一般现在时的用法",
                "一次函数的定义", "一次函数的图像与性质", "用待定系数法求一次函数"), titles(activity));
        tapTab(activity, "评分最高");
        assertEquals(Arrays.asList("一次函数的图像", "一般现在时的用法", "二次函数的顶点式", "一次函数的定义", "一次函数的图像与性质",
                "二次函数的图像与性质", "配方法解一元二次方程", "用待定系数法求一次函数", "勾股定理"), titles(activity));

        tap(activity.findViewById(R.id.tv_excellent));
        settle();
        assertEquals(Arrays.asList("一次函数的图像", "一般现在时的用法"), titles(activity));
        tap(activity.findViewById(R.id.tv_filter));
        settle();
        PopupWindow popup = ReflectionHelpers.getField(activity, "screenPopup");
        GridView stages = popup.getContentView().findViewById(R.id.gv_edu_period);
        // Picks the third stage cell by position. The request that follows must carry both that
        // stage and the 优质 flag, so the toggle survives a stage choice. The empty reply leaves the
        // no-data tip on screen.
        tap(stages.getChildAt(2));
        settle();
        StandInServer.Call asked = MicroCourseDetail2ActivityTest.last("GET", "/portal.example/resource/v1/resources_rss/actions/search/all");
        assertEquals("P3", asked.query.get("edu_period"));
        assertEquals("true", asked.query.get("excellent"));
        assertTrue(!popup.isShowing());
        assertEquals(0, titles(activity).size());
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.no_data_tip)));
    }

    /** The 资源类型 中考专题 stays when the student turns to the 最热 tab. */
    @Test
    public void theResourceTypeStaysOnAnotherTab() throws Exception {
        MicroCourseActivity activity = Robolectric.buildActivity(MicroCourseActivity.class).setup().get();
        settle();
        tap(activity.findViewById(R.id.tv_filter));
        settle();
        PopupWindow popup = ReflectionHelpers.getField(activity, "screenPopup");
        tap(Screens.find(popup.getContentView().findViewById(R.id.gv_resource_type), "中考专题"));
        settle();
        // After the switch, the 最热 page shows the same three 中考专题 courses in that tab's order.
        tapTab(activity, "最热");
        assertEquals(Arrays.asList("勾股定理", "二次函数的顶点式", "二次函数的图像与性质"), titles(activity));
    }

    /** Turned (the activity made again), the shown list takes the 教育学段 chosen: 高中 has none. */
    @Test
    public void afterTheScreenTurnsTheShownListTakesTheSchoolStage() throws Exception {
        ActivityController<MicroCourseActivity> controller = Robolectric.buildActivity(MicroCourseActivity.class).setup();
        settle();
        // recreate destroys the activity and builds a new one. controller.get() afterwards returns
        // the new instance, whose popup must still drive the shown list.
        controller.recreate();
        settle();
        MicroCourseActivity activity = controller.get();
        tap(activity.findViewById(R.id.tv_filter));
        settle();
        PopupWindow popup = ReflectionHelpers.getField(activity, "screenPopup");
        tap(Screens.find(popup.getContentView().findViewById(R.id.gv_edu_period), "高中"));
        settle();
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.no_data_tip)));
    }
}
