/*
 * Checks the work that runs outside the screens: the heartbeat, the keep-alive report, the
 * call-state hang-up in the live player, the code lists, the version check and the update's
 * install. Most tests start from signedIn(), which empties the queue of started services so that
 * the next intent taken from it is the one the test started. Server traffic is judged by counting
 * matching calls in StandInServer's log before and after an action, never by absolute totals.
 * Answers from network threads are waited for with SignIn.await, and timers are driven by
 * advancing the main looper's clock.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.VideoView;

import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.service.LoadBaseDataService;
import cn.edu.pellazo.aicfe.goots.update.Update;
import cn.edu.pellazo.aicfe.goots.update.UpdateListener;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import standin.StandInServer;

/**
 * The background jobs of a session: the heartbeat, the keep-alive report, the phone's call state during a lesson,
 * the code lists, the version check and the new version's install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class ServicesTest {

    /** Signs in and drops the services that the sign-in started (the code lists), so the next one is the test's. */
    private static Application signedIn() throws Exception {
        // Starts the StandInServer, signs student01 in and stores the token and user in
        // AppPreferences, which the predicates below read.
        SignIn.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Each getNextStartedService call removes one intent from the queue, so the empty loop
        // discards every service the sign-in started and stops at null.
        while (shadowOf(app).getNextStartedService() != null) {
            // the code lists' download, started by the sign-in
        }
        return app;
    }

    private static long count(Predicate<StandInServer.Call> which) {
        return StandInServer.calls().stream().filter(which).count();
    }

    /** Started as the app starts it, the heartbeat names the signed-in user at once and again each minute. */
    @Test
    public void heartBeatSendsTheUserEachMinute() throws Exception {
        Application app = signedIn();
        // Only heartbeats that carry this user's id count, so calls for other accounts in the
        // shared log do not disturb the count.
        Predicate<StandInServer.Call> heartbeat = call -> call.path.endsWith("/v1/commonapi/heartbeat")
                && call.bodyText().contains(AppPreferences.getInstance().getUserId());
        // The log may already hold heartbeats from earlier steps, so the assertions are relative
        // to this baseline: first +1, then +2.
        long before = count(heartbeat);

        HeartBeatService.startKeepLive(app);
        // startKeepLive only records the start intent under Robolectric; the test takes it and
        // runs the service itself with startId 1.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(HeartBeatService.class, start).create().startCommand(0, 1);
        assertTrue(SignIn.await(() -> count(heartbeat) == before + 1));

        // Moves the main looper's clock on by 60 s so delayed posts that fall due in that time
        // run; the second heartbeat is expected from that minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(SignIn.await(() -> count(heartbeat) == before + 2));
    }

    /** The keep-alive report carries the student and the conference status; a pause drops the next report. */
    @Test
    public void keepLiveReportsTheStudentUntilPaused() throws Exception {
        Application app = signedIn();
        Predicate<StandInServer.Call> report = call -> call.path.endsWith("/conference/keep_alive")
                && call.bodyText().contains("student_id=" + AppPreferences.getInstance().getUserId())
                && call.bodyText().contains("conference_status=");
        long before = count(report);

        // As with the heartbeat, the start is only recorded; the controller is kept so that the
        // pause intent goes to the same service instance.
        KeepLiveService.startKeepLive(app);
        ServiceController<KeepLiveService> service =
                Robolectric.buildService(KeepLiveService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(SignIn.await(() -> count(report) == before + 1));

        KeepLiveService.pauseKeepLive(app);
        // The pause is delivered as a second start command (startId 2) to the running service.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // After 90 s of looper time and half a second for network threads, the count must still be
        // the baseline plus the one report sent before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        Thread.sleep(500);
        assertEquals(before + 1, count(report));
    }

    /** A ringing phone during the live lesson reaches the player's auto-hang-up observer, which leaves 30 s later. */
    @Test
    public void ringingPhoneHangsUpTheLiveLesson() throws Exception {
        Application app = signedIn();
        // The lesson carries an id, a stream address and a teacher, which is enough for the player
        // screen to set up and start the video.
        LessonInfo lesson = new LessonInfo();
        lesson.setId(8);
        lesson.setLesson_id("8");
        lesson.setLessonvedio_url("http://127.0.0.1/live/lesson-8.m3u8");
        lesson.setTeacherbrief(new GuideTeacherInfo());
        lesson.getTeacherbrief().setUser_id("u1001");
        // A plain activity acts as the launching page, because launch only records the intent on
        // it; the player is then built from that recorded intent.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        LiveVideoPlayer2Activity.launch(page, lesson);
        ActivityController<LiveVideoPlayer2Activity> player =
                Robolectric.buildActivity(LiveVideoPlayer2Activity.class, shadowOf(page).getNextStartedActivity()).setup();
        ShadowVideoView video = shadowOf((VideoView) player.get().findViewById(R.id.video_view));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The system's phone-state broadcast with the ringing state, sent app-wide so that the
        // player's observer receives it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // After 29 s the video must still be playing and after one more second stopped, which pins
        // the delay to 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        // Takes the player through its full lifecycle so that it does not stay alive into later
        // tests.
        player.pause().stop().destroy();
    }

    @Test
    public void baseDataIsStoredAndItsTimeRecorded() throws Exception {
        StandInServer.start();
        // Zeroing the stored time first means a positive value can only come from this run of the
        // service.
        AppPreferences.getInstance().setBaseDataTime(0);
        Robolectric.buildService(LoadBaseDataService.class).create().startCommand(0, 1);
        assertTrue(SignIn.await(() -> AppPreferences.getInstance().getBaseDataTime() > 0));
        // The code K7 must resolve to the name from the server's code list, which shows the list
        // reached CodeDBManager's database.
        assertEquals("七年级", CodeDBManager.getManager().getNameByCode("K7"));
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        StandInServer.start();
        // The listener may be called on another thread, so the outcome is kept in an
        // AtomicReference and polled by await.
        AtomicReference<String> outcome = new AtomicReference<>();
        UpdateManager.getInstance().checkUpdate(new UpdateListener() {
            @Override
            public void onNewVersion(Update update) {
                outcome.set("new");
            }

            @Override
            public void onLatestVersion(Update update) {
                outcome.set("latest");
            }
        });
        // Waiting for any answer first makes a wrong answer fail on the value rather than on a
        // timeout.
        assertTrue(SignIn.await(() -> outcome.get() != null));
        assertEquals("latest", outcome.get());
    }

    /** The package of a new version, once downloaded, is handed to the installer through the app's file provider. */
    @Test
    public void aDownloadedUpdateOpensForInstallingThroughTheFileProvider() throws Exception {
        StandInServer.start();
        // FileDownloader's service, bound in this process as the system would bind it in its own
        Application app = RuntimeEnvironment.getApplication();
        // Binds FileDownloader's separate-process service in this process: the binder from onBind
        // is registered for its component, so bindService receives it directly.
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));
        // Sets a MessageSnapshotGate as the receiver of the download's progress messages, which
        // the app side needs in order to see the download finish.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // The install intent is looked for among the activities started from this one.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // Version code 2 and a download url built through ServerUrls.local.
        Update update = new Gson().fromJson("{\"version_code\": 2, \"url\": \""
                + ServerUrls.local("https://files.portal.example/public/replay/lesson-7.mp4") + "\"}", Update.class);

        UpdateManager.getInstance().startUpdate(update); // the version dialog's 立即更新
        // peek leaves the intent in the queue so that the next line can take it for the checks.
        assertTrue(SignIn.await(() -> shadowOf(top).peekNextStartedActivity() != null));
        Intent install = shadowOf(top).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content: address, not a file: one, is what passing the package through the file
        // provider gives.
        assertEquals("content", install.getData().getScheme());
    }
}
