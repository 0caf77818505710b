package cn.edu.pellazo.aicfe.goots.ui.recommend;

import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.next;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.settle;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.tap;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.texts;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;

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

import standin.StandInServer;

/** Coach claims on the one-to-one tab's second page: publishing a question with its class time, and a claim's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class CoachClaimsTest {

    @Before
    public void signIn() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        Screens.forgetCalls();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void publishesAQuestionAndShowsAClaimsDetail() throws Exception {
        MainActivity main = One2OneTabTest.one2OneTab();
        tap(main, "辅导发布");
        Screens.settle(main);
        Screens.click(main.findViewById(R.id.tv_send_coach_question));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CoachClaimRouter.REQUEST_CREATE_CLAIM, request.requestCode);
        Activity create = Robolectric.buildActivity(CoachClaimCreateActivity.class, request.intent).setup().get();
        settle();

        Screens.click(create.findViewById(R.id.ll_subject));
        settle();
        PopupWindow subjects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(subjects.getContentView(), "数学");
        type(create.findViewById(R.id.et_reason), "二次函数的图像怎么画");
        tap(create, "选择上课时间");
        settle();
        tap(create, "2026-12-18");
        settle();
        tap(create, "19:30");
        settle();
        tap(create, "提交");
        settle();

        StandInServer.Call published = lastCall("POST", "/portal.example/api/v1/coach_claims");
        assertNotNull(published);
        JsonObject claim = JsonParser.parseString(published.bodyText()).getAsJsonObject();
        assertEquals("MA", claim.get("course").getAsString());
        assertEquals("二次函数的图像怎么画", claim.get("content").getAsString());
        assertEquals("2026-12-18 19:30:00", claim.get("expiration_date").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(create.isFinishing());

        // The list reloads when the question is published.
        Screens.forgetCalls();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        settle();
        assertNotNull(lastCall("GET", "/portal.example/api/v1/coach_claims"));

        tap(main, "一元二次方程的根与系数关系不太理解");
        Activity detail = next(main);
        assertTrue(detail instanceof CoachClaimDetailActivity);
        assertEquals("71", lastCall("GET", "/portal.example/api/v1/coach_claims/actions/detail").query.get("id"));
        assertTrue(texts(detail).toString(), texts(detail).contains("待认领"));
    }
}
