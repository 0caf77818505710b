/*
 * Robolectric test of the series test screen reached from series 301's catalog. The detail is
 * opened through CoachClaimRouter as the app does, its test row is tapped, and
 * SerialItemTestActivity is built from the intent started for a result. Three questions are
 * answered and submitted, the result is handed back to the detail, and the catalog row is read
 * again. Each test signs in first, and the catalog helpers come from SerialDetailActivityTest.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class SerialItemTestActivityTest {

    @Before
    public void signIn() throws Exception {
        SignIn.signIn();
    }

    /**
     * Depth-first search for the first CheckBox whose text equals the given string exactly;
     * contentEquals compares the characters of any CharSequence, styled text included. Returns
     * null when none matches, and a tap on that null then fails.
     */
    private static CheckBox choice(View view, String text) {
        if (view instanceof CheckBox && text.contentEquals(((CheckBox) view).getText())) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = choice(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The test as the series catalog opens it (CoachClaimRouter.openSerialLesson, then its test row), answered by the
     * signed-in student with two of its three questions right: the answers come back read-only and the catalog shows
     * the rate they give.
     */
    @Test
    public void showsTheChosenAnswersReadOnlyAndTheCatalogTheirCorrectRate() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CoachClaimRouter.openSerialLesson(host, "301");
        SerialDetailActivity detail = Robolectric.buildActivity(SerialDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        MicroCourseActivityTest.settle();
        SerialDetailActivityTest.scrollToCatalog(detail);
        RecyclerView catalog = detail.findViewById(R.id.rv_series_detail);
        MicroCourseActivityTest.tap(SerialDetailActivityTest.row(catalog, detail.getString(R.string.serial_item_test)));
        // The test screen is started for a result, and this request is kept so its intent can be
        // passed back with receiveResult after submitting.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        SerialItemTestActivity activity = Robolectric.buildActivity(SerialItemTestActivity.class, started.intent).setup().get();
        MicroCourseActivityTest.settle();

        RecyclerView questions = activity.findViewById(R.id.rv_questions);
        // Two of these three answers are expected to be right: 2 of 3 is 66.7%, and the catalog
        // must read 67%, so the rate is rounded to the nearest whole percent.
        String[] answers = {"B. 5", "B. 12", "B. 直角三角形"};
        for (int i = 0; i < answers.length; i++) {
            // Scrolling to each question first lays out its row, since choice walks only the
            // RecyclerView's attached children.
            questions.scrollToPosition(i);
            MicroCourseActivityTest.settle();
            MicroCourseActivityTest.tap(choice(questions, answers[i]));
        }
        MicroCourseActivityTest.shown(activity.findViewById(R.id.tv_tips));
        MicroCourseActivityTest.tap(activity.findViewById(R.id.tv_submit));
        MicroCourseActivityTest.settle();

        // After submitting, the screen must report RESULT_OK, hide its submit button and keep each
        // answer checked but disabled.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_submit).getVisibility());
        CheckBox chosen = choice(questions, "B. 12");
        assertTrue(chosen.isChecked());
        assertFalse(chosen.isEnabled());

        // Robolectric does not deliver results between activities, so the test screen's result
        // code and intent are passed to the detail by hand.
        shadowOf(detail).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        MicroCourseActivityTest.settle();
        List<String> row = MicroCourseActivityTest.texts(SerialDetailActivityTest.row(catalog, detail.getString(R.string.serial_item_test)));
        assertTrue(row.toString(), row.contains("67%"));
    }
}
