/*
 * Draws a grey ring, a blue arc over it from the top covering the progress share of the circle,
 * and the percentage in the centre. setProgress and getProgress are synchronized and the redraw
 * goes through postInvalidate, so progress can be set from a non-UI thread.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A download ring: a grey circle with a blue arc for the progress (0 to 100) and the percent inside. */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is a twelfth of the width thick, at least 2 px; the radius is reduced by that
        // width so the stroke stays inside the view.
        float stroke = Math.max(2f, getWidth() / 12f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#DCDFE6"));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.parseColor("#409EFF"));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at -90 degrees, the top, and sweeps clockwise: progress 25 gives 90
        // degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * getProgress() / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        // The text is drawn filled with no stroke width and centred vertically by the ascent and
        // descent shift.
        paint.setStrokeWidth(0);
        paint.setTextSize(radius * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getProgress() + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
