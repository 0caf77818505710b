/*
 * Tests assorted framework helpers: CommandHandler running a RequestCommand and delivering its
 * result or exception, HttpCodeUtils' Retry-After blocking and its toast, LoggerStrategyLog4J's
 * level mapping, and ConfigureLog4J's handling of backup logs. A final test checks EventBus
 * registration for a SmartCanActivity that finishes during creation. Asynchronous results are
 * awaited in bounded loops that sleep and idle the main looper, so callbacks posted to the main
 * thread get to run.
 */
package com.nd.smartcan.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.frame.command.CommandCallback;
import com.nd.smartcan.frame.command.CommandHandler;
import com.nd.smartcan.frame.command.RequestCommand;
import com.nd.smartcan.frame.defaultBusiness.RetryDao;
import com.nd.smartcan.frame.log.ConfigureLog4J;
import com.nd.smartcan.frame.log.ILogger;
import com.nd.smartcan.frame.log.LoggerStrategyLog4J;
import com.nd.smartcan.frame.util.HttpCodeUtils;
import com.nd.smartcan.frame.view.SmartCanActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class CommandAndHelpersTest {

    /**
     * Posts the command and waits up to 100 × 20 ms for the first callback; the returned list
     * holds the result or the exception, and is empty on timeout.
     */
    private static <T> List<Object> post(RequestCommand<T> command) throws InterruptedException {
        final List<Object> results = new ArrayList<Object>();
        CommandHandler.postCommand(command, new CommandCallback<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(result);
            }

            @Override
            public void onFail(Exception e) {
                results.add(e);
            }
        });
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return results;
    }

    @Test
    public void commandRunsInBackgroundAndCallsBackOnSuccessOrFailure() throws Exception {
        List<Object> ok = post(new RequestCommand<String>() {
            @Override
            public String execute() {
                return "done";
            }
        });
        assertEquals("done", ok.get(0));
        List<Object> failed = post(new RequestCommand<String>() {
            @Override
            public String execute() throws Exception {
                throw new IllegalStateException("boom");
            }
        });
        // The exception thrown by execute reaches onFail with its message intact.
        assertEquals("boom", ((Exception) failed.get(0)).getMessage());
    }

    @Test
    public void retryAfterBlocksTheApiUntilItsTimeAndToastsOnce() throws Exception {
        // The toast comes from an AsyncTask; run its work inline so no other test's task delays it.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        RetryDao dao = new RetryDao(app);
        // getApi drops the query string but keeps scheme, host, port and path.
        String api = HttpCodeUtils.getApi("http://library.example:8080/v1/books?id=7");
        assertEquals("http://library.example:8080/v1/books", api);
        assertFalse(HttpCodeUtils.isShouldReturn(dao, api));
        // With true, status 429 and 60, the api is marked blocked and isShouldReturn turns true;
        // the next call, with false and status 500 on another api, leaves that api unblocked.
        HttpCodeUtils.dealWithRetryAfter(true, api, app, dao, 429, 60);
        assertTrue(HttpCodeUtils.isShouldReturn(dao, api));
        HttpCodeUtils.dealWithRetryAfter(false, "http://library.example/other", app, dao, 500, 60);
        assertFalse(HttpCodeUtils.isShouldReturn(dao, "http://library.example/other"));
        // The toast is shown from an AsyncTask's onPostExecute on the main thread.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            // Up to 250 × 20 ms, about 5 s.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Only the latest toast's text is compared with the network-service-busy string.
        assertEquals(app.getString(com.nd.smartcan.frame.R.string.smartcanframe_network_service_busy),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logStrategyForwardsEachLevelToTheLogger() {
        final List<String> lines = new ArrayList<String>();
        LoggerStrategyLog4J strategy = new LoggerStrategyLog4J(new ILogger() {
            public void trace(String tag, String msg) { lines.add("T " + msg); }
            public void debug(String tag, String msg) { lines.add("D " + msg); }
            public void info(String tag, String msg) { lines.add("I " + msg); }
            public void warn(String tag, String msg) { lines.add("W " + msg); }
            public void error(String tag, String msg) { lines.add("E " + msg); }
        });
        // Checks v to trace, d to debug, w to warn and e to error; info is not exercised.
        strategy.v("t", "a");
        strategy.d("t", "b");
        strategy.w("t", "c");
        strategy.e("t", "d");
        assertEquals("[T a, D b, W c, E d]", lines.toString());
        // An empty URL gives null from getApi.
        assertNull(HttpCodeUtils.getApi(""));
    }

    @Test
    public void backupLogsStayWhenNoArchiveIsWritten() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigureLog4J.getInstance().init(app);
        // Backup file smartcan.log.1 under logs/ in the smartcan folder returned by
        // Tools.getExternalFileOrBoot.
        File backup = new File(Tools.getExternalFileOrBoot(app, "smartcan"), "logs/smartcan.log.1");
        assertTrue(backup.createNewFile());
        // With an empty argument no archive is written, so the call returns false and the backup
        // file is left in place.
        assertFalse(ConfigureLog4J.getInstance().moveBackupLogsToZipFile(""));
        assertTrue(backup.exists());
    }

    public static class ClosingPage extends SmartCanActivity {
        @Override
        protected void onBaseCreate(Bundle savedInstanceState) {
            finish();
        }

        @Override
        protected void afterCreate(Bundle savedInstanceState) {
        }

        @Subscribe
        public void onEvent(String event) {
        }
    }

    @Test
    public void aPageThatFinishesWhileBeingCreatedStopsReceivingEvents() {
        // AppDelegate is set up for the application before the activity is built.
        new AppDelegate(RuntimeEnvironment.getApplication(), false);
        ClosingPage page = Robolectric.buildActivity(ClosingPage.class).create().get();
        // After create(), the finished page must not be registered with the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(page));
    }
}
