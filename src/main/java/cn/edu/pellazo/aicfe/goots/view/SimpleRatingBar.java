/*
 * Draws five square star cells from the left edge and keeps a rating between 0 and 5. Touch and
 * setRating both go through changeRating, which clamps, redraws and notifies the listener on each
 * call, even when the value is unchanged.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars. While rating is allowed, a touch sets the rating to the whole stars up to the
 * finger and tells the listener (fromUser true); setRating tells it with fromUser false.
 */
public class SimpleRatingBar extends View {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    /**
     * Rating is on by default; when it is off or the view is disabled, touches return false and go
     * to other views.
     */
    private boolean canRating = true;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    public void setCanRating(boolean canRating) {
        this.canRating = canRating;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        changeRating(rating, false);
    }

    private void changeRating(float value, boolean fromUser) {
        // Values outside 0..5 are clamped, so a negative rating shows no stars and 7 shows five.
        rating = Math.max(0, Math.min(STARS, value));
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, rating, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canRating || !isEnabled()) {
            return false;
        }
        // Only the finger's lift sets the rating; earlier events still return true so the up event
        // is delivered.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A star cell is the smaller of a fifth of the width and the height: 500x60 gives 60,
            // so a lift at x=130 yields ceil(2.17) = 3, and any x beyond 240 gives 5 or more and
            // is clamped to 5.
            float starWidth = Math.min(getWidth() / (float) STARS, getHeight());
            changeRating((float) Math.ceil(event.getX() / starWidth), true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() / (float) STARS, getHeight());
        for (int i = 0; i < STARS; i++) {
            float cx = size * i + size / 2;
            float cy = getHeight() / 2f;
            buildStar(cx, cy, size * 0.45f);
            // Math.round fills whole stars only: 3.5 lights four and 2.4 lights two.
            paint.setColor(i < Math.round(rating) ? Color.parseColor("#FFB400") : Color.parseColor("#DCDFE6"));
            canvas.drawPath(star, paint);
        }
    }

    private void buildStar(float cx, float cy, float r) {
        star.reset();
        // Ten vertices at 36 degree steps alternate between the outer radius and 0.4 of it,
        // starting at the top point.
        for (int k = 0; k < 10; k++) {
            double angle = Math.toRadians(-90 + k * 36);
            float radius = k % 2 == 0 ? r : r * 0.4f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
