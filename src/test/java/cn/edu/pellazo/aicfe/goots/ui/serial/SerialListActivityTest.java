package cn.edu.pellazo.aicfe.goots.ui.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.PopupWindow;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseActivityTest;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SerialListActivityTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        MyApplication.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listShowsLessonsAndTheStatusFilterReloadsWithItsCode() throws Exception {
        SerialListActivity activity = Robolectric.buildActivity(SerialListActivity.class).setup().get();
        MicroCourseActivityTest.settle();
        assertTrue(MicroCourseActivityTest.texts(activity.getWindow().getDecorView()).contains("初二数学几何专题"));
        MicroCourseActivityTest.tap(activity.findViewById(R.id.rl_search));
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MicroCourseActivityTest.tap(activity.findViewById(R.id.title_right));
        MicroCourseActivityTest.settle();
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        GridView status = popup.getContentView().findViewById(R.id.gv_resource_type);
        // Only the sections the list fills are shown: subjects and 状态, no empty headings.
        assertTrue(popup.getContentView().findViewById(R.id.tv_resource_type).isShown() && status.isShown());
        for (int empty : new int[]{R.id.tv_grade, R.id.gv_grade, R.id.tv_edu_period, R.id.gv_edu_period}) {
            assertFalse(popup.getContentView().findViewById(empty).isShown());
        }
        MicroCourseActivityTest.tap(status.getChildAt(1));
        MicroCourseActivityTest.settle();

        StandInServer.Call last = null;
        for (StandInServer.Call call : StandInServer.calls()) {
            if (call.path.equals("/portal.example/api/v1/serial_lessons")) last = call;
        }
        assertEquals("2", last.query.get("status"));
    }
}
