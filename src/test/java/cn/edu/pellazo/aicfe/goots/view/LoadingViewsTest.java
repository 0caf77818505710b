package cn.edu.pellazo.aicfe.goots.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import cn.edu.pellazo.aicfe.goots.R;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewsTest {

    @Test
    public void loadingViewRetriesOnlyFromTheFailureState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView view = new LoadingView(activity);
        TextView status = view.findViewById(R.id.tv_loading_status);
        final AtomicInteger retries = new AtomicInteger();
        view.setFailureOnClickListener(v -> retries.incrementAndGet());
        assertEquals(View.VISIBLE, view.findViewById(R.id.pb_loading).getVisibility());

        view.showState(2, 0);
        assertEquals(activity.getString(R.string.no_data_tip), status.getText().toString());
        status.performClick();
        assertEquals(0, retries.get());

        view.setState(1);
        assertEquals(activity.getString(R.string.no_network_tip), status.getText().toString());
        status.performClick();
        assertEquals(1, retries.get());
        assertEquals(LoadingView.STATE_LOADING, view.getState());

        view.showContent();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void loadingDialogHidesAnEmptyMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setMessage("获取数据中...");
        dialog.show();
        TextView message = dialog.findViewById(R.id.tv_loading_message);
        assertEquals("获取数据中...", message.getText().toString());
        assertTrue(dialog.isShowing());
        dialog.setLoadingText("");
        assertEquals(View.GONE, message.getVisibility());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void countingEditTextCountsAndCapsItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountingEditText edit = new CountingEditText(activity);
        TextView count = edit.findViewById(R.id.tv_counting);
        edit.setText("abc");
        assertEquals("abc", edit.getText());
        assertEquals("3/500", count.getText().toString());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 600; i++) {
            longText.append('x');
        }
        edit.setText(longText.toString());
        assertEquals(500, edit.getText().length());
    }

    @Test
    public void ratingBarTellsWhoChangedTheRating() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleRatingBar bar = new SimpleRatingBar(activity);
        final float[] last = {-1};
        final boolean[] fromUser = {true};
        bar.setOnRatingBarChangeListener((b, rating, user) -> {
            last[0] = rating;
            fromUser[0] = user;
        });
        bar.setRating(7);
        assertEquals(5f, last[0], 0f);
        assertFalse(fromUser[0]);
        bar.setCanRating(false);
        assertFalse(bar.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0)));
    }
}
