/*
 * Robolectric tests of SerialListActivity, each run after signing in and loading base data. The
 * first narrows the list by a searched word, opens a result's detail, and filters by status and
 * subject in a popup. The second sets two status filters before the first load has answered. The
 * third reads the applicant count that a freshly opened list shows before and after the student
 * applies and cancels. The private fields listFragment and popupWindow are read by reflection, and
 * row and applyButton come from SerialDetailActivityTest.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseActivityTest;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class SerialListActivityTest {

    @Before
    public void signIn() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
    }

    /** The series lessons of the word searched, then of the status and subject chosen in the filter. */
    @Test
    public void listShowsTheLessonsOfTheWordStatusAndSubjectChosen() throws Exception {
        SerialListActivity activity = Robolectric.buildActivity(SerialListActivity.class).setup().get();
        MicroCourseActivityTest.settle();
        // Before any search, both series are listed.
        assertTrue(Screens.texts(activity).containsAll(List.of("初二数学几何专题", "高一物理力学入门")));

        MicroCourseActivityTest.tap(activity.findViewById(R.id.rl_search));
        // The search box starts SearchActivity for a result; its answer is passed back with
        // receiveResult, since Robolectric does not deliver results between activities.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("物理");
        MicroCourseActivityTest.tap(search.findViewById(R.id.tv_search));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        MicroCourseActivityTest.settle();
        List<String> shown = Screens.texts(activity);
        // Only the physics series is left, with its teacher 赵老师, and the math series is gone.
        assertTrue(shown.toString(), shown.contains("高一物理力学入门") && shown.contains("赵老师") && !shown.contains("初二数学几何专题"));
        Screens.tap(activity, "高一物理力学入门");
        Activity detail = Screens.next(activity);
        Screens.settle(detail);
        // its teacher as the list names him, with his record: 赵老师, who gives 物理
        assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).containsAll(List.of("高一物理力学入门", "物理",
                "赵老师 / 物理", "海淀区 第四中学")));
        // Clearing the search restores the full list before the filter is tried.
        MicroCourseActivityTest.tap(activity.findViewById(R.id.search_del_img));
        MicroCourseActivityTest.settle();

        MicroCourseActivityTest.tap(activity.findViewById(R.id.title_right));
        MicroCourseActivityTest.settle();
        // The filter popup is read from the private field popupWindow, and its gv_resource_type
        // grid holds the status choices.
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        GridView status = popup.getContentView().findViewById(R.id.gv_resource_type);
        // Only the sections the list fills are shown: subjects and 状态, no empty headings.
        assertTrue(popup.getContentView().findViewById(R.id.tv_resource_type).isShown() && status.isShown());
        for (int empty : new int[]{R.id.tv_grade, R.id.gv_grade, R.id.tv_edu_period, R.id.gv_edu_period}) {
            assertFalse(popup.getContentView().findViewById(empty).isShown());
        }
        // Choosing 进行中 leaves only 初二数学几何专题.
        Screens.tap(status, "进行中");
        MicroCourseActivityTest.settle();
        shown = Screens.texts(activity);
        assertTrue(shown.toString(), shown.contains("初二数学几何专题") && !shown.contains("高一物理力学入门"));

        MicroCourseActivityTest.tap(activity.findViewById(R.id.title_right));
        MicroCourseActivityTest.settle();
        // The subject choices are in the popup's gridview; after 英语 is chosen, the list shows
        // 暂无数据.
        Screens.tap(popup.getContentView().findViewById(R.id.gridview), "英语");
        MicroCourseActivityTest.settle();
        assertTrue(Screens.texts(activity).toString(), Screens.texts(activity).contains("暂无数据"));
    }

    /** The filter chosen twice before the list has answered: the list shows the lessons of the last choice, each once. */
    @Test
    public void theLastFilterChosenWhileTheListLoadsShowsEachLessonOnce() throws Exception {
        SerialListActivity activity = Robolectric.buildActivity(SerialListActivity.class).setup().get();
        SerialListFragment list = ReflectionHelpers.getField(activity, "listFragment");
        // No settle runs between the two calls, so the second filter is set while the first load
        // may still be pending; a list that kept both answers would show each title twice, and the
        // counts of exactly one catch that.
        list.setStatusFilter("进行中");
        list.setStatusFilter("全部");
        MicroCourseActivityTest.settle();
        List<String> shown = Screens.texts(activity);
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "初二数学几何专题"));
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "高一物理力学入门"));
    }

    /** A series' applicants, as the list opened again shows them, count the student's application until cancelled. */
    @Test
    public void theListCountsTheStudentsApplicationUntilCancelled() throws Exception {
        SerialListActivity list = Robolectric.buildActivity(SerialListActivity.class).setup().get();
        // Each count is read from a newly built list, so it reflects what the list loads at that
        // moment, not an update to a list already open.
        int before = applyCount(list);
        Screens.tap(list, "初二数学几何专题");
        TextView apply = SerialDetailActivityTest.applyButton((SerialDetailActivity) Screens.next(list));
        MicroCourseActivityTest.tap(apply);
        MicroCourseActivityTest.settle();
        assertEquals("已报名", apply.getText().toString());
        // One more applicant after the apply, and the starting count again after the same button
        // cancels it.
        assertEquals(before + 1, applyCount(Robolectric.buildActivity(SerialListActivity.class).setup().get()));
        MicroCourseActivityTest.tap(apply);
        MicroCourseActivityTest.settle();
        assertEquals("报名系列课", apply.getText().toString());
        assertEquals(before, applyCount(Robolectric.buildActivity(SerialListActivity.class).setup().get()));
    }

    /** The applicants that the list shows for 初二数学几何专题, once loaded. */
    private static int applyCount(SerialListActivity list) throws Exception {
        MicroCourseActivityTest.settle();
        View row = SerialDetailActivityTest.row(list.findViewById(R.id.recycler_view), "初二数学几何专题");
        // The count text is parsed as a bare whole number, so a label such as "18人" would throw
        // NumberFormatException instead of returning a count.
        return Integer.parseInt(((TextView) row.findViewById(R.id.tv_apply_count)).getText().toString());
    }
}
