package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.nextStarted;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.shows;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** My questions: the list from the server, and a tap on a row opens that question. */
@RunWith(RobolectricTestRunner.class)
public class FaqQuestionListMineTest {

    private static View rowShowing(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowShowing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsMyQuestionsAndOpensOne() throws Exception {
        StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqQuestionListMineActivity.class)
                .putExtra("0", "0");
        Activity activity = Robolectric.buildActivity(FaqQuestionListMineActivity.class, intent).setup().get();

        waitFor(() -> shows(activity.getWindow().getDecorView(), "光合作用的产物有哪些？"));
        View title = rowShowing(activity.getWindow().getDecorView(), "光合作用的产物有哪些？");
        View row = title;
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();

        Intent opened = nextStarted(activity, FaqQuestionDetail3Activity.class);
        assertEquals(FaqQuestionDetail3Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("q1003", opened.getStringExtra("question_id"));
    }
}
