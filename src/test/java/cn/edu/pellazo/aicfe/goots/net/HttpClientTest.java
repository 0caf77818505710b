/*
 * Checks the network client against the server that StandInServer starts before each test: a form
 * POST sent by request id, an error reply reaching onFailure, and how UrlUtils2 builds full URLs.
 * Both callback methods write into one AtomicReference, and await polls it while running the main
 * looper, so a result delivered on the main thread is seen by the test thread.
 */
package cn.edu.pellazo.aicfe.goots.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.edu.pellazo.aicfe.goots.bean.MessageFlagBean;
import cn.edu.pellazo.aicfe.goots.callback.HttpCallback;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Holds what the callback delivered: the body string on success or the exception on failure;
     * null means nothing has arrived yet.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(int requestId, String result) {
            outcome.set(result);
        }

        @Override
        public void onFailure(int requestId, Exception e) {
            outcome.set(e);
        }
    };

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Polls at most 100 times with 50 ms sleeps, about five seconds, idling the main looper on
     * each pass so callbacks posted there run; returns null if nothing came in time.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 100 && outcome.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get();
    }

    @Test
    public void postsTheParamsToTheAddressOfTheId() throws Exception {
        HttpClient.getInstance().requestWithParams(100013, Collections.singletonMap("user_id", "u1"), callback);

        MessageFlagBean bean = new Gson().fromJson((String) await(), MessageFlagBean.class);
        // the call carries no student's token: no teacher message is the caller's
        assertEquals(0, bean.getMessage_flag());
        // The last recorded call is the one this request made.
        StandInServer.Call call = StandInServer.calls().get(StandInServer.calls().size() - 1);
        assertEquals("/api.portal.example/conference/get_message_flag", call.path);
        assertEquals("user_id=u1", call.bodyText());
    }

    @Test
    public void anErrorStatusIsAFailure() throws Exception {
        // The address of this id with an extra segment is expected to get an error status, which
        // must reach onFailure as an exception.
        Request request = new Request.Builder().url(ApiUrlProvider.getUrl(200003) + "nobody").build();
        HttpClient.getInstance().enqueue(200003, request, callback);

        Object result = await();
        assertNotNull(result);
        assertTrue(result instanceof Exception);
    }

    @Test
    public void relativePathsGoToTheFilesServer() {
        String server = System.getProperty("goots.server");
        // A relative path goes under the files host below the goots.server base; an absolute https
        // URL keeps its host as the first path segment under the same base; null gives an empty
        // string.
        assertEquals(server + "/files.portal.example/public/ot/img/a.png", UrlUtils2.getFullUrl("/img/a.png"));
        assertEquals(server + "/cdn.example/a.mp3", UrlUtils2.getFullUrl("https://cdn.example/a.mp3"));
        assertEquals("", UrlUtils2.getFullUrl(null));
    }
}
