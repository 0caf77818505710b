/*
 * Checks the ongoing lesson page, CourseOnGoing2Activity, first opened by id alone and then from
 * the live tab's list inside MainActivity. Entering the classroom must post the lesson id to
 * slplesson, start LiveVideoPlayer2Activity with the lesson, and finish the page. The second test
 * also follows the series the lesson belongs to: its catalogue opens another lesson of the series,
 * the series is applied for from the first lesson's page, and 我的 → 课程报名 → 系列课程 shows it as
 * applied. It cancels the series again at the end, because other tests expect to find it
 * unapplied.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;
import cn.edu.pellazo.aicfe.goots.ui.mine.CourseApply2Activity;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;
import cn.edu.pellazo.aicfe.goots.ui.serial.SerialDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * An ongoing lesson as the ongoing list opens it by id: its introduction, and entering the live room; the series it
 * belongs to, applied for in its 课程目录.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class CourseOnGoing2ActivityTest {

    @Test
    public void showsTheLessonAndEntersItsLiveRoom() throws Exception {
        // RECORD_AUDIO is granted before the page exists, so the tap on 进入课堂 runs with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // launchById puts only the id 8 into the intent, so the page has to load the rest of the
        // lesson itself.
        CourseOnGoing2Activity.launchById(list, "8", true);
        Intent intent = shadowOf(list).getNextStartedActivity();
        CourseOnGoing2Activity screen = Robolectric.buildActivity(CourseOnGoing2Activity.class, intent).setup().get();
        Screens.settle();
        View root = screen.getWindow().getDecorView();
        // The list of texts on the screen is the failure message, so a miss shows what the page
        // did show.
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("同分母与异分母分数的加减。"));
        int since = StandInServer.calls().size();

        TextView enter = screen.findViewById(R.id.tv_enter);
        assertEquals("进入课堂", enter.getText().toString());
        Screens.tap(enter);
        Screens.settle();
        // The slplesson request carries the lesson as lesson_id=8 in its body text, not in the
        // query.
        assertTrue(Screens.callsTo("/api.portal.example/lesson/slplesson", since).get(0).bodyText().contains("lesson_id=8"));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveVideoPlayer2Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("分数的加减法", ((LessonInfo) started.getSerializableExtra("lesson")).getName());
        // The page finishes itself once it has handed the lesson on to the live room.
        assertTrue(screen.isFinishing());
    }

    /**
     * Lesson 8 of the live tab belongs to serial lesson 301: the student applies for the series in the lesson's
     * 课程目录, and 我的 → 课程报名 → 系列课程 lists the series and opens it as applied.
     */
    @Test
    public void theSeriesOfALiveLessonIsAppliedForThereAndOpensFromCourseApply() throws Exception {
        // Reset before signing in, as the other test classes do before each test.
        Screens.forgetRepeats();
        SignIn.signIn();
        Screens.loadCodeLists();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        // The tapped row raises a dialog, and its confirm button must be pressed before the lesson
        // page is started.
        Screens.tapRow(main.getWindow().getDecorView(), "分数的加减法");
        // joining over mobile data, as the dialog asks
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        CourseOnGoing2Activity lesson = Robolectric.buildActivity(CourseOnGoing2Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.settle();
        View page = lesson.getWindow().getDecorView();
        assertTrue(Screens.texts(page).toString(), Screens.texts(page).contains("面向年级：八年级"));
        // The tap goes to the parent of the 课程目录 text, the view that holds the label.
        Screens.tap((View) Screens.find(page, "课程目录").getParent());
        Screens.settle();
        // the series' other live lesson opens from the catalog with its grade and enrolment, and its 进入课堂 its classroom
        Screens.tapRow(page, "勾股定理的应用");
        Screens.settle();
        // The second lesson's page is built from the intent that the first lesson's page started.
        CourseOnGoing2Activity other = Robolectric.buildActivity(CourseOnGoing2Activity.class, shadowOf(lesson).getNextStartedActivity())
                .setup().get();
        Screens.settle();
        View shown = other.getWindow().getDecorView();
        // Both texts must show together: the series' grade and the 18 students enrolled.
        assertTrue(Screens.texts(shown).toString(), Screens.texts(shown).contains("面向年级：八年级") && Screens.texts(shown).contains("18人报名"));
        Screens.tap(other.findViewById(R.id.tv_enter));
        Screens.settle();
        Intent room = shadowOf(other).getNextStartedActivity();
        assertEquals(LiveVideoPlayer2Activity.class.getName(), room.getComponent().getClassName());
        // The live room gets lesson 31, the catalogue's lesson, and not lesson 8, whose page is
        // still open.
        assertEquals("31", ((LessonInfo) room.getSerializableExtra("lesson")).getLesson_id());
        assertTrue(other.isFinishing());
        // The apply label is looked up on the first lesson's page, which stays alive after the
        // second page finishes.
        TextView apply = Screens.find(page, "报名系列课");
        Screens.tap(apply);
        Screens.settle();
        assertEquals("已报名", apply.getText().toString());

        ActivityController<OnlineMainActivity> controller = Robolectric.buildActivity(OnlineMainActivity.class).setup();
        OnlineMainActivity online = controller.get();
        Screens.settle();
        // Tab 1 of OnlineMainActivity is the one holding the rl_course_apply row.
        Screens.tap(((FragmentTabHost) online.findViewById(R.id.tab_host)).getTabWidget().getChildTabViewAt(1));
        Screens.settle();
        Screens.tap(online.findViewById(R.id.rl_course_apply));
        CourseApply2Activity applied = Robolectric.buildActivity(CourseApply2Activity.class,
                shadowOf(online).getNextStartedActivity()).setup().get();
        Screens.settle();
        // rb_micro_course switches 课程报名 to its series list, where the applied series shows.
        Screens.tap(applied.findViewById(R.id.rb_micro_course));
        Screens.settle();
        Screens.tapRow(applied.getWindow().getDecorView(), "初二数学几何专题");
        SerialDetailActivity series = Robolectric.buildActivity(SerialDetailActivity.class,
                shadowOf(applied).getNextStartedActivity()).setup().get();
        Screens.settle();
        // The 已报名 label is kept, so after the tap below the same view can be checked for its new
        // text.
        TextView state = Screens.find(series.getWindow().getDecorView(), "已报名");
        assertNotNull(Screens.texts(series.getWindow().getDecorView()).toString(), state);
        // cancelled again, as the other tests of the series expect to find it
        Screens.tap(state);
        Screens.settle();
        // The same view now reads 报名系列课, so the series is back to unapplied for later tests.
        assertEquals("报名系列课", state.getText().toString());
        controller.pause().stop().destroy();
    }
}
