/*
 * Checks that a coaching not yet evaluated blocks the next call. A handler registered once for the
 * class answers the unscored-conference request with one finished coaching, but only while
 * unscoredWaiting is true; setup sets the flag and teardown clears it. Tapping call then shows a
 * toast, skips the verify request and opens EvaluateWebActivity. The test drives that page's
 * WebView by hand: it finishes the page load, reads the script passed to the page, and answers
 * through the JavaScript bridge.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.next;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** A coaching not yet evaluated blocks the next call: the student evaluates it on the evaluation page first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class EvaluateTest {
    private static final String UNSCORED = "/api.portal.example/conference/unscored_conference";
    /**
     * Volatile so that the test thread's writes are seen by whichever thread runs the handler.
     */
    private static volatile boolean unscoredWaiting;

    static {
        // While the flag is set the reply lists one coaching with drawing d502; otherwise the
        // handler returns null.
        StandInServer.handle(UNSCORED, call -> unscoredWaiting ? StandInServer.Reply.json(200, "{\"code\":0,\"conference\":["
                + "{\"id\":502,\"drawing_id\":\"d502\",\"teacher_name\":\"王老师\",\"subject\":\"数学\","
                + "\"answer_time\":\"2026-12-16 19:00:00\",\"end_time\":\"2026-12-16 19:20:00\"}]}") : null);
    }

    @Before
    public void signIn() throws Exception {
        SignIn.signIn();
        // The flag is raised before each test, after signing in.
        unscoredWaiting = true;
        Screens.forgetCalls();
    }

    @After
    public void noneWaiting() {
        // The handler stays registered for the rest of the run, so clearing the flag makes it
        // return null again.
        unscoredWaiting = false;
    }

    @Test
    public void anUnscoredCoachingIsEvaluatedBeforeTheCall() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TeacherInfoActivity.start(host, "t1001");
        Activity info = next(host);
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Screens.click(info.findViewById(R.id.tv_online));
        settle();
        assertEquals("您有未评价的辅导，请先评价", ShadowToast.getTextOfLatestToast());
        // With an unscored coaching waiting, the call stops before the verify request.
        assertNull(lastCall("POST", "/portal.example/api/v1/aft/subscribe/actions/verify"));

        Activity evaluate = next(info);
        assertTrue(evaluate instanceof EvaluateWebActivity);
        // The WebView is the last child of rl_common_problem.
        WebView page = (WebView) ((android.view.ViewGroup) evaluate.findViewById(R.id.rl_common_problem)).getChildAt(
                ((android.view.ViewGroup) evaluate.findViewById(R.id.rl_common_problem)).getChildCount() - 1);
        ShadowWebView shadow = shadowOf(page);
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().endsWith("/pingjia/guideApp.html"));
        // Robolectric's WebView does not run pages, so the page-finished callback is called by
        // hand; the script checked next is evaluated after it.
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        String script = shadow.getLastEvaluatedJavascript();
        // The length is the coaching's duration in seconds: from 19:00:00 to 19:20:00 is 20
        // minutes, or 1200 seconds.
        assertTrue(script, script.startsWith("javascript:coachEvaluateHistory('") && script.contains("\"drawingId\":\"d502\"")
                && script.contains("\"length\":1200"));

        // The page answers through its bridge once the student has scored the coaching.
        ((EvaluateWebActivity.JsBridge) shadow.getJavascriptInterface("android")).coachEvaluateResult("{\"success\":true}");
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // A successful result shows the toast and closes the evaluation page.
        assertTrue(evaluate.isFinishing());
    }
}
