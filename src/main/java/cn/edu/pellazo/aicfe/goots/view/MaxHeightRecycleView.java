/*
 * Caps its measured height by handing RecyclerView an AT_MOST spec of maxHeight, so the list is
 * never measured taller than that.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView no taller than android:maxHeight (a third of the screen when not given). */
public class MaxHeightRecycleView extends RecyclerView {

    private final int maxHeight;

    public MaxHeightRecycleView(Context context) {
        this(context, null);
    }

    public MaxHeightRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        // Without the attribute the cap is a third of the screen height, e.g. 640 px on a 1920 px
        // tall display.
        maxHeight = a.getDimensionPixelSize(0, context.getResources().getDisplayMetrics().heightPixels / 3);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is replaced, not combined, so maxHeight is used whatever limit
        // the parent offered.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
