package cn.edu.pellazo.aicfe.goots.ui.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MicroCourseActivityTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        MyApplication.appContext = RuntimeEnvironment.getApplication();
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void listShowsCoursesAndSearchesTheKeywordThatSearchActivityReturns() throws Exception {
        MicroCourseActivity activity = Robolectric.buildActivity(MicroCourseActivity.class).setup().get();
        settle();
        assertTrue(texts(activity.getWindow().getDecorView()).toString(),
                texts(activity.getWindow().getDecorView()).contains("勾股定理"));

        activity.findViewById(R.id.rl_search).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(" 函数 ");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        settle();
        boolean searched = false;
        for (StandInServer.Call call : StandInServer.calls()) {
            searched |= call.path.equals("/portal.example/resource/v1/resources_rss/actions/search/all")
                    && "函数".equals(call.query.get("keyword"));
        }
        assertTrue(searched);
    }

    @Test
    public void theExcellentToggleAndTheSchoolStageFilterNarrowTheList() throws Exception {
        MicroCourseActivity activity = Robolectric.buildActivity(MicroCourseActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.tv_excellent).performClick();
        settle();
        StandInServer.Call asked = MicroCourseDetail2ActivityTest.last("GET", "/portal.example/resource/v1/resources_rss/actions/search/all");
        assertEquals("true", asked.query.get("excellent"));

        activity.findViewById(R.id.tv_filter).performClick();
        PopupWindow popup = ReflectionHelpers.getField(activity, "screenPopup");
        GridView stages = popup.getContentView().findViewById(R.id.gv_edu_period);
        stages.getAdapter().getView(1, null, stages).performClick();
        settle();
        asked = MicroCourseDetail2ActivityTest.last("GET", "/portal.example/resource/v1/resources_rss/actions/search/all");
        assertEquals("P2", asked.query.get("edu_period"));
        assertEquals("true", asked.query.get("excellent"));
        assertTrue(!popup.isShowing());
    }
}
