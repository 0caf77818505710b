package cn.edu.pellazo.aicfe.goots.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;

import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import retrofit2.Response;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private String server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Test
    public void serviceReachesTheStandInServerWithTheLoginToken() throws Exception {
        // The login keeps the token in the default preferences of the application that utilcode hands out.
        PreferenceManager.getDefaultSharedPreferences(Utils.getApp())
                .edit().putString("access_token", "tok-1").commit();

        Response<List<SpecialBean>> response = ApiClient.create(MasterApi.class).getTodaySpecials().execute();

        assertTrue(response.isSuccessful());
        assertEquals(12, response.body().get(0).getId());
        // The last recorded call is this request; its path shows the API host placed first in the
        // path, and the header shows the stored token sent with the Bearer prefix.
        StandInServer.Call call = StandInServer.calls().get(StandInServer.calls().size() - 1);
        assertEquals("/portal.example/api/v1/master/special/todayList", call.path);
        assertEquals("Bearer tok-1", call.header("Authorization"));
    }

    @Test
    public void localPutsTheHostFirstInThePathOfTheSetting() {
        // An absolute address loses its scheme and port and its host becomes the first path
        // segment under the server, and a bare host gains a trailing slash. An address already on
        // the server, or a relative one, is returned unchanged.
        assertEquals(server + "/api.portal.example/hss/x?id=1", ServerUrls.local("https://api.portal.example:8443/hss/x?id=1"));
        assertEquals(server + "/files.portal.example/", ServerUrls.local("http://files.portal.example"));
        assertEquals(server + "/a/b", ServerUrls.local(server + "/a/b"));
        assertEquals("relative/path", ServerUrls.local("relative/path"));
        // Without the goots.server property local returns the address as given; the finally block
        // restores it so later tests still reach the server.
        System.clearProperty("goots.server");
        try {
            assertEquals("https://portal.example/api/", ServerUrls.local("https://portal.example/api/"));
        } finally {
            System.setProperty("goots.server", server);
        }
    }
}
