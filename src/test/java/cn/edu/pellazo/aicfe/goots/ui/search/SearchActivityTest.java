package cn.edu.pellazo.aicfe.goots.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.service.LoadBaseDataService;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseActivityTest;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseDetail2ActivityTest;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The teacher search that the one-to-one tab opens with SearchActivity.start (type 1, or 10 with the filter first). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        MyApplication.appContext = RuntimeEnvironment.getApplication();
    }

    private static ActivityController<SearchActivity> open(int type) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(host, type);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(type, started.requestCode);
        return Robolectric.buildActivity(SearchActivity.class, started.intent).setup();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (MicroCourseActivityTest.texts(holder.itemView).contains(text)) return holder;
        }
        throw new AssertionError(text + " not in " + MicroCourseActivityTest.texts(list));
    }

    @Test
    public void searchesTeachersByKeywordAndOpensOne() throws Exception {
        // The code lists that the app downloads after the sign-in, so that codes show as their names.
        Robolectric.buildService(LoadBaseDataService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && CodeDBManager.getManager().getNameByCode("senior").isEmpty(); i++) {
            Thread.sleep(50);
        }
        SearchActivity search = open(SearchActivity.TYPE_TEACHER).get();
        MicroCourseActivityTest.settle();
        ((EditText) search.findViewById(R.id.et_search)).setText(" 王 ");
        MicroCourseActivityTest.tap(search.findViewById(R.id.tv_search));
        MicroCourseActivityTest.settle();
        assertEquals("王", MicroCourseDetail2ActivityTest.last("GET", "/portal.example/api/v1/master_infos").query.get("keyword"));
        assertTrue(!search.isFinishing());

        RecyclerView list = search.findViewById(R.id.search_recycler);
        assertTrue(MicroCourseActivityTest.texts(row(list, "王老师").itemView).contains("数学 | 高级教师 | 第一中学"));
        MicroCourseActivityTest.tap(row(list, "李老师").itemView.findViewById(R.id.tv_teacher_coach));
        assertEquals(search.getString(R.string.teacher_busy), ShadowToast.getTextOfLatestToast());

        MicroCourseActivityTest.tap(row(list, "王老师").itemView);
        Intent info = shadowOf(search).getNextStartedActivity();
        assertEquals(TeacherInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("t1001", info.getStringExtra("teacher_id"));
    }

    @Test
    public void theFilterOpensFirstAndItsChoiceNarrowsTheList() throws Exception {
        ActivityController<SearchActivity> controller = open(SearchActivity.TYPE_TEACHER_FILTER);
        MicroCourseActivityTest.settle();
        Intent filterIntent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SearchFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        controller.pause().stop();

        SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class, filterIntent).setup().get();
        MicroCourseActivityTest.tap(row(filter.findViewById(R.id.recycler_sex), "男").itemView);
        MicroCourseActivityTest.tap(filter.findViewById(R.id.tv_confirm));
        assertTrue(filter.isFinishing());

        controller.restart().start().resume();
        MicroCourseActivityTest.settle();
        assertEquals("M", MicroCourseDetail2ActivityTest.last("GET", "/portal.example/api/v1/master_infos").query.get("sex"));
        TextView label = controller.get().findViewById(R.id.fl_result).findViewById(R.id.tv_filter);
        assertEquals(ContextCompat.getColor(filter, R.color.base_color), label.getCurrentTextColor());

        MicroCourseActivityTest.tap(controller.get().findViewById(R.id.cb_only_appointment));
        MicroCourseActivityTest.settle();
        assertEquals("true", MicroCourseDetail2ActivityTest.last("GET", "/portal.example/api/v1/master_infos").query.get("only_subscribe"));
        MicroCourseActivityTest.tap(label);
        assertEquals(SearchFilterActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
