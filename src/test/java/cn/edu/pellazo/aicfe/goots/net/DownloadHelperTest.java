package cn.edu.pellazo.aicfe.goots.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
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
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * FileDownloader runs its downloads in a service of its own process (":filedownloader"), bound over AIDL. Robolectric
 * runs no second process and binds no service by itself: the test hands the service's binder to the app's bind call,
 * as the system would, and FileDownloader's own download service does the work in this process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class DownloadHelperTest {
    /**
     * The StartApplication instance that the config names.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindTheDownloadService() {
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Created so that onBind returns a working binder, which is registered under the component
        // name the app binds to; bindService then receives it.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
        // In its own process the service hands its snapshots over the binder to the app's gate; here both sides
        // share one MessageSnapshotFlow, so the gate takes them straight, as in FileDownloader's shared-process mode.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    private static String put(String path, byte[] bytes) throws Exception {
        String url = ServerUrls.local("https://files.portal.example/" + path);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "audio/mpeg");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
        return url;
    }

    /**
     * Polls up to 400 times, each step advancing the main looper 25 ms and sleeping 25 ms of real
     * time, so the background download can progress and its callbacks on the main looper can run.
     * Returns null if nothing arrives in that time.
     */
    private static <T> T await(AtomicReference<T> outcome) throws InterruptedException {
        for (int i = 0; i < 400 && outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        return outcome.get();
    }

    @Test
    public void aCachedLessonIsDownloadedAndMarkedFinished() throws Exception {
        byte[] audio = "ID3 lesson audio".getBytes(StandardCharsets.UTF_8);
        String url = put("public/ot/lesson/7.mp3", audio);
        File dir = new File(app.getCacheDir(), "lessons");
        LessonInfo lesson = new LessonInfo();
        lesson.setId(7);
        lesson.setName("函数");
        // The lesson row is stored first under the same URL, so completion can mark its status by
        // URL.
        CourseCacheDBManager.getManager().insert(lesson, url, dir.getPath());
        AtomicReference<Object> outcome = new AtomicReference<>();

        DownloadHelper.downloadFile(url, dir.getPath(), "7.mp3", new LessonDownloader("正在缓存"), new DownloadHelper.DownloadCallback() {
            @Override
            public void onComplete(BaseDownloadTask task) {
                outcome.set(task);
            }

            @Override
            public void onFail(BaseDownloadTask task, Throwable e) {
                outcome.set(e);
            }

            @Override
            public void onProgress(BaseDownloadTask task) {
            }
        });
        // Starting the download adds its URL to the notification_download set at once; completion
        // removes it again.
        assertTrue(AppPreferences.getInstance().getStringSet("notification_download").contains(url));

        // The completion callback stores the task and the failure callback the exception, so the
        // type check tells success from failure.
        assertTrue(String.valueOf(outcome.get()), await(outcome) instanceof BaseDownloadTask);
        assertArrayEquals(audio, Files.readAllBytes(new File(dir, "7.mp3").toPath()));
        // Status 2 is what the cached lesson reads after a finished download.
        assertEquals(2, CourseCacheDBManager.getManager().getCacheLesson(url).getStatus());
        assertFalse(AppPreferences.getInstance().getStringSet("notification_download").contains(url));
    }
}
