/*
 * Drives the custom views directly under Robolectric: LoadingView's states and retry click,
 * LoadingDialog's message, CountingEditText's counter and cap, SimpleRatingBar's listener and
 * touch handling, and MyPalette's scaled strokes on each page. The palette checks draw into a
 * Canvas whose drawPath records each stroke's colour and width instead of drawing.
 */
package cn.edu.pellazo.aicfe.goots.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.PaintInfo;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewsTest {

    @Test
    public void loadingViewRetriesOnlyFromTheFailureState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView view = new LoadingView(activity);
        TextView status = view.findViewById(R.id.tv_loading_status);
        final AtomicInteger retries = new AtomicInteger();
        view.setFailureOnClickListener(v -> retries.incrementAndGet());
        // A new LoadingView starts out loading, with its progress bar visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.pb_loading).getVisibility());

        // State 2 shows the no-data tip, and a click there does not retry.
        view.showState(2, 0);
        assertEquals(activity.getString(R.string.no_data_tip), status.getText().toString());
        status.performClick();
        assertEquals(0, retries.get());

        // State 1 shows the no-network tip; clicking it calls the failure listener once and puts
        // the view back in STATE_LOADING.
        view.showState(1);
        assertEquals(activity.getString(R.string.no_network_tip), status.getText().toString());
        status.performClick();
        assertEquals(1, retries.get());
        assertEquals(LoadingView.STATE_LOADING, view.getState());

        view.showContent();
        // showContent hides the whole loading view.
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
        dialog.setMessage("");
        // An empty message hides the text view while the dialog stays shown.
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
        // The counter shows the length over the limit, here 3/500.
        assertEquals("3/500", count.getText().toString());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 600; i++) {
            longText.append('x');
        }
        edit.setText(longText.toString());
        // Text of 600 characters is cut to the 500 limit.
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
        // A rating of 7 is clamped to the 5 stars, and a change made from code is reported with
        // fromUser false.
        bar.setRating(7);
        assertEquals(5f, last[0], 0f);
        assertFalse(fromUser[0]);
        bar.setCanRating(false);
        // With rating turned off, a touch is not consumed.
        assertFalse(bar.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0)));
    }

    /** Five stars 36 high in a bar 200 wide: a tap on the fifth star drawn rates 5. */
    @Test
    public void ratingBarWiderThanItsStarsRatesTheStarTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleRatingBar bar = new SimpleRatingBar(activity);
        bar.layout(0, 0, 200, 36);
        // Spread over the full 200 px, x = 160 would fall at 0.8 × 5 = 4 stars; the expected 5
        // shows the tap is measured against the stars as drawn.
        bar.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 160, 18, 0));
        assertEquals(5f, bar.getRating(), 0f);
    }

    /**
     * Builds one stroke with the given id: a width-10 horizontal line from (0,100) to (100,100) in
     * the given colour, written as PaintInfo's JSON.
     */
    private static PaintInfo line(int id, String color) {
        return new PaintInfo("{\"color\":\"" + color + "\",\"width\":10,\"points\":[[0,100],[100,100]]}", id);
    }

    /** The colours of the board strokes drawn, with the last stroke width seen. */
    private static List<Integer> strokes(MyPalette palette, final float[] width) {
        final List<Integer> colors = new ArrayList<>();
        palette.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                // Paths painted red are skipped; none of the strokes these tests add is red.
                if (paint.getColor() != Color.RED) {
                    colors.add(paint.getColor());
                    width[0] = paint.getStrokeWidth();
                }
            }
        });
        return colors;
    }

    @Test
    public void paletteScalesTheBoardAndTakesBackStrokes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyPalette palette = new MyPalette(activity);
        // A 512 px square view with toViewX(100) = 50 means board coordinates are scaled by 0.5,
        // so a stroke of width 10 is drawn 5 wide.
        palette.layout(0, 0, 512, 512);
        palette.updateScale();
        assertEquals(50f, palette.toViewX(100), 0.01f);
        palette.addPaints(Arrays.asList(line(1, "#00FF00"), line(2, "#0000FF"), line(3, "#FFFF00")));
        // The stroke added to page 4 is not drawn while another page is current.
        palette.addPaintsToPage(4, Collections.singletonList(line(9, "#00FFFF")));
        float[] width = {0};
        assertEquals(Arrays.asList(Color.GREEN, Color.BLUE, Color.YELLOW), strokes(palette, width));
        assertEquals(5f, width[0], 0.01f);

        palette.revertPaint("2");
        palette.revertPaint("unknown");
        // After taking back id 2 and an unknown id, only the first stroke is still drawn.
        assertEquals(Collections.singletonList(Color.GREEN), strokes(palette, width));

        palette.setCurPage(4);
        // Switching to page 4 draws only that page's stroke, and clearCurrentPage then empties it.
        assertEquals(Collections.singletonList(Color.CYAN), strokes(palette, width));
        palette.clearCurrentPage();
        assertEquals(Collections.<Integer>emptyList(), strokes(palette, width));
    }
}
