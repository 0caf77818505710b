package cn.edu.pellazo.aicfe.goots.ui.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.ui.live.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The replays of ended lessons and of coaching sessions, opened as their lists open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class, qualifiers = "w411dp-h891dp")
public class ReplaysTest {

    static LessonInfo endedLesson() {
        LessonInfo lesson = new LessonInfo();
        lesson.setId(7);
        lesson.setLesson_id("7");
        lesson.setName("一次函数的图像");
        lesson.setCourse_type(2);
        GuideTeacherInfo teacher = new GuideTeacherInfo();
        teacher.setUser_id("u1001");
        teacher.setReal_name("王老师");
        lesson.setTeacherbrief(teacher);
        return lesson;
    }

    @Test
    public void lessonReplayLoadsTheBoardAndShowsTheLessonsChat() throws Exception {
        SignIn.signIn();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ReplayWebActivity.launch(list, endedLesson(), true);
        Intent intent = shadowOf(list).getNextStartedActivity();
        int since = StandInServer.calls().size();
        ReplayWebActivity replay = Robolectric.buildActivity(ReplayWebActivity.class, intent).setup().get();
        Screens.settle();
        WebView board = replay.findViewById(R.id.web_view);
        String url = shadowOf(board).getLastLoadedUrl();
        assertTrue(url, url.contains("is_replay=true&id=7&type=lesson"));

        shadowOf(board).getWebViewClient().onPageFinished(board, url);
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals(View.VISIBLE, replay.findViewById(R.id.iv_start).getVisibility());

        ((ViewPager) replay.findViewById(R.id.viewpager)).setCurrentItem(1);
        Screens.settle();
        assertTrue(Screens.callsTo("/api.portal.example/lesson/chat_list", since).get(0).bodyText().contains("lesson_id=7"));
        View root = replay.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("这节课的图像画法讲得很清楚"));
    }

    /** Nothing in the app starts the web replay of a coaching session: the test gives it the one extra it reads. */
    @Test
    public void coachingWebReplayLoadsTheSessionsBoardAndMessages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoachReplayWebActivity.class).putExtra("drawing_id", "d-3");
        CoachReplayWebActivity replay = Robolectric.buildActivity(CoachReplayWebActivity.class, intent).setup().get();
        Screens.settle();
        WebView board = replay.findViewById(R.id.web_view);
        String url = shadowOf(board).getLastLoadedUrl();
        assertTrue(url, url.contains("is_replay=true&id=d-3&type=guide"));
        RecyclerView messages = replay.findViewById(R.id.rv_discuss);
        assertEquals(2, messages.getAdapter().getItemCount());
        assertTrue(Screens.texts(replay.getWindow().getDecorView()).contains("一对一辅导 - 数学"));
    }
}
