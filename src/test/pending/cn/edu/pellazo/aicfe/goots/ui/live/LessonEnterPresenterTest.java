package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import standin.StandInServer;

/**
 * Entering a lesson from its detail page: the stand-in server holds lesson 7, which ended, and no unscored lesson,
 * so the presenter hands the lesson on to its replay.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonEnterPresenterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void anEndedLessonWithNothingToScoreGoesToItsPlayback() throws Exception {
        final String[] outcome = new String[1];
        final LessonInfo[] lesson = new LessonInfo[1];
        new LessonEnterPresenter(new LessonEnterCallback() {
            @Override
            public void onLive(LessonInfo l) {
                outcome[0] = "live";
                lesson[0] = l;
            }

            @Override
            public void onEvaluate(LessonInfo l) {
                outcome[0] = "evaluate";
                lesson[0] = l;
            }

            @Override
            public void onPlayback(LessonInfo l) {
                outcome[0] = "playback";
                lesson[0] = l;
            }

            @Override
            public void onError(int state) {
                outcome[0] = "error";
            }
        }).queryLessonInfo("7", "u1001");

        for (int i = 0; i < 100 && outcome[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("playback", outcome[0]);
        assertNotNull(lesson[0]);
        assertEquals("http://127.0.0.1/replay/lesson-7.mp4", lesson[0].getLessonvedio_url());
        assertEquals("u1001", lesson[0].getTeacherbrief().getUser_id());
    }
}
