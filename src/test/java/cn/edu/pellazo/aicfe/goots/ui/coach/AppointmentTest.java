/*
 * Takes a student through booking one of a teacher's open times and then cancelling it. Before
 * each test SignIn signs in and Screens.forgetCalls clears the recorded calls, so lastCall sees
 * only this test's requests. The test opens TeacherInfoActivity for t1001, scrolls to the foot of
 * the page, touches a bookable day, and builds AppointmentCoachActivity from the intent started
 * for a result. On the booking screen it switches days, picks the day's other time from a popup,
 * types a reason and confirms the dialog. It then checks the subscribe request and the result, and
 * cancels the booking from the booked list.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.next;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.settle;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.tap;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.texts;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking one of a teacher's open times from a day at the foot of the teacher's page, and cancelling it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class AppointmentTest {

    @Before
    public void signIn() throws Exception {
        SignIn.signIn();
        Screens.forgetCalls();
    }

    @Test
    public void booksAnOpenTimeOfTheTeacherAndCancelsIt() throws Exception {
        // TeacherInfoActivity.start needs a calling activity, and next(host) builds whatever that
        // caller started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TeacherInfoActivity.start(host, "t1001");
        Activity info = next(host);
        RecyclerView page = info.findViewById(R.id.recycler_view);
        // The bookable days sit in the last item, so scrolling to it gets them laid out before the
        // touch.
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        settle();
        // A tap on a bookable day of the teacher's page opens the booking.
        Screens.touch(Screens.withText(info.getWindow().getDecorView(), "2026-12-18"));

        // The teacher page starts the booking for a result, so the intent is read with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
        Activity booking = Robolectric.buildActivity(AppointmentCoachActivity.class, request.intent).setup().get();
        settle();
        // The chosen day shows its first open time, and the later time is not yet among the booked
        // ones.
        assertTrue(texts(booking).toString(), texts(booking).contains("19:00-19:30"));
        assertFalse(texts(booking).contains("2026-12-18 19:30-20:00"));
        // The days sit side by side: the next one shows its own time, and the first one is chosen again.
        tap(booking, "2026-12-19");
        // The second day shows its own open time.
        assertTrue(texts(booking).toString(), texts(booking).contains("10:00-10:30"));
        tap(booking, "2026-12-18");
        // The day's other time is picked from the time row.
        Screens.click(booking.findViewById(R.id.ll_appointment_time));
        // Settling lets the popup of times appear before the test reads it.
        settle();
        // The time popup is found as the application's latest popup window.
        tap(shadowOf(booking.getApplication()).getLatestPopupWindow().getContentView(), "19:30-20:00");
        type(booking.findViewById(R.id.et_reason), "想问一下函数的单调性");
        Screens.click(booking.findViewById(R.id.tv_submit));
        // Submitting shows a confirmation dialog first, and its text repeats the chosen day and
        // time.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("请确认预约时间：2026-12-18 19:30-20:00"));
        Screens.click(confirm.findViewById(R.id.confirm));
        settle();

        // The typed reason travels in the JSON body under subscribe_reason.
        assertEquals("想问一下函数的单调性", JsonParser.parseString(lastCall("POST", "/portal.example/api/v1/master_infos/t1001/subscribe")
                .bodyText()).getAsJsonObject().get("subscribe_reason").getAsString());
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        // The booking screen sets RESULT_OK for the teacher page that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());
        // The booked time shows among the booked ones, with its 取消, and goes away when cancelled.
        assertTrue(texts(booking).toString(), texts(booking).contains("2026-12-18 19:30-20:00"));
        // The booked list sits two levels inside a ScrollView; scrolling to the bottom of that
        // view's child brings the 取消 row onto the screen before the tap.
        ScrollView form = (ScrollView) booking.findViewById(R.id.rv_reserved).getParent().getParent();
        form.scrollTo(0, form.getChildAt(0).getHeight());
        tap(booking, "取消");
        // Cancelling also asks for confirmation in a dialog before the request goes out.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        settle();
        assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
        // After the cancel the booked time is no longer shown.
        assertFalse(texts(booking).toString(), texts(booking).contains("2026-12-18 19:30-20:00"));
    }
}
