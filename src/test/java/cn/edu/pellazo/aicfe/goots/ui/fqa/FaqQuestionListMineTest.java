/*
 * Checks the signed-in student's question list on the Q&A screen against a question that the test
 * posts itself. It signs in, loads the base data and posts a question with ask, then opens the
 * list through FaqQuestionListMineActivity.launch. It then uses the state, subject and search
 * filters, checking which titles show after each one. Last, it taps a row and checks which
 * question id goes to the detail screen. A second test builds a QuestionItemModel straight from a
 * bean with the status resolved.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.ask;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.latestPopup;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.tap;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.nextStarted;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.seen;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.showing;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemModel;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;

/** My questions: the student's own, the data's and a posted one among them (待解答 until answered), as the status, subject and word filters ask; a tap on a row opens that question. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class FaqQuestionListMineTest {
    /**
     * POSTED is the title this test posts under 数学. STORED is a title from the loaded data that
     * the assertions below expect to be answered and outside 数学.
     */
    private static final String POSTED = "抛物线的开口方向由什么决定？";
    private static final String STORED = "光合作用的产物有哪些？";

    @Test
    public void filtersMyQuestionsAndOpensOne() throws Exception {
        // Sign-in and base data come first so that ask posts as the signed-in student.
        SignIn.signIn();
        cn.edu.pellazo.aicfe.goots.ui.mine.Screens.loadBaseData();
        // With a null photo, ask skips the picture picker. It returns only once the ask screen has
        // closed, so the question is posted before the list opens.
        ask("数学", POSTED, "y=ax^2+bx+c 里 a 的正负决定开口朝上还是朝下吗？", null);
        Activity activity = started(FaqQuestionListMineActivity.class, caller -> FaqQuestionListMineActivity.launch(caller, "0"));
        View screen = activity.getWindow().getDecorView();

        Screens.settle(activity); // it opens on the questions waiting for an answer to accept: the new one has none
        assertNull(showing(screen, POSTED));
        // pick only waits for the popup. The list refills from a server reply, so waitFor keeps
        // idling the main looper in 50 ms steps until the title shows, and fails after 5 s.
        pick(activity, R.id.line_state, "待解答");
        waitFor(() -> showing(screen, POSTED) != null);
        assertNull(showing(screen, STORED)); // answered
        pick(activity, R.id.line_state, "全部问题");
        waitFor(() -> showing(screen, POSTED) != null && showing(screen, STORED) != null);
        // the student's other questions of the data are his too
        waitFor(() -> seen(screen, "一元二次方程什么时候没有实数根？") != null && seen(screen, "植物的呼吸作用在什么时候进行？") != null);
        // Only POSTED was asked under 数学, so this filter must keep it and drop STORED.
        pick(activity, R.id.line_subject_select, "数学");
        waitFor(() -> showing(screen, POSTED) != null && showing(screen, STORED) == null);
        // Resetting the subject to all subjects leaves the search below as the only filter in
        // play.
        pick(activity, R.id.line_subject_select, "全部学科");
        waitFor(() -> showing(screen, POSTED) != null && showing(screen, STORED) != null);
        ((EditText) activity.findViewById(R.id.et_search)).setText("光合");
        tap(activity.findViewById(R.id.tv_search));
        waitFor(() -> showing(screen, POSTED) == null && showing(screen, STORED) != null);

        // tap climbs from the title's TextView to its nearest clickable parent, so the click lands
        // on the row. nextStarted skips any other intents the list started.
        tap(showing(screen, STORED));
        Intent opened = nextStarted(activity, FaqQuestionDetail3Activity.class);
        // q1003 is the id the loaded data gives to STORED's question.
        assertEquals("q1003", opened.getStringExtra("question_id"));
    }

    @Test
    public void aResolvedQuestionShowsTheResolvedMarker() {
        // Only the status is set on the bean. That is enough for the model to pick the resolved
        // marker's visibility.
        QuestionItemBean resolved = new QuestionItemBean();
        resolved.setStatus("resolved");
        assertEquals(View.VISIBLE, new QuestionItemModel(RuntimeEnvironment.getApplication().getResources(), resolved, 0).getResolvedViewVisibility());
    }

    /** Opens the filter's popup and taps the entry. */
    private static void pick(Activity activity, int filter, String entry) throws Exception {
        // latestPopup can still be the popup from an earlier pick. The wait therefore also
        // requires this entry to be showing in it before the tap.
        tap(activity.findViewById(filter));
        waitFor(() -> latestPopup() != null && latestPopup().isShowing() && showing(latestPopup().getContentView(), entry) != null);
        tap(showing(latestPopup().getContentView(), entry));
    }
}
