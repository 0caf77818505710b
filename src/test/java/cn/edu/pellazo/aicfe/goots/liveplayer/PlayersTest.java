package cn.edu.pellazo.aicfe.goots.liveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.VideoView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.Screens;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The live and the recorded lesson players, opened with the lesson as the lesson pages open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class PlayersTest {

    /**
     * The start time is now minus startedAgo, formatted as text; 600_000 puts it ten minutes back.
     * A teacher is set because a lesson without one is not entered, as the last test shows.
     */
    private static LessonInfo lesson(String id, String url, long startedAgo) {
        LessonInfo lesson = new LessonInfo();
        lesson.setId(Integer.parseInt(id));
        lesson.setLesson_id(id);
        lesson.setName("分数的加减法");
        lesson.setLessonvedio_url(url);
        lesson.setStart_time(DateUtils.formatTime(System.currentTimeMillis() - startedAgo, "yyyy-MM-dd HH:mm:ss"));
        GuideTeacherInfo teacher = new GuideTeacherInfo();
        teacher.setUser_id("u1001");
        lesson.setTeacherbrief(teacher);
        return lesson;
    }

    /**
     * The launch function is the player's static launcher; the Intent it started is taken from the
     * shadow activity rather than actually started.
     */
    private static Intent launched(java.util.function.BiConsumer<Activity, LessonInfo> launch, LessonInfo lesson) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(page, lesson);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void liveRoomPlaysTheLessonStreamAndBackHangsUp() throws Exception {
        // Setting up the activity from the Intent starts the stream at once.
        Intent intent = launched(LiveVideoPlayer2Activity::launch, lesson("8", "http://127.0.0.1/live/lesson-8.m3u8", 0));
        LiveVideoPlayer2Activity player = Robolectric.buildActivity(LiveVideoPlayer2Activity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("http://127.0.0.1/live/lesson-8.m3u8", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Back hangs up: the video stops and the activity finishes.
        player.onBackPressed();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPhoneCallThatRingsAndEndsUnansweredLeavesTheLiveRoomPlaying() throws Exception {
        Intent intent = launched(LiveVideoPlayer2Activity::launch, lesson("8", "http://127.0.0.1/live/lesson-8.m3u8", 0));
        LiveVideoPlayer2Activity player = Robolectric.buildActivity(LiveVideoPlayer2Activity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            // Each state is broadcast and the main looper idled so the receiver runs before the
            // next one.
            player.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
            ShadowLooper.idleMainLooper();
        }

        // Advances main-looper time by 31 seconds so work posted by the ring or its end within
        // that time has run; the video is still playing afterwards.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void recordedLessonPlaysFromItsLiveOffsetAndItsExitAsksForTheEvaluation() throws Exception {
        // Marks the number of calls recorded so far, so callsTo counts only this test's requests.
        int since = StandInServer.calls().size();
        Intent intent = launched(LiveVideoPlayerRecordedActivity::start, lesson("7", "http://127.0.0.1/replay/lesson-7.mp4", 600_000));
        LiveVideoPlayerRecordedActivity player = Robolectric.buildActivity(LiveVideoPlayerRecordedActivity.class, intent).setup().get();
        Screens.settle();
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals("http://127.0.0.1/replay/lesson-7.mp4", shadowOf(view).getVideoURIString());
        // The lesson started ten minutes ago, so playback starts near 600 000 ms; the 60-second
        // tolerance allows for drift, and the message shows the actual position.
        assertTrue(String.valueOf(view.getCurrentPosition()), Math.abs(view.getCurrentPosition() - 600_000) < 60_000);
        // Entering sends a join_lesson request naming lesson 7 and a keep_alive carrying
        // conference_status=3.
        assertTrue(Screens.callsTo("/api.portal.example/lesson/join_lesson", since).get(0).bodyText().contains("lesson_id=7"));
        assertTrue(Screens.callsTo("/api.portal.example/conference/keep_alive", since).get(0).bodyText().contains("conference_status=3"));

        assertTrue(Screens.texts(player.getWindow().getDecorView()).contains("分数的加减法"));
        // Closing asks for confirmation in a dialog; confirming sends a second keep_alive, opens
        // the evaluation page and finishes the player.
        Screens.tap(player.findViewById(R.id.tv_close));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        Screens.settle();
        assertEquals(2, Screens.callsTo("/api.portal.example/conference/keep_alive", since).size());
        assertEquals(EvaluateWebActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aLessonWithoutTeacherOrStreamIsNotEntered() {
        LessonInfo noStream = lesson("8", "", 0);
        LessonInfo noTeacher = lesson("8", "http://127.0.0.1/live/lesson-8.m3u8", 0);
        noTeacher.setTeacherbrief(null);
        // An empty stream URL or a null teacher makes the player finish during setup without
        // handing any URI to the VideoView.
        for (LessonInfo lesson : new LessonInfo[]{noStream, noTeacher}) {
            Intent intent = launched(LiveVideoPlayer2Activity::launch, lesson);
            LiveVideoPlayer2Activity player = Robolectric.buildActivity(LiveVideoPlayer2Activity.class, intent).setup().get();
            assertTrue(player.isFinishing());
            assertNull(shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        }
    }
}
