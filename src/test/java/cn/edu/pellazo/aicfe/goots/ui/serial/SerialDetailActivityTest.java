/*
 * Robolectric tests of the series detail screen for series "301", opened the way the app opens it:
 * CoachClaimRouter.openSerialLesson starts from a bare host Activity, and the intent it started is
 * replayed into SerialDetailActivity. The first test applies for the series and follows it into
 * the mine tab's applied-course list, where it searches and then cancels the application; it then
 * opens the catalog's test and discussion rows and posts a comment. The second test runs under
 * another account with the double-mode flag off: it opens live lessons from the catalog and
 * applies from the ongoing-lesson page. Requests are checked through the call records of Screens,
 * MicroCourseDetail2ActivityTest and StandInServer, and the static helpers here are reused by the
 * other serial tests.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseOnGoing2Activity;
import cn.edu.pellazo.aicfe.goots.ui.mine.BadgesTest;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseActivityTest;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseDetail2ActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.StandInServer;

/** A series lesson as the serial list opens it (CoachClaimRouter.openSerialLesson), its catalog and a discussion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class SerialDetailActivityTest {

    /**
     * Runs after each test, including one that failed, before the next test starts.
     */
    @After
    public void close() {
        Screens.closeAll();
    }

    /** The series page's own apply button (the catalog below has one of the same id, hidden there). */
    static TextView applyButton(SerialDetailActivity detail) {
        // fl_container's grandparent is the NestedScrollView (see scrollToCatalog), so one more
        // getParent reaches the group that holds both the scroll view and the button; changing
        // that nesting in the layout breaks this lookup.
        ViewGroup content = (ViewGroup) detail.findViewById(R.id.fl_container).getParent().getParent().getParent();
        // The button is taken by position as that group's last child, so a view placed after it in
        // the layout would be returned instead, and the cast fails if that view is not a TextView.
        return (TextView) content.getChildAt(content.getChildCount() - 1);
    }

    /** Scrolls the series page down to the end of its catalog, as a finger would. */
    static void scrollToCatalog(SerialDetailActivity detail) throws Exception {
        // Scrolling by the full height of the scroll view's single child asks for a point at or
        // past the end, so the page comes to rest at its bottom, where the catalog rows are laid
        // out.
        NestedScrollView page = (NestedScrollView) detail.findViewById(R.id.fl_container).getParent().getParent();
        page.scrollTo(0, page.getChildAt(0).getHeight());
        MicroCourseActivityTest.settle();
    }

    /**
     * Returns the first laid-out row whose collected texts include the given string as a whole
     * text, so "勾股定理" would not match a row reading "勾股定理的应用". Only the children the RecyclerView
     * has attached are searched, which is why callers scroll the catalog into view first. A miss
     * throws with every text the list shows.
     */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MicroCourseActivityTest.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + MicroCourseActivityTest.texts(list));
    }

    /**
     * The signed-in student applies for the series: 我的's 课程报名 lists it under 系列课程 (not once searched for 物理)
     * and opens it as applied; cancelled there, it leaves that list.
     */
    @Test
    public void showsTheSeriesAppliesCancelsAndOpensItsItems() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        // The plain Activity is only the context the router starts from; the intent it started is
        // read back with getNextStartedActivity and used to build the detail, so the detail gets
        // exactly the extras the router set.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CoachClaimRouter.openSerialLesson(host, "301");
        SerialDetailActivity detail = Robolectric.buildActivity(SerialDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        MicroCourseActivityTest.settle();
        List<String> shown = MicroCourseActivityTest.texts(detail.getWindow().getDecorView());
        // Each string must be the whole text of some view, not a fragment of a longer one.
        assertTrue(shown.toString(), shown.contains("全等三角形与勾股定理") && shown.contains("王老师 / 数学 / 骨干教师")
                && shown.contains("海淀区 第一中学") && shown.contains("数学"));

        // The same button is read again after the tap, so its label must change in place from
        // 报名系列课 to 已报名 without the screen being rebuilt.
        TextView apply = applyButton(detail);
        assertEquals("报名系列课", apply.getText().toString());
        MicroCourseActivityTest.tap(apply);
        MicroCourseActivityTest.settle();
        assertEquals("已报名", apply.getText().toString());

        // The applied-course screen is the activity started from the mine tab's rl_course_apply,
        // and rb_micro_course switches it to its series list.
        OnlineMainActivity main = BadgesTest.mineTab();
        Screens.click(main.findViewById(R.id.rl_course_apply));
        Activity applied = Screens.next(main);
        Screens.click(applied.findViewById(R.id.rb_micro_course));
        Screens.settle(applied);
        // The series list is read through the private field serialFragment, so renaming that field
        // breaks this test at run time, not at compile time.
        View serials = ((SerialListFragment) ReflectionHelpers.getField(applied, "serialFragment")).getView();
        // Only the series just applied for is listed; 高一物理力学入门, which this student has not applied
        // for, must be absent.
        assertTrue(Screens.texts(serials).toString(), Screens.texts(serials).contains("初二数学几何专题")
                && !Screens.texts(serials).contains("高一物理力学入门"));
        // Its search: the word typed shows in the box and is sent, and the list holds only series of that word.
        Screens.click(serials.findViewById(R.id.rl_search));
        // Robolectric does not pass results between activities, so the search screen's result
        // intent is handed to the applied-course screen by receiveResult, with the search screen's
        // own intent as the request.
        Activity search = Screens.next(applied);
        ((EditText) search.findViewById(R.id.et_search)).setText("物理");
        Screens.click(search.findViewById(R.id.tv_search));
        shadowOf(applied).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Screens.settle(applied);
        assertEquals("物理", ((TextView) serials.findViewById(R.id.search_edit)).getText().toString());
        // The word reaches the server as the keyword query parameter of the latest student_applied
        // GET recorded.
        assertEquals("物理", Screens.lastCall("GET", "/portal.example/api/v1/serial_lessons/actions/student_applied").query.get("keyword"));
        // No applied series matches 物理, so the list shows its empty text.
        assertTrue(Screens.texts(serials).toString(), Screens.texts(serials).contains("暂无数据"));
        // Clearing the search box brings the applied series back so it can be tapped.
        Screens.click(serials.findViewById(R.id.search_del_img));
        Screens.settle(applied);
        Screens.tap(serials, "初二数学几何专题");
        // The detail reopened from the applied list already reads 已报名; tapping its button cancels
        // the application and restores 报名系列课.
        SerialDetailActivity again = (SerialDetailActivity) Screens.next(applied);
        assertEquals("已报名", applyButton(again).getText().toString());
        MicroCourseActivityTest.tap(applyButton(again));
        MicroCourseActivityTest.settle();
        assertEquals("报名系列课", applyButton(again).getText().toString());
        // The applied list is not reopened here, so its 暂无数据 shows that it reloaded itself after
        // the cancel made on the other screen.
        assertTrue(Screens.texts(serials).toString(), Screens.texts(serials).contains("暂无数据"));

        // The first detail screen is still alive, and its catalog is used for the rest of the
        // test.
        RecyclerView catalog = detail.findViewById(R.id.rv_series_detail);
        scrollToCatalog(detail);
        // The test row is found by its string-resource label. getLongExtra's default of 0 makes a
        // missing test-id extra fail the check below.
        MicroCourseActivityTest.tap(row(catalog, detail.getString(R.string.serial_item_test)));
        Intent test = shadowOf(detail).getNextStartedActivity();
        assertEquals(SerialItemTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(41L, test.getLongExtra("serial_lesson_test_id", 0));

        MicroCourseActivityTest.tap(row(catalog, "勾股定理有哪些证明方法？"));
        Intent discussionIntent = shadowOf(detail).getNextStartedActivity();
        // The discussion id is read with getIntExtra, so it must have been stored as an int: an
        // extra put as a long would read back as the default 0.
        assertEquals(71, discussionIntent.getIntExtra("serial_item_discussion_id", 0));

        SerialItemDiscussionActivity discussion = Robolectric.buildActivity(SerialItemDiscussionActivity.class, discussionIntent).setup().get();
        MicroCourseActivityTest.settle();
        assertEquals("说说你知道的证明方法。", ((TextView) discussion.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(MicroCourseActivityTest.texts(discussion.getWindow().getDecorView()).contains("我用赵爽弦图拼出了勾股定理。"));
        EditText input = discussion.findViewById(R.id.edt_discuss);
        input.setText("还可以用面积法证明");
        // IME_ACTION_SEND acts as the keyboard's send key; the typed text must then appear in the
        // body of the latest comment/create POST, together with module discussion.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        MicroCourseActivityTest.settle();
        String posted = MicroCourseDetail2ActivityTest.last("POST", "/portal.example/api/v1/comment/create").bodyText();
        assertTrue(posted, posted.contains("\"module\":\"discussion\"") && posted.contains("还可以用面积法证明"));
    }

    /**
     * A school student (not in double mode) opens the series' live lesson under way and applies for the series there.
     * student02: no other test enrols it in the series.
     */
    @Test
    public void aLiveLessonOfTheSeriesOpensItsPageWhereTheSeriesIsApplied() throws Exception {
        SignIn.signIn("student02", "Study2024");
        Screens.loadBaseData();
        // The double-mode flag is turned off for this test and written back to true in finally,
        // whatever the outcome, so tests run later see it true.
        AppPreferences.getInstance().saveBoolean("current_mode_is_double", false);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            CoachClaimRouter.openSerialLesson(host, "301");
            SerialDetailActivity detail = Robolectric.buildActivity(SerialDetailActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            MicroCourseActivityTest.settle();
            RecyclerView catalog = detail.findViewById(R.id.rv_series_detail);
            scrollToCatalog(detail);
            MicroCourseActivityTest.tap(row(catalog, "勾股定理的应用"));
            MicroCourseActivityTest.settle();
            // Tapping the live lesson's row must fetch that lesson, id 31, and start
            // CourseOnGoing2Activity without leaving a dialog open.
            assertTrue(MicroCourseDetail2ActivityTest.last("GET", "/portal.example/api/v1/master/school/live_lessons/31") != null);
            // Passes when no dialog was shown at all or the latest one is no longer showing.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            Intent page = shadowOf(detail).getNextStartedActivity();
            assertEquals(CourseOnGoing2Activity.class.getName(), page.getComponent().getClassName());
            // its other live lesson, the live tab's 分数的加减法, is in the catalog and opens alike
            MicroCourseActivityTest.tap(row(catalog, "分数的加减法"));
            MicroCourseActivityTest.settle();
            assertTrue(MicroCourseDetail2ActivityTest.last("GET", "/portal.example/api/v1/master/school/live_lessons/8") != null);
            assertEquals(CourseOnGoing2Activity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

            // The ongoing page is built from the intent started for lesson 31, not the later one
            // for lesson 8.
            CourseOnGoing2Activity ongoing = Robolectric.buildActivity(CourseOnGoing2Activity.class, page).setup().get();
            MicroCourseActivityTest.settle();
            List<String> intro = MicroCourseActivityTest.texts(ongoing.getWindow().getDecorView());
            assertTrue(intro.toString(), intro.contains("面向年级：八年级") && intro.contains("18人报名"));
            MicroCourseActivityTest.tapTab(ongoing, "课程目录");
            // The call count is taken before the apply tap so that only calls caused by that tap
            // are checked below.
            int before = StandInServer.calls().size();
            TextView apply = null;
            // The button is looked up by id among the touchable views that are shown, and the last
            // match wins; if none is shown, apply stays null and the tap below fails.
            for (View view : ongoing.getWindow().getDecorView().getTouchables()) {
                if (view.getId() == R.id.tv_apply_series && view.isShown()) apply = (TextView) view;
            }
            MicroCourseActivityTest.tap(apply);
            MicroCourseActivityTest.settle();
            assertEquals("已报名", apply.getText().toString());
            List<StandInServer.Call> after = StandInServer.calls().subList(before, StandInServer.calls().size());
            assertTrue(after.stream().anyMatch(call -> call.path.equals("/portal.example/api/v1/serial_lessons/actions/apply")));
            // The lesson's introduction is loaded again after the series is applied for.
            assertTrue(after.stream().anyMatch(call -> call.path.equals("/portal.example/api/v1/master/school/live_lessons/31")));
        } finally {
            AppPreferences.getInstance().saveBoolean("current_mode_is_double", true);
        }
    }
}
