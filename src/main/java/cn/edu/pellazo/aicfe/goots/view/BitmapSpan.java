/*
 * An image span drawn so that the image's vertical centre lines up with the centre of the text's
 * ascent and descent.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ImageSpan;

/** An image span drawn centred on the line of text, not on its baseline. */
public class BitmapSpan extends ImageSpan {

    public BitmapSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        android.graphics.drawable.Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline and ascent is negative. For example, ascent -40 and descent 10 put the
        // text centre at y-15; a drawable 30 px tall is then shifted by 15 to y-30, which centres
        // it at y-15.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
        // save and restore keep the translation from affecting anything drawn after this span.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
