/*
 * Uploads a picture through each of the two COS uploaders and checks, against StandInServer, that
 * the callback gets a key and URL and that the file's bytes arrive as a PUT at that key. Both
 * callbacks write into one AtomicReference: the result object on success, the message string on
 * error, so the cast after await fails if an upload errors. The question uploader is also checked
 * to have asked the signature endpoint with the file name.
 */
package cn.edu.pellazo.aicfe.goots.net.qcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.UploadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class QCloudUploadersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        // as in a new process: the uploaders keep the COS service they built for an earlier test's application
        for (Class<?> type : new Class<?>[] {QCloudUploader.class, QCloudGootsUploader.class}) {
            // Reflection writes null into the private static field; set takes null as the receiver
            // because the field is static.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private Object await() throws InterruptedException {
        // Waits through SignIn.await until a callback has stored something.
        SignIn.await(() -> outcome.get() != null);
        return outcome.get();
    }

    /**
     * Writes a small file into the cache dir whose content includes its name, so the two tests'
     * pictures have different bytes.
     */
    private File picture(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), ("picture " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Returns the body of the last PUT to exactly this path, or null if none was made.
     */
    private byte[] storedAt(String path) {
        byte[] last = null;
        for (StandInServer.Call call : StandInServer.calls()) {
            if ("PUT".equals(call.method) && path.equals(call.path)) {
                last = call.body;
            }
        }
        return last;
    }

    @Test
    public void feedbackPictureReachesCosAndTheCallbackGetsItsUrl() throws Exception {
        File file = picture("feedback.png");

        QCloudUploader.getInstance().upload(context, file.getPath(), "upload", new QCloudUploader.UploadCallback() {
            @Override
            public void onSuccess(UploadUtils config) {
                outcome.set(config);
            }

            @Override
            public void onProgress(UploadUtils config, long progress, long max) {
            }

            @Override
            public void onError(String msg) {
                outcome.set(msg);
            }
        });

        UploadUtils config = (UploadUtils) await();
        // The key is the folder, the id the result reports and the file name, e.g.
        // upload/<id>/feedback.png.
        assertEquals("upload/" + config.getId() + "/feedback.png", config.getKey());
        // start() is used here for the server base address it returns; the URL is that base, the
        // bucket host as a path segment, and the key.
        assertEquals(StandInServer.start() + "/goots-1250000000.cos.ap-beijing.myqcloud.com/" + config.getKey(), config.getUrl());
        assertEquals(file.getPath(), config.getPath());
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                storedAt("/goots-1250000000.cos.ap-beijing.myqcloud.com/" + config.getKey()));
    }

    @Test
    public void questionPictureReachesCosAndTheCallbackGetsItsUrl() throws Exception {
        File file = picture("question.png");

        QCloudGootsUploader.getInstance().upload(context, file.getPath(), "faq", new QCloudGootsUploader.UploadCallback() {
            @Override
            public void onSuccess(QCloudGootsConfigResult configResult, String path) {
                outcome.set(configResult);
            }

            @Override
            public void onProgress(String path, long progress, long max) {
            }

            @Override
            public void onError(String msg) {
                outcome.set(msg);
            }
        });

        QCloudGootsConfigResult config = (QCloudGootsConfigResult) await();
        assertTrue(config.getKey().startsWith("faq/") && config.getKey().endsWith("/question.png"));
        assertEquals(StandInServer.start() + "/goots-1250000000.cos.ap-beijing.myqcloud.com/" + config.getKey(), config.getUrl());
        StandInServer.Call ask = null;
        for (StandInServer.Call call : StandInServer.calls()) {
            if (call.path.endsWith("/tencent/signature/info")) {
                ask = call;
            }
        }
        assertNotNull(ask);
        // The file name may arrive as a query parameter or as a form field of the body, and either
        // is accepted.
        assertEquals("question.png", ask.query.containsKey("file") ? ask.query.get("file") : formField(ask.bodyText(), "file"));
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                storedAt("/goots-1250000000.cos.ap-beijing.myqcloud.com/" + config.getKey()));
    }

    /**
     * Returns the raw value of the first name=value pair, not URL-decoded; without such a pair it
     * returns the whole body.
     */
    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return body;
    }
}
