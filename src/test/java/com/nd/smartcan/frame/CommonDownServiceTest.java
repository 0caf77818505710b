/*
 * Checks that CommonDownService downloads a file and reports its progress by broadcast. The test
 * first uploads 20000 bytes to the local server with a PUT. It then starts the service with a
 * create order naming that URL and a target file under the cache dir. Next it polls the app's sent
 * broadcasts for the download's task id until a FINISH status appears. Finally it checks that
 * BEGIN and FINISH were both reported and that the file on disk matches the uploaded bytes byte
 * for byte.
 */
package com.nd.smartcan.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.nd.smartcan.frame.downservice.CommonDownService;
import com.nd.smartcan.frame.downservice.CommonDownServiceConstant;
import com.nd.smartcan.frame.downservice.CommonDownServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CommonDownServiceTest {

    @Test
    public void createOrderDownloadsTheFileAndBroadcastsItsStatus() throws Exception {
        String base = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] bytes = new byte[20000];
        // i % 251 gives a repeating 0..250 pattern, so byte 251 is 0 again and byte 300 is 49; a
        // dropped or shifted chunk changes the content that the final array comparison sees.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i % 251);
        }
        String url = base + "/files.example/lesson.pdf";
        // The service later fetches this same URL, so the test needs the server to keep this PUT
        // body at that path; the 200 check makes a failed upload fail here rather than as a
        // confusing download mismatch.
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setDoOutput(true);
        put.setRequestMethod("PUT");
        put.setRequestProperty("Content-Type", "application/pdf");
        try (OutputStream out = put.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, put.getResponseCode());

        File target = new File(app.getCacheDir(), "service/lesson.pdf");
        // create() runs the service's onCreate before any command is delivered, so the order below
        // reaches a service that is already set up.
        ServiceController<CommonDownService> controller = Robolectric.buildService(CommonDownService.class).create();
        // The service reads the order through these literal extra keys, so they must match the
        // keys it looks up.
        Intent order = new Intent(app, CommonDownService.class)
                .putExtra("key_down_order_code", "value_order_code_status_create")
                .putExtra("key_remote_down_url", url)
                .putExtra("key_remote_down_file_path", target.getPath())
                .putExtra("key_is_down_in_not_wifi", true);
        // Flags 0 and start id 1 are passed to onStartCommand.
        controller.withIntent(order).startCommand(0, 1);

        // Broadcasts for this download carry this id as their action, and the loop below filters
        // on it; the id must come from the same url and path that went into the order.
        String taskId = CommonDownServiceHelper.generateTaskId(url, target.getPath());
        List<Integer> statuses = new ArrayList<Integer>();
        // Polls at most 300 times with a 20 ms sleep, about 6 seconds in total, and stops early
        // once a FINISH status has been collected.
        for (int i = 0; i < 300 && !statuses.contains(CommonDownServiceConstant.DOWNLOAD_STATUS.FINISH); i++) {
            Thread.sleep(20);
            // Runs whatever has been posted to the main looper, so broadcasts queued there are
            // recorded by the shadow application before they are read.
            ShadowLooper.idleMainLooper();
            // getBroadcastIntents returns the whole history each time, so the list is rebuilt from
            // scratch each round instead of appending the same intents again.
            statuses.clear();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (taskId.equals(sent.getAction())) {
                    // A broadcast with no status extra yields -1, which matches neither BEGIN nor
                    // FINISH.
                    statuses.add(sent.getIntExtra("broadcast_download_status", -1));
                }
            }
        }
        // The collected statuses are used as the failure message, so a failed run shows what was
        // actually broadcast.
        assertTrue(statuses.toString(), statuses.contains(CommonDownServiceConstant.DOWNLOAD_STATUS.BEGIN));
        assertTrue(statuses.toString(), statuses.contains(CommonDownServiceConstant.DOWNLOAD_STATUS.FINISH));
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        controller.destroy();
    }
}
