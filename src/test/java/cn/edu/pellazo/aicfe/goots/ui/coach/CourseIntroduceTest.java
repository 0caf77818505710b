/*
 * Checks the course introduction shown on a lesson's replay page. The test signs in, loads base
 * data and forgets the calls, then builds a LessonInfo whose teacher brief carries only ids. It
 * opens ReplayWebActivity and checks that the teacher's record is requested by user id and that
 * the lesson name and the server's teacher details are shown. Tapping the teacher row must open
 * TeacherInfoActivity with that record.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The course introduction of a lesson's replay: the lesson, and its teacher as the server knows them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class CourseIntroduceTest {

    @Test
    @Config(qualifiers = "h1200dp")
    public void showsTheLessonAndItsTeacherFromTheServer() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        // Calls are forgotten after the base data loads, so lastCall sees only requests from the
        // replay page.
        Screens.forgetCalls();
        LessonInfo lesson = new LessonInfo();
        lesson.setLesson_id("lesson-9");
        lesson.setName("勾股定理复习");
        lesson.setCourse_type(LessonInfo.COURSE_TYPE_TEACH);
        GuideTeacherInfo teacher = new GuideTeacherInfo();
        teacher.setId("t1001");
        // The teacher's record is requested by user_id (u1001), not by id, as the request checked
        // below shows.
        teacher.setUser_id("u1001");
        lesson.setTeacherbrief(teacher);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReplayWebActivity.start(host, lesson, true, false);
        Activity replay = Screens.next(host);
        // The record request uses the brief's user_id as the last path segment.
        assertNotNull(Screens.lastCall("GET", "/portal.example/api/v1/master_infos/u1001"));
        List<String> shown = Screens.texts(replay);
        // The teacher line and the school line come from the server's record, since the brief set
        // up above holds only ids.
        assertTrue(shown.toString(), shown.contains("勾股定理复习") && shown.contains("王老师 / 数学 / 骨干教师") && shown.contains("海淀区 第一中学"));
        // Opened to lead to its teacher, the teacher row opens the teacher's page with her record.
        Screens.click(replay.findViewById(R.id.rl_teacher_info));
        Activity page = Screens.next(replay);
        assertTrue(page instanceof TeacherInfoActivity);
        assertTrue(Screens.texts(page).toString(), Screens.texts(page).contains("王老师"));
    }
}
