package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import cn.edu.pellazo.aicfe.goots.view.CountingEditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.edu.pellazo.aicfe.goots.R;
import standin.StandInServer;

/** Answering a question: the text passes the censor check and is posted as the question's answer. */
@RunWith(RobolectricTestRunner.class)
public class AnswerQuestionTest {

    @Test
    public void postsTheAnswer() throws Exception {
        StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerQuestionActivity.class)
                .putExtra("question_id", "q1001");
        Activity activity = Robolectric.buildActivity(AnswerQuestionActivity.class, intent).setup().get();

        ((CountingEditText) activity.findViewById(R.id.et_content)).setText("配方得 y=(x-2)^2-1，顶点 (2,-1)。");
        activity.findViewById(R.id.title_right).performClick();

        waitFor(() -> lastCall("POST", "/faq/v1/faqcenter/questions/q1001/answer_tag") != null);
        assertTrue(lastCall("POST", "/faq/v1/faqcenter/questions/q1001/answer_tag").bodyText().contains("顶点 (2,-1)"));
        waitFor(activity::isFinishing);
    }
}
