package cn.edu.pellazo.aicfe.goots.view;

import com.app.hubert.guide.model.RelativeGuide;

/**
 * A guide hint placed at one side (gravity) of the highlighted view and aligned to its left or
 * right edge, shifted by offset px toward the inside.
 */
public class AdaptiveRelativeGuide extends RelativeGuide {

    public enum Align {
        LEFT, RIGHT
    }

    private final Align align;
    private final int offset;

    public AdaptiveRelativeGuide(int layout, int gravity, int padding, Align align, int offset) {
        super(layout, gravity, padding);
        this.align = align;
        this.offset = offset;
    }
}
