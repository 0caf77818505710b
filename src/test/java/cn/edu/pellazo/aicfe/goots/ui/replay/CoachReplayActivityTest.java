/*
 * Drives CoachReplayActivity the way the cache list opens it, from a CoachHistoryInfo record built
 * in the test. The test first PUTs a recording to the local file server at the path the session
 * names, so the cache download has something to fetch; the upload must come before the tap on the
 * cache control. The @Before step binds FileDownloader's separate-process service inside the test
 * process, so that download can run at all. The test then checks the title and joined messages,
 * taps the cache control and polls until it disables. Finally it compares the cached file with the
 * uploaded bytes and reads the cache record's status.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.ui.live.Screens;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;

import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A coaching session's replay as the cache list opens it: its messages, and caching its recording for offline play. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class CoachReplayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileDownloader's service, bound as the system would bind it (Robolectric runs no second process). */
    @Before
    public void bindTheDownloadService() {
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service is created in-process because Robolectric has no second process; its binder
        // is what bindService will hand back.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        // Registering the binder for this component makes any bindService call for the
        // separate-process service connect to the in-process instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
        // Gives FileDownloader's snapshot flow a receiver, so the status messages the service
        // posts are dispatched to the download's listeners.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Granted before the test runs, so code that checks this permission finds it already
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Writes the bytes to the address ServerUrls.local builds from filesUrl plus the path. The
     * request is a PUT with an audio/mpeg content type, and it must answer 200.
     */
    private static void upload(String path, byte[] bytes) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.local(ServerUrls.filesUrl + path)).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "audio/mpeg");
        // The stream is closed before getResponseCode, which sends the request and waits for the
        // reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void showsTheSessionsMessagesAndCachesItsRecording() throws Exception {
        SignIn.signIn();
        // Any bytes serve; they are compared back byte for byte with the cached file.
        byte[] audio = "ID3 coaching session d-3".getBytes(StandardCharsets.UTF_8);
        // This path must equal the one set as the session's lesson audio URL, or the download
        // would fetch nothing.
        upload("public/ot/coach/d-3.mp3", audio);
        CoachHistoryInfo session = new CoachHistoryInfo();
        // Id 31 is the key the cache record is read back by at the end.
        session.setId(31);
        // The drawing id names the cached file, d-3.mp3.
        session.setDrawing_id("d-3");
        // The subject shows up in the title, giving 一对一辅导 - 数学.
        session.setSubject("数学");
        session.setAnswer_time("2026-03-05 19:00:00");
        session.setLength(1800);
        session.setTeacher_name("王老师");
        session.setLessonaudio_url("public/ot/coach/d-3.mp3");
        // A bare Activity plays the launching list; launch records its intent on this activity's
        // shadow, and the replay is built from that intent.
        Activity cacheList = Robolectric.buildActivity(Activity.class).setup().get();
        CoachReplayActivity.launch(cacheList, session);
        CoachReplayActivity replay = Robolectric.buildActivity(CoachReplayActivity.class,
                shadowOf(cacheList).getNextStartedActivity()).setup().get();
        Screens.settle();
        assertEquals("一对一辅导 - 数学", ((TextView) replay.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("先看第二题的辅助线\n明白了，连接AC", ((TextView) replay.findViewById(R.id.tv_messages)).getText().toString());

        TextView cache = replay.findViewById(R.id.tv_cache);
        Screens.tap(cache);
        // At most 20 settles, stopping once the control disables; a download that never finishes
        // fails the next assertion instead of hanging.
        for (int i = 0; i < 20 && cache.isEnabled(); i++) {
            Screens.settle();
        }
        assertFalse(cache.isEnabled());
        File file = new File(FileUtils.getCachePath(), "d-3.mp3");
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
        assertEquals(2, CourseCacheDBManager.getManager().getLessonById(31).getStatus());
    }
}
