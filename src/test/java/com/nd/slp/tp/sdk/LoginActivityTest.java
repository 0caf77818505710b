/*
 * Drives LoginActivity under Robolectric through clicks on its login button and reads the progress
 * layout, toasts and finishing state. Login runs off the main thread and reports back through the
 * main looper, so the tests alternate short sleeps with idling the main looper until the progress
 * view hides or the activity finishes. A login that succeeds also leaves a current user in NdUc. A
 * broadcast with result=true is a second way for the activity to finish with RESULT_OK.
 */
package com.nd.slp.tp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.edu.pellazo.aicfe.goots.R;
import com.nd.uc.account.NdUc;
import com.nd.uc.account.internal.UcTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Polls every 50 ms for up to 10 seconds while the progress view is visible. Idling the main
     * looper on each pass lets the login callback posted to the main thread run and hide the view.
     * On timeout it returns quietly, and the caller's visibility assertion then fails.
     */
    private static void waitFor(Activity activity, View progress) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            TimeUnit.MILLISECONDS.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void emptyFieldsAreRejectedBeforeLoggingIn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both fields are empty, so the click must show the empty-field toast and never show the
        // progress layout.
        activity.findViewById(R.id.slp_login_button).performClick();
        assertEquals(activity.getString(R.string.slp_login_toast_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress_layout).getVisibility());
    }

    @Test
    public void failedLoginThroughUcManagerHidesProgressAndTells() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.slp_login_name_text)).setText(" student01 ");
        ((EditText) activity.findViewById(R.id.slp_login_password_text)).setText("pw");
        activity.findViewById(R.id.slp_login_button).performClick();
        View progress = activity.findViewById(R.id.login_progress_layout);
        // Visibility is checked right after the click, before any looper idling, so the progress
        // layout has to be shown synchronously within the click handler.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(activity, progress);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(activity.getString(R.string.slp_login_toast_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signsInThroughUcManagerAgainstTheAccountServer() throws Exception {
        // NdUc is configured once per process (through SdpConfig.init); other tests may have done it already
        UcTestEnv.init();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.slp_login_name_text)).setText("student01");
        ((EditText) activity.findViewById(R.id.slp_login_password_text)).setText("Goots2024");
        activity.findViewById(R.id.slp_login_button).performClick();
        View progress = activity.findViewById(R.id.login_progress_layout);
        // The loop waits on isFinishing() rather than on the progress view, with a 15 second
        // limit, because success ends with the activity finishing.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            TimeUnit.MILLISECONDS.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Success must also leave NdUc's authentication manager holding the signed-in account, not
        // only set the activity result.
        assertEquals(100001L, NdUc.getIAuthenticationManager().getCurrentUser().getCurrentUserId());
    }

    @Test
    public void loginTaskBroadcastFinishesWithResult() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        // setPackage limits the broadcast to this app's own receivers. A single idle of the main
        // looper is enough to deliver it and have the activity finish with RESULT_OK.
        activity.sendBroadcast(new Intent("com.lejent.prometheus.dts.logintask.BROADCAST")
                .setPackage(activity.getPackageName()).putExtra("result", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
