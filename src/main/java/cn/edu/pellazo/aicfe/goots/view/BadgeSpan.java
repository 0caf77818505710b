package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Bitmap;

/** The "top" and "quality" badges before a question title: a bitmap centred on the text line. */
public class BadgeSpan extends BitmapSpan {

    public BadgeSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
