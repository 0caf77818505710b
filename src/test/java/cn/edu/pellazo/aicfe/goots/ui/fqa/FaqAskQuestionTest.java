package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.nextStarted;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import standin.StandInServer;

/** Asking a question: the title and description rules, the censor check, the visibility, the recommendations, then posting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class FaqAskQuestionTest {
    private FaqAskModifyQuestion2Activity activity;

    @Before
    public void server() throws Exception {
        StandInServer.start();
        open();
    }

    /** A new ask screen; its submit button lets one tap through every 3 s. */
    private void open() {
        activity = started(FaqAskModifyQuestion2Activity.class, AskDialogHelper::show);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void submit(String title, String description) throws Exception {
        ((EditText) activity.findViewById(R.id.et_questionTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.et_questionDescribe)).setText(description);
        ShadowToast.reset();
        activity.findViewById(R.id.title_right).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0 || latestPopup() != null);
    }

    @Test
    public void titleAndDescriptionLengthsAreChecked() throws Exception {
        submit("顶点?", "已知 y=x^2-4x+3，求它的顶点坐标。");
        assertEquals(activity.getString(R.string.slp_faq_post_question_title_limit), ShadowToast.getTextOfLatestToast());
        open();
        submit("二次函数的顶点怎么求？", "求顶点");
        assertEquals(activity.getString(R.string.slp_faq_post_question_describe_limit), ShadowToast.getTextOfLatestToast());
        assertNull(latestPopup());
    }

    @Test
    public void aCensoredTitleIsRefused() throws Exception {
        submit("考试作弊被发现怎么办", "已知 y=x^2-4x+3，求它的顶点坐标。");
        PopupWindow confirm = latestPopup();
        confirm.getContentView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("作弊"));
        assertNull(nextStarted(activity, SlpFaqRecommendQuestion2Activity.class));
    }

    @Test
    public void aValidQuestionLeadsToTheRecommendations() throws Exception {
        activity.findViewById(R.id.slp_faq_student_question_student).performClick();
        submit("二次函数的顶点怎么求？", "已知 y=x^2-4x+3，求它的顶点坐标和对称轴。");
        PopupWindow confirm = latestPopup();
        confirm.getContentView().findViewById(R.id.btn_ok).performClick();

        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(activity, SlpFaqRecommendQuestion2Activity.class)) != null);
        Intent next = started[0];
        assertEquals("二次函数的顶点怎么求？", ((QuestionPostInfo) next.getSerializableExtra("post_question")).getTitle());
        assertEquals(88001L, next.getSerializableExtra("logid"));
        assertTrue(lastCall("POST", "/v1/censor/word/check").bodyText().contains("对称轴"));

        SlpFaqRecommendQuestion2Activity recommendations = Robolectric.buildActivity(SlpFaqRecommendQuestion2Activity.class, next).setup().get();
        recommendations.findViewById(R.id.tv_not_solve).performClick();
        waitFor(() -> lastCall("POST", "/faq/v1/faqcenter/same/question/log/88001") != null);
        String posted = lastCall("POST", "/faq/v1/faqcenter/questions").bodyText();
        assertTrue(posted.contains("二次函数的顶点怎么求？"));
        assertTrue(posted.contains("\"target_range\":\"student_visible\""));
        waitFor(activity::isFinishing);
    }
}
