/*
 * Opens the replays of ended lessons and of a coaching session as their lists would, then checks
 * what they load and send. Each test signs in, builds the replay activity from the intent that
 * launch or a list row started, and settles the looper. It inspects the WebView's loaded URL, the
 * server calls made since a recorded count, and the views' texts. Downloads bind FileDownloader's
 * service in-process before the tap, as in the coach replay test. Lesson 7 comes from endedLesson
 * and is altered where another lesson is needed.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.ui.live.LiveFragment;
import cn.edu.pellazo.aicfe.goots.ui.live.Screens;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;

/** The replays of ended lessons and of coaching sessions, opened as their lists open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class ReplaysTest {

    /**
     * Builds lesson 7, 一次函数的图像, with course type 2 and teacher 王老师. Tests copy it and change the
     * id and name, as for lesson 4.
     */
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

    /**
     * Playing the board starts the watch-time report of the seconds watched, sent again every 30 s; the screen holds
     * the audio focus. The discussion lists the message the student sends, and 只看我的 shows only the student's own;
     * another lesson's discussion lists neither.
     */
    @Test
    public void lessonReplayLoadsTheBoardReportsWatchingAndListsTheStudentsMessage() throws Exception {
        SignIn.signIn();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ReplayWebActivity.launch(list, endedLesson(), true);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The server call count is taken before the replay is built, so callsTo counts only the
        // calls this replay makes.
        int since = StandInServer.calls().size();
        ReplayWebActivity replay = Robolectric.buildActivity(ReplayWebActivity.class, intent).setup().get();
        Screens.settle();
        AudioManager audio = (AudioManager) replay.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        WebView board = replay.findViewById(R.id.web_view);
        String url = shadowOf(board).getLastLoadedUrl();
        // The board page is told it is a replay of lesson 7 through its query string.
        assertTrue(url, url.contains("is_replay=true&id=7&type=lesson"));

        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand
        // before the start button is tapped.
        shadowOf(board).getWebViewClient().onPageFinished(board, url);
        Screens.tap(replay.findViewById(R.id.iv_start));
        Screens.settle();
        assertTrue(board.isShown() && ((View) board.getParent()).getHeight() > 0);
        String report = "/api.portal.example/lesson/lesson_watch_log_record";
        assertTrue(Screens.callsTo(report, since).get(0).bodyText().contains("lessonId=7"));
        // Advancing the main looper 30 s fires the repeated report once more, giving two reports
        // in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Screens.settle();
        assertEquals(2, Screens.callsTo(report, since).size());
        // each report sends the seconds watched since playback started
        assertEquals("0", Uri.parse("?" + Screens.callsTo(report, since).get(0).bodyText()).getQueryParameter("watchedSecond"));
        assertEquals("30", Uri.parse("?" + Screens.callsTo(report, since).get(1).bodyText()).getQueryParameter("watchedSecond"));

        ((ViewPager) replay.findViewById(R.id.viewpager)).setCurrentItem(1);
        Screens.settle();
        assertTrue(Screens.callsTo("/api.portal.example/lesson/chat_list", since).get(0).bodyText().contains("lesson_id=7"));
        View root = replay.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("这节课的图像画法讲得很清楚"));
        EditText input = replay.findViewById(R.id.edt_discuss);
        Screens.tap(input);
        input.setText("斜率为负时直线向下");
        // IME_ACTION_SEND submits the typed message, as the keyboard's send key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Screens.settle();
        RecyclerView discussion = ((View) replay.findViewById(R.id.viewpager)).findViewById(R.id.rv_discuss);
        // the student scrolls down to the newest message
        discussion.scrollBy(0, discussion.getHeight());
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("斜率为负时直线向下"));

        // 只看我的 narrows the list to the student's own message; the other student's message must
        // drop out.
        Screens.tap(Screens.find(root, "只看我的"));
        Screens.settle();
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("斜率为负时直线向下"));
        assertFalse(Screens.texts(root).contains("这节课的图像画法讲得很清楚"));

        // another lesson's discussion lists neither lesson 7's message nor the one sent there
        replay.finish();
        LessonInfo newton = endedLesson();
        newton.setId(4);
        newton.setLesson_id("4");
        newton.setName("牛顿第一定律");
        ReplayWebActivity.launch(list, newton, true);
        since = StandInServer.calls().size();
        replay = Robolectric.buildActivity(ReplayWebActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Screens.settle();
        ((ViewPager) replay.findViewById(R.id.viewpager)).setCurrentItem(1);
        Screens.settle();
        assertTrue(Screens.callsTo("/api.portal.example/lesson/chat_list", since).get(0).bodyText().contains("lesson_id=4"));
        root = replay.getWindow().getDecorView();
        assertFalse(Screens.texts(root).toString(), Screens.texts(root).contains("这节课的图像画法讲得很清楚")
                || Screens.texts(root).contains("斜率为负时直线向下"));
    }

    /** The 已结束 list opens the replay, whose introduction downloads the recording that the lesson's data names. */
    @Test
    public void endedLessonsRecordingDownloadsFromItsIntroduction() throws Exception {
        SignIn.signIn();
        // the student is in double mode, as the sign-in into MainActivity leaves it
        AppPreferences.getInstance().saveBoolean("current_mode_is_double", true);
        Application app = RuntimeEnvironment.getApplication();
        // The same in-process binding of FileDownloader's service as in the coach replay test,
        // done inline because this class has no @Before.
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        Screens.tap(main.findViewById(R.id.rb_complete));
        Screens.settle();
        Screens.tapRow(main.getWindow().getDecorView(), "一次函数的图像");
        ReplayWebActivity replay = Robolectric.buildActivity(ReplayWebActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.settle();
        View root = replay.getWindow().getDecorView();
        Screens.tap(Screens.find(root, "下载"));
        // The confirm dialog appears only off Wi-Fi, so it is tapped only when one is showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            // Off Wi-Fi the user confirms the download over mobile data.
            Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        }
        // Polls up to 20 settles for 已下载, so a stuck download fails the assertion rather than
        // hanging.
        for (int i = 0; i < 20 && Screens.find(root, "已下载") == null; i++) {
            Screens.settle();
        }
        assertNotNull(Screens.find(root, "已下载"));
        // The recording lands in a folder named after the lesson under the segment dir, as
        // lesson-7.mp4, and must match the bundled resource byte for byte.
        File file = new File(FileUtils.getSegmentDir() + "一次函数的图像", "lesson-7.mp4");
        try (InputStream recording = StandInServer.class.getResourceAsStream("data/lesson-7.mp4")) {
            assertArrayEquals(recording.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        // The cache record for lesson id 7 ends with status 2, the same value the coach replay
        // test expects.
        assertEquals(2, CourseCacheDBManager.getManager().getLessonById(7).getStatus());
    }

    /**
     * A replay that the student marks as a favourite shows so when it opens again from the 已结束 list; its
     * introduction names the lesson's grade.
     */
    @Test
    public void aFavouriteReplayIsKeptForWhenItOpensAgain() throws Exception {
        SignIn.signIn();
        Screens.loadCodeLists();
        // the student is in double mode, as the sign-in into MainActivity leaves it
        AppPreferences.getInstance().saveBoolean("current_mode_is_double", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        Screens.tap(main.findViewById(R.id.rb_complete));
        Screens.settle();
        // The first pass expects the favourite unmarked and marks it. The second pass opens the
        // same row again and expects it selected, so the mark must outlive the finished activity.
        for (boolean kept : new boolean[]{false, true}) {
            Screens.tapRow(main.getWindow().getDecorView(), "一次函数的图像");
            ReplayWebActivity replay = Robolectric.buildActivity(ReplayWebActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            Screens.settle();
            assertTrue(Screens.texts(replay.getWindow().getDecorView()).contains("面向年级：八年级"));
            View collect = replay.findViewById(R.id.iv_collect);
            assertEquals(kept, collect.isSelected());
            if (!kept) {
                Screens.tap(collect);
                Screens.settle();
            }
            replay.finish();
        }
    }

    /** Nothing in the app starts the web replay of a coaching session: the test gives it the one extra it reads. */
    @Test
    public void coachingWebReplayLoadsTheSessionsBoardAndMessages() throws Exception {
        SignIn.signIn();
        // drawing_id is the one extra this activity reads; the test supplies it because no
        // launcher exists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoachReplayWebActivity.class).putExtra("drawing_id", "d-3");
        CoachReplayWebActivity replay = Robolectric.buildActivity(CoachReplayWebActivity.class, intent).setup().get();
        Screens.settle();
        WebView board = replay.findViewById(R.id.web_view);
        String url = shadowOf(board).getLastLoadedUrl();
        // type=guide, not lesson, tells the board page this is a coaching replay.
        assertTrue(url, url.contains("is_replay=true&id=d-3&type=guide"));
        RecyclerView messages = replay.findViewById(R.id.rv_discuss);
        // The session has two messages, so the discussion adapter holds exactly two items.
        assertEquals(2, messages.getAdapter().getItemCount());
        assertTrue(Screens.texts(replay.getWindow().getDecorView()).contains("一对一辅导 - 数学"));
    }
}
