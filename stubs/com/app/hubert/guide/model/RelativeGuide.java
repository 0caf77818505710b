// Stand-in for NewbieGuide's RelativeGuide (see com.app.hubert.guide.NewbieGuide): a hint layout placed at one
// side of a highlighted view.
package com.app.hubert.guide.model;

public class RelativeGuide {
    protected int layout;
    protected int gravity;
    protected int padding;

    public RelativeGuide(int layout, int gravity) {
        this(layout, gravity, 0);
    }

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    public int getLayout() {
        return layout;
    }
}
