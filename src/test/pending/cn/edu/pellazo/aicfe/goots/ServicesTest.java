package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.LoadBaseDataService;
import cn.edu.pellazo.aicfe.goots.update.Update;
import cn.edu.pellazo.aicfe.goots.update.UpdateListener;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/**
 * The background jobs of a session: the heartbeat, the code lists, the version check.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Test
    public void heartBeatReachesTheServer() throws Exception {
        Robolectric.buildService(HeartBeatService.class).create().startCommand(0, 1);
        assertTrue(SignIn.await(() -> StandInServer.calls().stream()
                .anyMatch(call -> call.path.endsWith("/v1/commonapi/heartbeat"))));
    }

    @Test
    public void baseDataIsStoredAndItsTimeRecorded() throws Exception {
        AppPreferences.getInstance().setBaseDataTime(0);
        Robolectric.buildService(LoadBaseDataService.class).create().startCommand(0, 1);
        assertTrue(SignIn.await(() -> AppPreferences.getInstance().getBaseDataTime() > 0));
        assertEquals("初一", CodeDBManager.getManager().getNameByCode("7"));
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        UpdateManager.getInstance().checkUpdate(new UpdateListener() {
            @Override
            public void onNewVersion(Update update) {
                outcome.set("new");
            }

            @Override
            public void onLatestVersion(Update update) {
                outcome.set("latest");
            }
        });
        assertTrue(SignIn.await(() -> outcome.get() != null));
        assertEquals("latest", outcome.get());
    }
}
