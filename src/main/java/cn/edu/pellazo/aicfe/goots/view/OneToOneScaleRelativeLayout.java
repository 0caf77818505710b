/*
 * Forces its measured size to a 4:3 box inside the size offered by the parent, and whenever that
 * size changes notifies up to two listeners, one per setListener overload, so children sized from
 * it can be rescaled.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The whiteboard frame of a one-to-one lesson: the largest 4:3 box that fits the space it is
 * given, centred. Each time its size changes it tells the listeners, so the palette and text tags
 * can be scaled to it.
 */
public class OneToOneScaleRelativeLayout extends RelativeLayout {

    public interface ScaleListener {
        void onScaleFinished();
    }

    public interface OnScaleListener {
        void onScaleChanged();
    }

    private static final float RATIO = 4f / 3f;
    private ScaleListener scaleListener;
    private OnScaleListener onScaleListener;

    public OneToOneScaleRelativeLayout(Context context) {
        super(context);
    }

    public OneToOneScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScaleListener listener) {
        scaleListener = listener;
    }

    public void setListener(OnScaleListener listener) {
        onScaleListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With a bounded height the side that is too long is cut: offered 1200x600, 1200 exceeds
        // 600*4/3 = 800, so width becomes 800; offered 800x900, height becomes 800/(4/3) = 600.
        if (width > 0 && height > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            if (width > height * RATIO) {
                width = (int) (height * RATIO);
            } else {
                height = (int) (width / RATIO);
            }
        } else if (width > 0) {
            // With an unbounded height only the width counts, so 1200 wide gives 900 high.
            height = (int) (width / RATIO);
        }
        // Both sides go to RelativeLayout as EXACTLY so children are laid out inside the 4:3 box;
        // a zero width skipped both branches and keeps the offered height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ScaleListener is told before the OnScaleListener; either may be unset.
        if (scaleListener != null) {
            scaleListener.onScaleFinished();
        }
        if (onScaleListener != null) {
            onScaleListener.onScaleChanged();
        }
    }
}
