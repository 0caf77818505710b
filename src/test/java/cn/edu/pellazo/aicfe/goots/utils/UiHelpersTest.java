/*
 * Checks the small UI helpers under Robolectric: ActivityHelper's list of live activities as the
 * lifecycle drives it, the sort popup built by PopupUtils, ToastUtils's single toast, and
 * ViewUtils2's status-bar padding of a title bar. Activities come from Robolectric controllers,
 * and main-looper work is run explicitly wherever a result is posted.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {

    @Test
    public void activityListFollowsTheLifecycleAndFinishesAll() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        // setup hooks the activity's lifecycle, so resuming it makes it current and destroying it
        // drops it from the list.
        ActivityHelper.setup(first.get());
        first.start().resume();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        ActivityHelper.setup(second.get());
        second.start().resume();
        // The activity resumed last is the current one.
        assertSame(second.get(), ActivityHelper.getCurrentActivity());

        second.pause().stop().destroy();
        // Destroying the second activity takes it out of the list, so the first is current again.
        assertSame(first.get(), ActivityHelper.getCurrentActivity());
        // The second activity is added back by hand so finishAll has two entries; afterwards the
        // first is finishing and no current activity is left.
        ActivityHelper.addActivity(second.get());
        ActivityHelper.finishAll();
        assertTrue(first.get().isFinishing());
        assertNull(ActivityHelper.getCurrentActivity());
    }

    @Test
    public void filterPopupTellsThePickAndTheClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SortEntity> entities = Arrays.asList(new SortEntity("待认领", "0", 220), new SortEntity("已结束", "2", 218));
        final List<String> events = new ArrayList<>();
        PopupWindow popup = PopupUtils.show(activity, entities, new PopupUtils.OnSelectListener() {
            @Override
            public void onSelect(int position, SortEntity sort) {
                events.add(position + sort.getName());
            }

            @Override
            public void onDismiss() {
                events.add("dismiss");
            }
        });
        // The popup must be showing before the click for its close to be reported.
        PopupUtils.showAsDropDown(activity, popup, activity.getWindow().getDecorView(), 0, 0);
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lv_popup_sort);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 picks the second entry, and idling the main looper runs the work the
        // click posts.
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        // The close is reported before the pick, so code in onDismiss runs before onSelect
        // receives the choice.
        assertEquals(Arrays.asList("dismiss", "1已结束"), events);
    }

    @Test
    public void toastsShareOneToastAndTakeResourceIds() {
        // Cancelling first keeps a toast from an earlier test from being taken as the shared one.
        ToastUtils.cancel();
        ToastUtils.show("报名成功");
        android.widget.Toast first = org.robolectric.shadows.ShadowToast.getLatestToast();
        ToastUtils.show(R.string.no_data_tip);
        // A second show reuses the same Toast and only changes its text, here read from the
        // resource id.
        assertSame(first, org.robolectric.shadows.ShadowToast.getLatestToast());
        assertEquals("暂无数据", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ToastUtils.cancel();
    }

    @Test
    public void titleBarIsPaddedBelowTheStatusBarOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.FrameLayout root = new android.widget.FrameLayout(activity);
        android.view.View bar = new android.view.View(activity);
        bar.setId(R.id.tag_status_bar_padded);
        bar.setPadding(0, 5, 0, 0);
        root.addView(bar);
        int statusBar = ViewUtils2.getStatusBarHeight(activity);
        assertTrue(statusBar > 0);
        ViewUtils2.setupToolbar(activity, root, R.id.tag_status_bar_padded);
        // Calling setupToolbar twice adds the status-bar height only once, giving 5 plus one
        // height rather than 5 plus two.
        ViewUtils2.setupToolbar(activity, root, R.id.tag_status_bar_padded);
        assertEquals(5 + statusBar, bar.getPaddingTop());
    }
}
