/*
 * Checks that ServiceUtils.startForegroundServiceWithoutNotify sends the target intent through
 * CommonForegroundService instead of starting the target directly. Running that wrapper posts a
 * foreground notification and then stops itself. It also starts CommonDownService with the
 * original action and extras and with the foreground flag set to false.
 */
package com.nd.smartcan.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.nd.smartcan.frame.downservice.CommonDownService;
import com.nd.smartcan.frame.util.CommonForegroundService;
import com.nd.smartcan.frame.util.ServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CommonForegroundServiceTest {

    @Test
    public void startsInTheForegroundThenHandsTheIntentToTheTargetService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent target = new Intent(app, CommonDownService.class).setAction("refresh").putExtra("lesson", "L1");
        // The last two arguments are the notification channel id and its display name.
        ServiceUtils.startForegroundServiceWithoutNotify(app, target, "downloads", "下载服务");

        // getNextStartedService removes intents from the shadow's queue in start order, so this
        // call returns the wrapper intent and the call further down returns the forwarded one.
        Intent viaForeground = shadowOf(app).getNextStartedService();
        assertEquals(CommonForegroundService.class.getName(), viaForeground.getComponent().getClassName());

        ServiceController<CommonForegroundService> controller =
                Robolectric.buildService(CommonForegroundService.class, viaForeground).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        // The wrapper must call stopSelf after forwarding the intent, not stay running.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(CommonDownService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("refresh", forwarded.getAction());
        assertEquals("L1", forwarded.getStringExtra("lesson"));
        // The default is true, so reading false proves the flag was explicitly set to false rather
        // than left out.
        assertFalse(forwarded.getBooleanExtra(ServiceUtils.KEY_IS_START_FOREGROUND, true));
    }
}
