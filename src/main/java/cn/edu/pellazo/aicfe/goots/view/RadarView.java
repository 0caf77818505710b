/*
 * Draws three concentric rings, a line from the centre whose angle follows the progress, and the
 * percentage in the middle, all sized from the view's current width and height.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The network check's radar: rings and a sweep line whose angle shows the progress (0 to 100). */
public class RadarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 shows as 100 and a full turn.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Two pixels are kept back so the outer ring's 2 px stroke is not cut at the edge.
        float radius = Math.min(cx, cy) - 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#A0CFFF"));
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, paint);
        }
        paint.setColor(Color.parseColor("#409EFF"));
        paint.setStrokeWidth(4);
        // Subtracting 90 degrees starts the line at twelve o'clock; it turns clockwise because
        // screen y grows downward, so 25 gives 0 radians, pointing right.
        double angle = Math.toRadians(360.0 * progress / 100 - 90);
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of descent plus ascent centres the text vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
