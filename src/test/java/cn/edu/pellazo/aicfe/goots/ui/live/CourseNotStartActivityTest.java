package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** A lesson not yet started, as a list row and a series' catalogue open it: the student enrols and cancels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class CourseNotStartActivityTest {

    private static CourseNotStartActivity open(String lessonId, String title) throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        GootsNotStartLessonBean lesson = new GootsNotStartLessonBean();
        lesson.setLive_lesson_id(lessonId);
        lesson.setTitle(title);
        CourseNotStartActivity.launch(list, lesson, true);
        Intent intent = shadowOf(list).getNextStartedActivity();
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
        int since = StandInServer.calls().size();

        Screens.tap(enter);
        Screens.settle();
        assertEquals("POST", Screens.callsTo("/portal.example/api/v1/master/live_lessons/9/actions/apply", since).get(0).method);
        assertEquals("取消报名", enter.getText().toString());
        assertEquals("13人报名", count.getText().toString());

        Screens.tap(enter);
        Screens.settle();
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
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("13人报名"));

        Screens.tap(enter);
        Screens.settle();
        assertEquals("报名", enter.getText().toString());
    }
}
