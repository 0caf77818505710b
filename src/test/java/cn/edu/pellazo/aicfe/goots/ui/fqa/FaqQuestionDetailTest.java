package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.shows;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import cn.edu.pellazo.aicfe.goots.view.CountingEditText;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.R;
import standin.StandInServer;

/** Question detail: the question and its answers from the server, favouring an answer, commenting on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class FaqQuestionDetailTest {

    @Before
    public void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void showsTheQuestionAndFavoursAnAnswer() throws Exception {
        Activity activity = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1001"));

        waitFor(() -> shows(activity.getWindow().getDecorView(), "二次函数的顶点怎么求？")
                && activity.findViewById(R.id.tv_collection_xin) != null);

        activity.findViewById(R.id.tv_collection_xin).performClick();
        waitFor(() -> lastCall("POST", "/v1/favorites/FAQ_ANSWER/a3001") != null);
        assertNotNull(lastCall("GET", "/faq/v1/faqcenter/questions/q1001"));
        assertTrue(shows(activity.getWindow().getDecorView(), "陈老师"));
    }

    @Test
    public void commentsOnAnAnswer() throws Exception {
        Activity activity = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1001"));
        waitFor(() -> activity.findViewById(R.id.tv_discuss) != null && lastCall("GET", "/v1/comment/list") != null);

        activity.findViewById(R.id.tv_discuss).performClick();
        Intent commentPage = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PostCommentsActivity.class.getName(), commentPage.getComponent().getClassName());
        assertEquals("a3001", commentPage.getStringExtra("comment_target_id"));

        Activity comment = Robolectric.buildActivity(PostCommentsActivity.class, commentPage).setup().get();
        ((CountingEditText) comment.findViewById(R.id.et_content)).setText("能再讲讲对称轴吗？");
        comment.findViewById(R.id.title_right).performClick();
        waitFor(() -> lastCall("POST", "/v1/comment/create") != null);
        assertTrue(lastCall("POST", "/v1/comment/create").bodyText().contains("a3001"));
    }
}
