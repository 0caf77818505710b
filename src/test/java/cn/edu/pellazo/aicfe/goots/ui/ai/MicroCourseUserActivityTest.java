/*
 * Checks the screen that lists one teacher's micro-course videos, opened the way
 * MicroCourseUserActivity.start opens it from a plain host activity. Before each test the
 * StandInServer is started and MyApplication.appContext is pointed at the Robolectric application.
 * The open helper then builds the host, captures the intent that start fires, builds the list
 * activity from that intent and settles pending work. The first test checks the list request's
 * query, the titles held in the activity, and that tapping a row opens MicroCourseDetail2Activity
 * for that row. The second checks that an empty user id brings a toast and no list request.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** A teacher's micro-courses, as the teacher page opens them (MicroCourseUserActivity.start). */
@RunWith(RobolectricTestRunner.class)
public class MicroCourseUserActivityTest {

    /**
     * Runs before each test, so the server is up before any activity sends a request.
     */
    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        MyApplication.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Start is called on a real host so the test can read the intent that start builds, then
     * builds the list activity from that intent.
     */
    private static MicroCourseUserActivity open(String userId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MicroCourseUserActivity.start(host, userId);
        MicroCourseUserActivity activity = Robolectric.buildActivity(MicroCourseUserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Settling here lets the list request finish before the tests read the activity's state.
        MicroCourseActivityTest.settle();
        return activity;
    }

    @Test
    public void listsTheTeachersOwnVideosAndOpensOne() throws Exception {
        MicroCourseUserActivity activity = open("t1001");
        // The list is fetched with a GET whose query names both the teacher and the asset type.
        StandInServer.Call asked = MicroCourseDetail2ActivityTest.last("GET", "/portal.example/resource/v1/micro_courses/micro_course_list");
        assertEquals("t1001", asked.query.get("user_id"));
        assertEquals("video", asked.query.get("asset_type"));

        List<String> titles = new ArrayList<>();
        // Reading the private resources field checks every loaded item in order, whether or not
        // its row is laid out on screen.
        for (GootsResourcesBean held : ReflectionHelpers.<List<GootsResourcesBean>>getField(activity, "resources")) titles.add(held.getTitle());
        assertEquals(Arrays.asList("一次函数的图像", "二次函数的图像与性质", "二次函数的顶点式", "配方法解一元二次方程", "一次函数的定义", "一次函数的图像与性质"),
                titles);

        // The rows are searched by their text, not by their position.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // the student scrolls down to the row
        list.scrollToPosition(3);
        // After the scroll, settling lets the RecyclerView lay out the rows near position 3; only
        // laid-out children are searched below.
        MicroCourseActivityTest.settle();
        View course = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MicroCourseActivityTest.texts(list.getChildAt(i)).contains("配方法解一元二次方程")) course = list.getChildAt(i);
        }
        // On failure the message lists every text shown in the list.
        assertTrue(MicroCourseActivityTest.texts(list).toString(), course != null);
        MicroCourseActivityTest.tap(course);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MicroCourseDetail2Activity.class.getName(), detail.getComponent().getClassName());
        // The fourth title loaded has the id res-22, and the detail intent carries that bean under
        // "micro_course".
        assertEquals("res-22", ((GootsResourcesBean) detail.getSerializableExtra("micro_course")).getId());
        MicroCourseDetail2Activity page = Robolectric.buildActivity(MicroCourseDetail2Activity.class, detail).setup().get();
        MicroCourseActivityTest.settle();
        assertEquals("配方法解一元二次方程", ((TextView) page.findViewById(R.id.tv_title_brief)).getText().toString());
        assertTrue(MicroCourseActivityTest.texts(page.getWindow().getDecorView()).contains("把方程化成 (x+m)²=n 的形式，再开平方求解。"));
    }

    @Test
    public void withoutATeacherNothingIsAskedAndTheListStaysEmpty() throws Exception {
        // The call count is taken first, so only the requests made by this test are checked below.
        int before = StandInServer.calls().size();
        open("");
        // An empty user id shows this toast.
        assertEquals("无法获取用户信息，请重试", ShadowToast.getTextOfLatestToast());
        // Each request made since the count was taken must be something other than the list
        // request.
        for (StandInServer.Call call : StandInServer.calls().subList(before, StandInServer.calls().size())) {
            assertTrue(call.path, !call.path.endsWith("/micro_course_list"));
        }
    }
}
