package cn.edu.pellazo.aicfe.goots.utils;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/** The number of lines a TextView's text takes at a given width (in px). */
public class TextLayoutUtils {

    public static int getLineCount(TextView textView, int width) {
        int textWidth = Math.max(1, width - textView.getPaddingLeft() - textView.getPaddingRight());
        StaticLayout layout = new StaticLayout(textView.getText(), textView.getPaint(), textWidth,
                Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), false);
        return layout.getLineCount();
    }
}
