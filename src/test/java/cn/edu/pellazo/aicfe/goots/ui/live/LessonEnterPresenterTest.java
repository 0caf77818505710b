/*
 * Calls LessonEnterPresenter.queryLessonInfo and records which of the four callbacks it reaches,
 * along with the lesson that callback receives. enter() settles the screen until an outcome is
 * set, so the test can check that lesson 7 goes to playback with its replay address and teacher,
 * and that an unknown id goes to onError.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.junit.Assert.assertEquals;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Entering a lesson from its page: LessonEnterPresenter fetches the lesson, then sends it to its evaluation, its
 * replay or its live room. The stand-in holds lesson 7, which ended, and no unscored lesson.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class LessonEnterPresenterTest {

    private static String enter(String lessonId, LessonInfo[] lesson) throws InterruptedException {
        // One-element arrays let the anonymous callback set the outcome and the lesson from inside
        // its methods.
        String[] outcome = new String[1];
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
                outcome[0] = "error " + state;
            }
        }).queryLessonInfo(lessonId, "u1001");
        // Up to ten settles, stopping as soon as a callback has run; if none runs, the method
        // returns null and the assertion fails on it.
        for (int i = 0; i < 10 && outcome[0] == null; i++) {
            Screens.settle();
        }
        return outcome[0];
    }

    @Test
    public void anEndedLessonGoesToItsPlaybackAndAnUnknownOneToAnError() throws Exception {
        LessonInfo[] lesson = new LessonInfo[1];
        assertEquals("playback", enter("7", lesson));
        // The replay address starts with StandInServer.start(), so the check holds whatever base
        // the server reports.
        assertEquals(StandInServer.start() + "/files.portal.example/public/replay/lesson-7.mp4", lesson[0].getLessonvedio_url());
        assertEquals("u1001", lesson[0].getTeacherbrief().getUser_id());

        // onError receives a string resource id, so the expected text is "error " followed by the
        // number of R.string.live_lesson_error.
        assertEquals("error " + R.string.live_lesson_error, enter("404", lesson));
    }
}
