/*
 * Drives SearchActivity as the one-to-one tab opens it, through its search button or its filter
 * icon. row and names read the RecyclerView's attached children, so the tests run with tall
 * screens or small lists to keep every teacher on screen. The tests check the order choices and
 * the orderby sent, the keyword search and its trimming, and opening a teacher's page. They also
 * check the no-more toast and the filter round trip. In that round trip, SearchActivity opens
 * SearchFilterActivity first, and its lifecycle is paused and restarted by hand around the filter.
 */
package cn.edu.pellazo.aicfe.goots.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseActivityTest;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import cn.edu.pellazo.aicfe.goots.ui.recommend.One2OneTabTest;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The teacher search that the one-to-one tab opens (搜索, type 1; its filter icon, type 10 with the filter first). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class SearchActivityTest {

    @After
    public void close() {
        // Closes every screen the helpers opened, so no activity leaks into the next test.
        Screens.closeAll();
    }

    /**
     * Only attached children are searched; a row scrolled out of view throws an AssertionError
     * listing the list's texts.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (MicroCourseActivityTest.texts(holder.itemView).contains(text)) return holder;
        }
        throw new AssertionError(text + " not in " + MicroCourseActivityTest.texts(list));
    }

    /** The teachers' names that the list shows, in order (its two first loads, initViews and onStart, add each once). */
    private static List<String> names(View list) {
        List<String> names = new ArrayList<>();
        for (String text : MicroCourseActivityTest.texts(list)) {
            // String.matches needs the whole text to match, so only one character before 老师
            // passes. 王老师 is kept, while a line such as 数学 | 高级教师 | 第一中学 is not.
            if (text.matches(".老师")) names.add(text);
        }
        return names;
    }

    /** 搜索 lists every teacher, 评分最高 puts the best rated first, 职称最高 asks the highest title first, a word keeps those whose name holds it. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void searchesTeachersByKeywordAndOpensOne() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        MainActivity main = One2OneTabTest.one2OneTab();
        Screens.tap(main, "搜索");
        SearchActivity search = (SearchActivity) Screens.next(main);
        RecyclerView list = search.findViewById(R.id.search_recycler);
        // The default order, as the stored teachers come back.
        assertEquals(Arrays.asList("李老师", "王老师", "张老师", "赵老师"), names(list));
        Screens.tap(search, "默认排序");
        PopupWindow order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The order choice lives in a PopupWindow, so it is found through the application's latest
        // popup, not the activity's views.
        Screens.click(Screens.withText(order.getContentView(), "评分最高"));
        MicroCourseActivityTest.settle();
        assertEquals(Arrays.asList("王老师", "张老师", "李老师", "赵老师"), names(list));
        Screens.tap(search, "评分最高");
        order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.click(Screens.withText(order.getContentView(), "职称最高"));
        MicroCourseActivityTest.settle();
        assertTrue(Screens.texts(search).contains("职称最高"));
        // For 职称最高 the list is checked by the orderby parameter of the last master_infos GET.
        assertEquals("professional_title_desc", Screens.lastCall("GET", "/portal.example/api/v1/master_infos").param("orderby"));
        assertTrue(MicroCourseActivityTest.texts(row(list, "王老师").itemView).contains("数学 | 高级教师 | 第一中学"));
        // 李老师's coach button is refused with the teacher_busy toast.
        MicroCourseActivityTest.tap(row(list, "李老师").itemView.findViewById(R.id.tv_teacher_coach));
        assertEquals(search.getString(R.string.teacher_busy), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_search)).setText(" 王 ");
        MicroCourseActivityTest.tap(search.findViewById(R.id.tv_search));
        MicroCourseActivityTest.settle();
        assertEquals(Arrays.asList("王老师"), names(list));
        // Searching refreshes the list in place; the activity stays open.
        assertTrue(!search.isFinishing());

        MicroCourseActivityTest.tap(row(list, "王老师").itemView);
        Intent info = shadowOf(search).getNextStartedActivity();
        assertEquals(TeacherInfoActivity.class.getName(), info.getComponent().getClassName());
        // The row opens TeacherInfoActivity with 王老师's id, t1001, as teacher_id.
        assertEquals("t1001", info.getStringExtra("teacher_id"));
    }

    /** With every teacher listed, scrolling for more says there are no more. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void pastTheLastTeacherTheListSaysThereAreNoMore() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        MainActivity main = One2OneTabTest.one2OneTab();
        Screens.tap(main, "搜索");
        SearchActivity search = (SearchActivity) Screens.next(main);
        assertEquals(4, names(search.findViewById(R.id.search_recycler)).size());
        ((SearchResultFragment) search.getSupportFragmentManager().findFragmentById(R.id.fl_result)).onLoadMore();
        MicroCourseActivityTest.settle();
        assertEquals(search.getString(R.string.nomore_data), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The filter opens first; 男 keeps 李老师, 张老师 and 赵老师, and 可预约 then leaves none, as they open no times to
     * book. 性别 offers 男 and 女 only, and a second tap on 男 clears it: 可预约 then keeps 王老师.
     */
    @Test
    public void theFilterOpensFirstAndItsChoiceNarrowsTheList() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        MainActivity main = One2OneTabTest.one2OneTab();
        Screens.click(main.findViewById(R.id.iv_screen));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The filter icon starts SearchActivity for a result, with TYPE_TEACHER_FILTER as the
        // request code.
        assertEquals(SearchActivity.TYPE_TEACHER_FILTER, started.requestCode);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, started.intent).setup();
        MicroCourseActivityTest.settle();
        // The search screen starts SearchFilterActivity as soon as it is set up, before any list
        // is used.
        Intent filterIntent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SearchFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        // Pausing and stopping mirror the search screen going behind the filter; restart, start
        // and resume mirror returning to it.
        controller.pause().stop();

        SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class, filterIntent).setup().get();
        MicroCourseActivityTest.tap(row(filter.findViewById(R.id.recycler_sex), "男").itemView);
        MicroCourseActivityTest.tap(filter.findViewById(R.id.tv_confirm));
        assertTrue(filter.isFinishing());

        controller.restart().start().resume();
        MicroCourseActivityTest.settle();
        View result = controller.get().findViewById(R.id.fl_result);
        assertEquals(Arrays.asList("李老师", "张老师", "赵老师"), names(result));
        TextView label = result.findViewById(R.id.tv_filter);
        // The filter label takes base_color while a filter is applied.
        assertEquals(ContextCompat.getColor(filter, R.color.base_color), label.getCurrentTextColor());

        MicroCourseActivityTest.tap(controller.get().findViewById(R.id.cb_only_appointment));
        MicroCourseActivityTest.settle();
        // With 男 and 可预约 together no teacher is left, and the list shows 暂无数据.
        assertEquals(Arrays.asList(), names(result));
        assertTrue(MicroCourseActivityTest.texts(result).contains("暂无数据"));
        MicroCourseActivityTest.tap(label);
        filterIntent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SearchFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        controller.pause().stop();
        filter = Robolectric.buildActivity(SearchFilterActivity.class, filterIntent).setup().get();
        assertEquals(Arrays.asList("男", "女"), MicroCourseActivityTest.texts(filter.findViewById(R.id.recycler_sex)));
        // Tapping 男 again clears the gender choice. Only 可预约 then applies, which keeps 王老师.
        MicroCourseActivityTest.tap(row(filter.findViewById(R.id.recycler_sex), "男").itemView);
        MicroCourseActivityTest.tap(filter.findViewById(R.id.tv_confirm));
        controller.restart().start().resume();
        MicroCourseActivityTest.settle();
        assertEquals(Arrays.asList("王老师"), names(result));
    }
}
