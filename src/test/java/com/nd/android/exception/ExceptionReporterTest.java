/*
 * Runs the exception reporter inside the app's own StartApplication and follows each report from
 * storage to upload. reportException writes a row to the DatabaseHelper table;
 * ExceptionUploader.startUploadService sends stored rows as one multipart POST whose entries field
 * holds gzipped JSON, then deletes what it sent. A direct executor makes each upload finish before
 * the call returns. entries() reads the last request StandInServer recorded and returns the
 * unpacked entries as text. Further tests cover batching by size, the per-minute cap for one
 * logger and code, the ServiceLoader path from ExceptionSenderManager, and immediate sends.
 */
package com.nd.android.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.edu.pellazo.aicfe.goots.StartApplication;

import com.nd.apm.utils.RxSchedulers;
import com.nd.pluto.apm.extend.strategy.ExceptionSenderManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

import standin.StandInServer;

/** Reporting as the app's own start sets it up (SdpConfig.init): the log host that the code names, then the uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class ExceptionReporterTest {

    /**
     * Runs each task on the calling thread, so uploads and immediate sends have finished by the
     * time the test checks the server.
     */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the start's upload of stored reports has run
        RxSchedulers.getSingleExecutorService().submit(() -> { }).get();
        ExceptionReporterUtils.setExecutor(DIRECT);
        // A last-upload time of zero keeps an earlier upload from holding back the next
        // startUploadService; the size test resets it again before its second upload.
        ExceptionReporterUtils.lastUploadMillis = 0;
    }

    @After
    public void tearDown() {
        // no stored report is left for a later test's start to upload while that test runs
        DatabaseHelper.instance(context).getWritableDatabase().delete(DatabaseHelper.TABLE, null, null);
    }

    private static String body(StandInServer.Call call) {
        // ISO-8859-1 maps each byte to one char, so indexes found in this text are also byte
        // offsets into call.body.
        return new String(call.body, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The last upload to the log endpoint, and its gzipped entries. */
    private static String entries() throws Exception {
        List<StandInServer.Call> calls = StandInServer.calls();
        StandInServer.Call upload = calls.get(calls.size() - 1);
        assertEquals("POST", upload.method);
        assertEquals("/qc-report-collection.example/v1/json_logs", upload.path);
        assertTrue(upload.header("Content-Type").startsWith("multipart/form-data"));
        String text = body(upload);
        assertTrue(text.contains("name=\"entries_encoding\"") && text.contains("name=\"device_id\""));
        int start = text.indexOf("name=\"entries\"");
        // The gzip stream begins at its magic bytes 1f 8b, searched for only after the entries
        // field name so another field cannot match.
        int gz = text.indexOf("\u001f\u008b", start);
        assertTrue(gz > start);
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(upload.body, gz, upload.body.length - gz));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void afterTheAppsStartReportsAreStoredThenUploadedGzippedToTheLogHost() throws Exception {
        BusinessException e = new BusinessException("homework", "E100", "提交失败");
        e.setLevel(ExcLevel.ERROR);
        e.setErrorStack(new IllegalStateException("no network"));
        long before = DatabaseHelper.instance(context).getCount();
        assertTrue(ExceptionReporter.reportException(e));
        // Storing a report adds exactly one row.
        assertEquals(before + 1, DatabaseHelper.instance(context).getCount());

        // the upload service, as the next start runs it
        ExceptionUploader.startUploadService(DIRECT);

        String entries = entries();
        // The upload carries the error code and the stack's exception class, and the row that was
        // sent is deleted.
        assertTrue(entries, entries.contains("\"error_code\":\"E100\""));
        assertTrue(entries.contains("IllegalStateException"));
        assertEquals(0, DatabaseHelper.instance(context).getCount());
    }

    @Test
    public void aMessageWithAnEmojiIsUploadedIntact() throws Exception {
        assertTrue(ExceptionReporter.reportException("homework", "E101", "提交失败😀", null, ExcLevel.ERROR, null, null));
        ExceptionUploader.startUploadService(DIRECT);
        // The four-byte emoji in the message survives storage, gzip and JSON unchanged.
        assertEquals("提交失败😀", new JSONArray(entries()).getJSONObject(0).getString("message"));
    }

    @Test
    public void reportsOverTheUploadSizeWaitForTheNextUpload() throws Exception {
        // With reports of 30000 characters each, the first upload takes two and leaves the third
        // stored.
        String stack = new String(new char[30000]).replace('\0', 'x');
        for (int i = 0; i < 3; i++) {
            assertTrue(ExceptionReporter.reportException("player", "E" + i, stack, null, ExcLevel.ERROR, null, null));
        }
        ExceptionUploader.startUploadService(DIRECT);
        assertEquals(2, new JSONArray(entries()).length());
        assertEquals(1, DatabaseHelper.instance(context).getCount());

        ExceptionReporterUtils.lastUploadMillis = 0;
        // With the upload time reset, the next run sends the remaining report, E2.
        ExceptionUploader.startUploadService(DIRECT);
        assertEquals("E2", new JSONArray(entries()).getJSONObject(0).getString("error_code"));
        assertEquals(0, DatabaseHelper.instance(context).getCount());
    }

    @Test
    public void aReportLargerThanTheUploadSizeIsStillSent() throws Exception {
        // A single report of 90000 characters, more than one upload takes, is still sent on its
        // own instead of staying stored.
        String stack = new String(new char[90000]).replace('\0', 'x');
        assertTrue(ExceptionReporter.reportException("player", "E9", stack, null, ExcLevel.ERROR, null, null));
        ExceptionUploader.startUploadService(DIRECT);
        assertEquals("E9", new JSONArray(entries()).getJSONObject(0).getString("error_code"));
        assertEquals(0, DatabaseHelper.instance(context).getCount());
    }

    @Test
    public void sameLoggerAndCodeIsCappedAtSixPerMinute() {
        int stored = 0;
        // Of eight identical reports sent at once, the first six are stored and the rest return
        // false; a new error code under the same logger is stored again.
        for (int i = 0; i < 8; i++) {
            if (ExceptionReporter.reportException("flood", "E7", "again", null, ExcLevel.WARN, null, null)) {
                stored++;
            }
        }
        assertEquals(6, stored);
        assertTrue(ExceptionReporter.reportException("flood", "E8", "other code", null, ExcLevel.WARN, null, null));
    }

    @Test
    public void pluginSenderReachesTheReporterThroughTheServiceLoader() {
        long before = DatabaseHelper.instance(context).getCount();
        ExceptionSenderManager.send("apm-plugin", 3, "crash in player", new RuntimeException("x"), 2, "u1");
        // ExceptionSenderManager finds exactly one sender through the ServiceLoader; that sender
        // stores the plugin's report, which DatabaseHelper.hasFatal then sees.
        assertEquals(1, ExceptionSenderManager.getExceptionSenders().size());
        assertEquals(before + 1, DatabaseHelper.instance(context).getCount());
        assertTrue(DatabaseHelper.hasFatal(context));
    }

    @Test
    public void anImmediateReportSendsEachValueInItsOwnField() throws Exception {
        // sendImmediate uploads without startUploadService, so entries() can read the request
        // straight away.
        ExceptionSenderManager.sendImmediate(context, 1, "coach", "COACH/CALL_DROPPED", "trace-c3", "通话中断",
                "java.io.IOException: socket closed", null);

        JSONObject entry = new JSONArray(entries()).getJSONObject(0);
        // Each argument lands in its own JSON field, and level 1 arrives as ERROR.
        assertEquals("ERROR", entry.getString("level"));
        assertEquals("coach", entry.getString("logger"));
        assertEquals("COACH/CALL_DROPPED", entry.getString("error_code"));
        assertEquals("trace-c3", entry.getString("trace_id"));
        assertEquals("通话中断", entry.getString("message"));
        assertEquals("java.io.IOException: socket closed", entry.getString("error_stack"));
    }
}
