package cn.edu.pellazo.aicfe.goots.ui.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SerialItemTestActivityTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        MyApplication.appContext = RuntimeEnvironment.getApplication();
    }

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

    /** The test as the series catalog opens it (CoachClaimRouter.openTest), answered and handed back to it. */
    @Test
    public void submitsTheChosenAnswersAndThenShowsThemReadOnly() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CoachClaimRouter.openSerialLesson(host, "301");
        SerialDetailActivity detail = Robolectric.buildActivity(SerialDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        MicroCourseActivityTest.settle();
        SerialDetailActivityTest.scrollToCatalog(detail);
        MicroCourseActivityTest.tap(SerialDetailActivityTest.row(detail.findViewById(R.id.rv_series_detail), detail.getString(R.string.serial_item_test)));
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        SerialItemTestActivity activity = Robolectric.buildActivity(SerialItemTestActivity.class, started.intent).setup().get();
        MicroCourseActivityTest.settle();

        MicroCourseActivityTest.tap(choice(activity.getWindow().getDecorView(), "B. 5"));
        MicroCourseActivityTest.settle();
        MicroCourseActivityTest.shown(activity.findViewById(R.id.tv_tips));
        MicroCourseActivityTest.tap(activity.findViewById(R.id.tv_submit));
        MicroCourseActivityTest.settle();

        StandInServer.Call posted = null;
        for (StandInServer.Call call : StandInServer.calls()) {
            if ("POST".equals(call.method) && call.path.endsWith("/exam_papers/actions/student_answers")) posted = call;
        }
        assertEquals("41", posted.query.get("exam_paper_id"));
        assertEquals("[{\"content\":\"[\\\"B\\\"]\",\"questionId\":\"q-1\"}]", posted.bodyText());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_submit).getVisibility());
        CheckBox chosen = choice(activity.getWindow().getDecorView(), "B. 5");
        assertTrue(chosen.isChecked());
        assertFalse(chosen.isEnabled());

        // Back on the catalog, the tests' correct rates are asked again.
        int before = StandInServer.calls().size();
        shadowOf(detail).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        MicroCourseActivityTest.settle();
        boolean refreshed = false;
        for (StandInServer.Call call : StandInServer.calls().subList(before, StandInServer.calls().size())) {
            refreshed |= call.path.equals("/portal.example/api/v1/serial_lessons/actions/test_correct_rates");
        }
        assertTrue(refreshed);
    }
}
