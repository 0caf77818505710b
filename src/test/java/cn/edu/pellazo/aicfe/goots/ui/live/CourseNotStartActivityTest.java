/*
 * Checks the enrol and cancel cycle of a not-yet-started lesson on both lesson pages,
 * CourseNotStartActivity and CourseNotStart2Activity, through the tv_enter label, the member count
 * and the apply and apply_cancel calls. Each page is built from the intent that its launcher puts
 * on a plain activity, as a list row or the series' catalogue would. Two tests go further: one
 * follows an enrolment into 课程报名's list under OnlineMainActivity, and one shows that an enrolment
 * belongs to the signed-in student while the count is shared. Lesson 9 starts at 12 enrolled, and
 * every test that enrols cancels again, so each one ends with that count and 报名.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.ui.mine.CourseApply2Activity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** A lesson not yet started, as a list row and a series' catalogue open it: the student enrols and cancels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class CourseNotStartActivityTest {

    /**
     * Builds the lesson bean with only an id and a title, and lets the page load the rest, such as
     * the count and duration.
     */
    private static CourseNotStartActivity open(String lessonId, String title) throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        GootsNotStartLessonBean lesson = new GootsNotStartLessonBean();
        lesson.setLive_lesson_id(lessonId);
        lesson.setTitle(title);
        CourseNotStartActivity.launch(list, lesson, true);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The page is built from the intent that launch() started on the plain list activity, so
        // the extras are those a list row would pass.
        CourseNotStartActivity screen = Robolectric.buildActivity(CourseNotStartActivity.class, intent).setup().get();
        Screens.settle();
        return screen;
    }

    @Test
    public void enrolsAndCancelsTheLesson() throws Exception {
        CourseNotStartActivity screen = open("9", "三角形的内角和");
        TextView enter = screen.findViewById(R.id.tv_enter);
        TextView count = screen.findViewById(R.id.tv_member_count);
        assertEquals("报名", enter.getText().toString());
        assertEquals("12人报名", count.getText().toString());
        // Only the end of the text is matched, so a prefix before 预计45分钟 does not matter.
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).stream().anyMatch(text -> text.endsWith("预计45分钟")));
        // Calls are counted from here, so later lookups skip the page's own loading requests.
        int since = StandInServer.calls().size();

        Screens.tap(enter);
        Screens.settle();
        // The enrolment must be a POST to the lesson's apply action; the label and the count then
        // flip: 12 becomes 13.
        assertEquals("POST", Screens.callsTo("/portal.example/api/v1/master/live_lessons/9/actions/apply", since).get(0).method);
        assertEquals("取消报名", enter.getText().toString());
        assertEquals("13人报名", count.getText().toString());

        Screens.tap(enter);
        Screens.settle();
        // since still marks the time before the first tap, so this counts apply_cancel calls over
        // both taps and expects exactly one.
        assertEquals(1, Screens.callsTo("/portal.example/api/v1/master/live_lessons/9/actions/apply_cancel", since).size());
        assertEquals("报名", enter.getText().toString());
        assertEquals("12人报名", count.getText().toString());
    }

    /** The series' catalogue opens its lessons on CourseNotStart2Activity; the enrolment answer carries a code. */
    @Test
    public void enrolsAndCancelsFromTheSeriesLessonPage() throws Exception {
        Activity catalogue = Robolectric.buildActivity(Activity.class).setup().get();
        GootsNotStartLessonBean lesson = new GootsNotStartLessonBean();
        lesson.setLive_lesson_id("9");
        lesson.setTitle("三角形的内角和");
        // The router picks the page class, and the test relies on it choosing
        // CourseNotStart2Activity for this lesson.
        CoachClaimRouter.openNotStartedLesson(catalogue, lesson, true);
        CourseNotStart2Activity page = Robolectric.buildActivity(CourseNotStart2Activity.class,
                shadowOf(catalogue).getNextStartedActivity()).setup().get();
        Screens.settle();
        TextView enter = page.findViewById(R.id.tv_enter);
        assertEquals("报名", enter.getText().toString());
        int since = StandInServer.calls().size();

        Screens.tap(enter);
        Screens.settle();
        assertEquals(1, Screens.callsTo("/portal.example/api/v1/master/live_lessons/9/actions/apply", since).size());
        assertEquals("取消报名", enter.getText().toString());
        // The count is found by its text anywhere on the page, not by an id, so only the wording
        // 13人报名 is checked.
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("13人报名"));

        Screens.tap(enter);
        Screens.settle();
        assertEquals("报名", enter.getText().toString());
    }

    /** Opened with the lesson's id alone, the series lesson page loads the lesson and shows it. */
    @Test
    public void theSeriesLessonPageOpensFromTheLessonIdAlone() throws Exception {
        // Only course_lesson_id is passed and no lesson bean, so the page must fetch the lesson
        // itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseNotStart2Activity.class).putExtra("course_lesson_id", "9");
        CourseNotStart2Activity page = Robolectric.buildActivity(CourseNotStart2Activity.class, intent).setup().get();
        Screens.settle();
        // A page that finished here would mean it found no lesson to show.
        assertFalse(page.isFinishing());
        assertEquals("报名", ((TextView) page.findViewById(R.id.tv_enter)).getText().toString());
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("12人报名"));
    }

    /** The introduction made from the lesson's id alone: its teacher row opens the teacher once the lesson has come. */
    @Test
    public void theIntroductionByLessonIdOpensItsTeacherOnceTheLessonHasCome() throws Exception {
        // The double-mode flag is saved before the fragment is made, so the fragment reads it from
        // the start.
        AppPreferences.getInstance().saveBoolean("current_mode_is_double", true);
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        page.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CourseNotStartOnGoingIntroduceFragment.newInstanceWithLessonId("9", true)).commitNow();
        // the looper stands still from the open to the tap, so the lesson has not come yet
        page.findViewById(R.id.rl_teacher_info).performClick();
        // No activity started: a tap before the lesson's answer has arrived opens nothing.
        assertNull(shadowOf(page).getNextStartedActivity());

        // Settling lets the lesson load, after which the same row opens TeacherInfoActivity with
        // the lesson's teacher id, t1001.
        Screens.settle();
        Screens.tap(page.findViewById(R.id.rl_teacher_info));
        Intent teacher = shadowOf(page).getNextStartedActivity();
        assertEquals(TeacherInfoActivity.class.getName(), teacher.getComponent().getClassName());
        assertEquals("t1001", teacher.getStringExtra("teacher_id"));
    }

    /** A lesson that the student enrols for on the online 未开始 page is listed under 课程报名's 直播课程 until cancelled. */
    @Test
    public void anEnrolledLessonIsListedUnderCourseApplyUntilCancelled() throws Exception {
        SignIn.signIn();
        // The permissions are granted before OnlineMainActivity is built, so its setup runs with
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<OnlineMainActivity> controller = Robolectric.buildActivity(OnlineMainActivity.class).setup();
        OnlineMainActivity main = controller.get();
        Screens.settle();
        // rb_not_start switches the online screen to its 未开始 list, where the lesson's row is
        // tapped.
        Screens.tap(main.findViewById(R.id.rb_not_start));
        Screens.settle();
        Screens.tapRow(main.getWindow().getDecorView(), "三角形的内角和");
        CourseNotStartActivity lesson = Robolectric.buildActivity(CourseNotStartActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.settle();
        TextView enter = lesson.findViewById(R.id.tv_enter);
        Screens.tap(enter);
        Screens.settle();
        assertEquals("取消报名", enter.getText().toString());

        // Tab 1 is the mine tab, which holds the 课程报名 row that courseApply() taps.
        Screens.tap(((FragmentTabHost) main.findViewById(R.id.tab_host)).getTabWidget().getChildTabViewAt(1));
        Screens.settle();
        // courseApply() builds a new CourseApply2Activity each time, so this list and the one
        // after the cancel each show the enrolments at that moment.
        assertNotNull(Screens.find(courseApply(main).getWindow().getDecorView(), "三角形的内角和"));

        // The same lesson page and label are used again, so this tap cancels the enrolment made
        // above.
        Screens.tap(enter);
        Screens.settle();
        assertEquals("报名", enter.getText().toString());
        assertNull(Screens.find(courseApply(main).getWindow().getDecorView(), "三角形的内角和"));
        // The controller is taken down at the end so the online screen does not stay alive into
        // later tests.
        controller.pause().stop().destroy();
    }

    /** An enrolment is the student's own: another student may still enrol, and the count holds them both. */
    @Test
    public void anEnrolmentIsTheStudentsOwn() throws Exception {
        SignIn.signIn();
        // The default student enrols: the count goes from 12 to 13.
        Screens.tap(open("9", "三角形的内角和").findViewById(R.id.tv_enter));
        Screens.settle();
        SignIn.signIn("student02", "Study2024");
        // student02 opens the same lesson: still 报名 for them, but the count of 13 includes the
        // first student.
        CourseNotStartActivity other = open("9", "三角形的内角和");
        assertEquals("报名", ((TextView) other.findViewById(R.id.tv_enter)).getText().toString());
        assertEquals("13人报名", ((TextView) other.findViewById(R.id.tv_member_count)).getText().toString());

        SignIn.signIn();
        // Signed in again as the first student, a fresh page opens as enrolled, so its tap
        // cancels, leaving lesson 9 at 12 for other tests.
        CourseNotStartActivity own = open("9", "三角形的内角和");
        Screens.tap(own.findViewById(R.id.tv_enter));
        Screens.settle();
        assertEquals("报名", ((TextView) own.findViewById(R.id.tv_enter)).getText().toString());
    }

    /** 课程报名 (直播课程预约) of the mine tab, opened on its 直播课程. */
    private static CourseApply2Activity courseApply(OnlineMainActivity main) throws Exception {
        // The row starts CourseApply2Activity on main, and the next line builds it from that
        // started intent.
        Screens.tap(main.findViewById(R.id.rl_course_apply));
        CourseApply2Activity applied = Robolectric.buildActivity(CourseApply2Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.settle();
        return applied;
    }
}
