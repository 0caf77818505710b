package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.tap;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.nextStarted;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.shows;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import standin.StandInServer;

/** My questions: the list from the server, and a tap on a row opens that question. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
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
        Activity activity = started(FaqQuestionListMineActivity.class, caller -> FaqQuestionListMineActivity.launch(caller, "0"));

        waitFor(() -> shows(activity.getWindow().getDecorView(), "光合作用的产物有哪些？"));
        View title = rowShowing(activity.getWindow().getDecorView(), "光合作用的产物有哪些？");
        assertTrue(title.getGlobalVisibleRect(new Rect())); // as the list opens, before any scrolling
        tap(title);

        Intent opened = nextStarted(activity, FaqQuestionDetail3Activity.class);
        assertEquals(FaqQuestionDetail3Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("q1003", opened.getStringExtra("question_id"));
    }
}
