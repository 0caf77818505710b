/*
 * Walks the coach claims page of the one-to-one tab through the server's prepared claims and one
 * claim the test publishes. Each test signs in, runs the base-data download so subject and status
 * codes show as names, and marks the call list. The first test publishes a question and checks the
 * JSON body. It then filters the list by subject and status, opens the new claim's detail, and
 * deletes that claim and a prepared one. The second cancels a claimed coaching and finds it again
 * under all statuses. After each change the detail's result is handed back to the main screen, so
 * the list reloads.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.next;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.settle;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.tap;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.texts;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.StandInServer;

/** Coach claims on the one-to-one tab's second page: publishing a question with its class time, the list's filters, a claim's detail, deleting and cancelling. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class CoachClaimsTest {

    @Before
    public void signIn() throws Exception {
        SignIn.signIn();
        // Without the code lists the filters would not show names, and tap could not find choices
        // such as 数学 by their text.
        Screens.loadBaseData();
        Screens.forgetCalls();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void aPublishedQuestionIsListedUnderItsFiltersOpensItsOwnDetailAndIsDeleted() throws Exception {
        MainActivity main = One2OneTabTest.one2OneTab();
        tap(main, "辅导发布");
        // The pager only advances its scroll while it is drawn, so this settle draws frames until
        // the page sits in the window, where click accepts its button.
        Screens.settle(main);
        Screens.click(main.findViewById(R.id.tv_send_coach_question));
        // The create page is started for a result; its intent is kept both to build the page and,
        // later, to hand the result back.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CoachClaimRouter.REQUEST_CREATE_CLAIM, request.requestCode);
        // Robolectric only records the start, so the create page is built here from the recorded
        // intent.
        Activity create = Robolectric.buildActivity(CoachClaimCreateActivity.class, request.intent).setup().get();
        settle();

        Screens.click(create.findViewById(R.id.ll_subject));
        settle();
        // The subject choices open in a popup window, which is read from the application's shadow.
        PopupWindow subjects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(subjects.getContentView(), "数学");
        type(create.findViewById(R.id.et_reason), "二次函数的图像怎么画");
        tap(create, "选择上课时间");
        settle();
        tap(create, "2026-12-18");
        settle();
        tap(create, "19:30");
        settle();
        // The date and time were picked by their shown text; the posted expiration joins them with
        // the seconds set to zero.
        tap(create, "提交");
        settle();

        StandInServer.Call published = lastCall("POST", "/portal.example/api/v1/coach_claims");
        assertNotNull(published);
        // This body is JSON, unlike the form-encoded posts elsewhere, and course carries the
        // subject's code rather than its name.
        JsonObject claim = JsonParser.parseString(published.bodyText()).getAsJsonObject();
        assertEquals("MA", claim.get("course").getAsString());
        assertEquals("二次函数的图像怎么画", claim.get("content").getAsString());
        assertEquals("2026-12-18 19:30:00", claim.get("expiration_date").getAsString());
        // The create page ends with RESULT_OK, which is what the main screen reloads on.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(create.isFinishing());

        // The list reloads when the question is published; under 数学 and 待认领 it shows the question, not 72 (英语, 已结束).
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        settle();
        // Filters are applied one at a time through their own popups: subject first, then status.
        Screens.click(main.findViewById(R.id.tv_subject));
        settle();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "数学");
        settle();
        Screens.click(main.findViewById(R.id.tv_status));
        settle();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "待认领");
        settle();
        assertTrue(texts(main).toString(), texts(main).contains("二次函数的图像怎么画"));
        assertFalse(texts(main).contains("英语完形填空的解题思路"));

        // Its detail is its own; 删除 (confirmed, not cancelled) takes it off the list.
        tap(main, "二次函数的图像怎么画");
        Activity detail = next(main);
        assertTrue(detail instanceof CoachClaimDetailActivity);
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("二次函数的图像怎么画", "待认领")));
        assertEquals("问题详情", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        Screens.click(detail.findViewById(R.id.tv_delete_coach));
        // Cancelling the dialog must leave the detail open and the claim in place.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        settle();
        assertFalse(detail.isFinishing());
        Screens.click(detail.findViewById(R.id.tv_delete_coach));
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        settle();
        assertTrue(detail.isFinishing());
        // The detail's own intent and result code are handed back, as the system would do when it
        // closes; the list then reloads without the deleted claim.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        settle();
        assertFalse(texts(main).contains("二次函数的图像怎么画"));
        // A prepared claim that matches the same filters stays listed.
        assertTrue(texts(main).toString(), texts(main).contains("一元二次方程的根与系数关系不太理解"));

        // The data's own claim goes the same way.
        tap(main, "一元二次方程的根与系数关系不太理解");
        // The prepared claim goes through the same detail and confirmed delete.
        detail = next(main);
        Screens.click(detail.findViewById(R.id.tv_delete_coach));
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        settle();
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        settle();
        assertFalse(texts(main).toString(), texts(main).contains("一元二次方程的根与系数关系不太理解"));
    }

    @Test
    public void aClaimedCoachingThatIsCancelledShowsAsCancelled() throws Exception {
        MainActivity main = One2OneTabTest.one2OneTab();
        tap(main, "辅导发布");
        settle(main);
        Screens.click(main.findViewById(R.id.tv_status));
        settle();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "已认领");
        settle();
        tap(main, "勾股定理的逆定理怎么用");
        Activity detail = next(main);
        // The detail shows the status and the claiming teacher's school and name; the trailing
        // space is part of the shown text.
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("已认领", "第一中学 王老师 ")));
        // 发布时间 is when the claim was published (2026-12-16 20:05 in Beijing), in the device's time zone.
        String published = ((TextView) detail.findViewById(R.id.tv_create_time)).getText().toString();
        // The hour and the minute's first digit vary with the device's time zone, so the pattern
        // fixes only the minute's last digit and zero seconds.
        assertTrue(published, published.matches("发布时间：2026-12-16 \\d\\d:\\d5:00"));

        // Cancelling, once confirmed, finishes the detail the same way deleting does, and its
        // result is handed back so the list reloads.
        Screens.click(detail.findViewById(R.id.tv_cancel_coach));
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        settle();
        assertTrue(detail.isFinishing());
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        settle();
        // Under 已认领 the cancelled claim is gone; switching the status filter to 全部状态 shows it
        // again, marked 已取消.
        assertFalse(texts(main).contains("勾股定理的逆定理怎么用"));
        Screens.click(main.findViewById(R.id.tv_status));
        settle();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "全部状态");
        settle();
        assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("勾股定理的逆定理怎么用", "已取消")));
    }
}
