package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import cn.edu.pellazo.aicfe.goots.view.CountingEditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.R;
import standin.StandInServer;

/** Answering a question: the text passes the censor check and is posted as the question's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class AnswerQuestionTest {

    @Test
    public void postsTheAnswer() throws Exception {
        StandInServer.start();
        Activity activity = started(AnswerQuestionActivity.class, caller -> AnswerQuestionActivity.startForQuestion(caller, "q1001"));

        ((CountingEditText) activity.findViewById(R.id.et_content)).setText("配方得 y=(x-2)^2-1，顶点 (2,-1)。");
        activity.findViewById(R.id.title_right).performClick();

        waitFor(() -> lastCall("POST", "/faq/v1/faqcenter/questions/q1001/answer_tag") != null);
        assertTrue(lastCall("POST", "/faq/v1/faqcenter/questions/q1001/answer_tag").bodyText().contains("顶点 (2,-1)"));
        waitFor(activity::isFinishing);
    }
}
