/*
 * Tests DataTransfer downloads and uploads against the server, plus FileUtils.fileChannelCopy.
 * setUp marks external storage as mounted and initialises the DataTransfer singleton only when
 * isInited() reports it is not yet initialised. Tests first store bytes on the server with a plain
 * HTTP PUT. They then start a transfer with a Recorder listener and block in Recorder.await until
 * a done or fail callback arrives. Afterwards they compare the recorded event order, the file
 * contents, and the server's last recorded call.
 */
package com.nd.smartcan.datatransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.nd.smartcan.datatransfer.SelfException.DuplicateTaskException;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.datatransfer.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataTransferTest {
    private String base;
    private Application app;

    /** Records the engine's callbacks in order. */
    static class Recorder implements IDataProcessListener {
        /**
         * Callback names in arrival order, compared as one string by the tests.
         */
        final List<String> events = new ArrayList<String>();
        Object result;
        /**
         * Exception from onNotifyPostFail; the duplicate-task test checks its type.
         */
        Exception failure;

        public void onNotifyBeginExecute(String remoteUrl, String filePath, boolean isDownload) {
            events.add("begin");
        }

        public void onNotifyPostExecute(String remoteUrl, String filePath, boolean isDownload, Object r) {
            events.add("done");
            result = r;
        }

        public void onNotifyPostFail(String remoteUrl, String filePath, boolean isDownload, Exception e) {
            events.add("fail");
            failure = e;
        }

        public void onNotifyProgress(String remoteUrl, String filePath, boolean isDownload, long current, long total) {
            // Progress is recorded once, so the order check does not depend on how many progress
            // callbacks arrive.
            if (!events.contains("progress")) {
                events.add("progress");
            }
        }

        void await() throws InterruptedException {
            // Polls up to 200 × 20 ms, about 4 s, for a done or fail event; idling the main looper
            // runs callbacks posted to it meanwhile. On timeout it returns quietly and the
            // assertions fail.
            for (int i = 0; i < 200 && !events.contains("done") && !events.contains("fail"); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        base = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // A device with its shared storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (!DataTransfer.getInstance().isInited()) {
            DataTransfer.getInstance().init(new DataTransferConfiguration.Builder(app).build());
        }
    }

    private static byte[] sample() {
        // 100 KiB of a repeatable pattern: byte i is i*31 cut to 8 bits, e.g. i=9 gives 279,
        // stored as 23. Each call builds an equal array to compare against.
        byte[] bytes = new byte[100 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        return bytes;
    }

    /**
     * Stores bytes at url on the server with a raw PUT outside DataTransfer; any response other
     * than 200 fails the test.
     */
    private void put(String url, byte[] bytes) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("PUT");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        // try-with-resources closes the stream before getResponseCode() reads the reply.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, conn.getResponseCode());
    }

    @Test
    public void downloadsAFileWithProgressAndRefusesTheSameTaskTwice() throws Exception {
        String url = base + "/files.example/a.bin";
        put(url, sample());
        File target = new File(app.getCacheDir(), "down/a.bin");

        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // The same url and path are requested twice before either finishes: the second is expected
        // to be refused with DuplicateTaskException while the first completes.
        DataTransfer.getInstance().downFile(url, target.getPath(), first);
        DataTransfer.getInstance().downFile(url, target.getPath(), second);
        first.await();
        second.await();

        assertEquals("[begin, progress, done]", first.events.toString());
        assertArrayEquals(sample(), Files.readAllBytes(target.toPath()));
        assertTrue(second.failure instanceof DuplicateTaskException);
    }

    @Test
    public void downloadOfAMissingFileFails() throws Exception {
        Recorder recorder = new Recorder();
        DataTransfer.getInstance().downFile(base + "/files.example/missing.bin",
                new File(app.getCacheDir(), "missing.bin").getPath(), recorder);
        recorder.await();
        // A missing file gives no progress event, only begin and then fail.
        assertEquals("[begin, fail]", recorder.events.toString());
    }

    @Test
    public void uploadRunsTheTasksProcessorAndDeletesTheFileWhenAsked() throws Exception {
        final File local = new File(app.getCacheDir(), "up.bin");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(sample());
        }
        // Custom processor for upFile: it uploads with put itself, reports one progress step of
        // length/length, and returns the byte count, which onPostExecute hands on unchanged.
        IDataProcessor putProcessor = new IDataProcessor() {
            public Object onPreExecute() {
                return null;
            }

            public Object processData(String remote, String path, IDataProcessListenerForAdapter adapter, Object extra,
                                      Map<String, Object> headers, Object pre) throws Exception {
                byte[] bytes = Files.readAllBytes(new File(path).toPath());
                put(remote, bytes);
                adapter.onNotifyProgress(bytes.length, bytes.length);
                return bytes.length;
            }

            public Object onPostExecute(Object result) {
                return result;
            }
        };
        Recorder recorder = new Recorder();
        String url = base + "/files.example/up.bin";
        // The final true asks for the local file to be deleted after success, which
        // !local.exists() checks below.
        DataTransfer.getInstance().upFile(url, local.getPath(), recorder,
                new DataProcessOptions.Builder().dataProcessor(putProcessor).build(), true);
        recorder.await();
        assertEquals("[begin, progress, done]", recorder.events.toString());
        // The result is the boxed 102400 returned by processData, equal to the boxed sample
        // length.
        assertEquals(sample().length, recorder.result);
        assertTrue(!local.exists());
        StandInServer.Call last = StandInServer.calls().get(StandInServer.calls().size() - 1);
        assertEquals("PUT", last.method);
        assertEquals("/files.example/up.bin", last.path);
    }

    @Test
    public void fileChannelCopyTellsAFailedCopyFromADoneOne() throws Exception {
        File src = new File(app.getCacheDir(), "copy-src.bin");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(sample());
        }
        File copy = new File(app.getCacheDir(), "copy.bin");
        // A good copy returns true and reproduces the source; copying a missing source returns
        // false rather than throwing.
        assertTrue(FileUtils.fileChannelCopy(src, copy));
        assertArrayEquals(sample(), Files.readAllBytes(copy.toPath()));
        assertFalse(FileUtils.fileChannelCopy(new File(app.getCacheDir(), "none.bin"), copy));
    }
}
