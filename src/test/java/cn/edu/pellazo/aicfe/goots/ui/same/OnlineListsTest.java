/*
 * Checks that tapping an ongoing lesson in OnlineMainActivity's list joins it only after the
 * server's kick-out check. The main screen is built from the intent its launch helper starts. A
 * row tap, with an optional mobile-data confirmation, sends if_kickout for lesson 8 and then
 * starts LiveVideoPlayer2Activity with the lesson as a serializable extra.
 */
package cn.edu.pellazo.aicfe.goots.ui.same;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;
import cn.edu.pellazo.aicfe.goots.ui.live.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The online lesson lists: OnlineMainActivity as the sign-in helpers open it, its OnlineLiveFragment and lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class OnlineListsTest {

    @Test
    public void ongoingLessonJoinsAfterTheServersChecks() throws Exception {
        // The user granted the phone and storage permissions that the main screen asks for at an earlier start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A bare Activity plays the sign-in screen; launch records its intent there, and the main
        // screen is built from it.
        Activity signIn = Robolectric.buildActivity(Activity.class).setup().get();
        OnlineMainActivity.launch(signIn);
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        OnlineMainActivity main = Robolectric.buildActivity(OnlineMainActivity.class, intent).setup().get();
        Screens.settle();
        View root = main.getWindow().getDecorView();
        // Calls made while the lists load are skipped; only those after this count are checked.
        int since = StandInServer.calls().size();

        Screens.tapRow(root, "分数的加减法");
        // The dialog shows only off Wi-Fi, so it is confirmed only when present.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            // Off Wi-Fi the user confirms joining over mobile data.
            Screens.tap(ShadowDialog.getLatestDialog().findViewById(cn.edu.pellazo.aicfe.goots.R.id.confirm));
        }
        Screens.settle();
        assertTrue(Screens.callsTo("/api.portal.example/lesson/if_kickout", since).get(0).bodyText().contains("lesson_id=8"));
        // The player is started only after the check's reply; its intent carries the tapped lesson
        // under the key lesson.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveVideoPlayer2Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("分数的加减法", ((LessonInfo) started.getSerializableExtra("lesson")).getName());
    }
}
