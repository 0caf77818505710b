/*
 * Robolectric tests of two dialogs. DialogUtils' two-button dialog is checked for its labels, for
 * closing when confirm is pressed and for the id of the view passed to the listener. ToastHelper's
 * timed dialog is checked for centred text taken from a string resource and for closing once its
 * 2000 ms have passed on the main looper.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void twoButtonDialogShowsItsLabelsAndTellsWhichButtonClosedIt() {
        List<Integer> clicked = new ArrayList<>();
        // The listener records the id of each clicked view, so the list shows which button closed
        // the dialog.
        Dialog dialog = DialogUtils.showTwoButtonDialogWithLabels(activity, "确定退出登录吗？", "", "退出", v -> clicked.add(v.getId()));

        assertTrue(dialog.isShowing());
        assertEquals("确定退出登录吗？", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        TextView confirm = dialog.findViewById(R.id.confirm);
        assertEquals("退出", confirm.getText().toString());
        confirm.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(R.id.confirm), clicked);
    }

    @Test
    public void toastDialogShowsTheTextInTheCentreAndClosesAfterItsDuration() {
        ToastHelper.dismissDialog();
        ToastHelper.showDialog(activity, Gravity.CENTER, R.string.no_data_tip, 2000);
        // Idling the main looper runs its pending tasks before the dialog is looked up through
        // ShadowDialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView center = dialog.findViewById(R.id.tv_center);
        assertEquals(View.VISIBLE, center.getVisibility());
        assertEquals("暂无数据", center.getText().toString());
        // idleFor advances the main looper's clock by exactly the 2000 ms given to showDialog, and
        // the dialog must be closed by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(dialog.isShowing());
        ToastHelper.dismissDialog();
    }
}
