/*
 * Pairs a paint string with an integer paint_id, both set by the only constructor. With no
 * no-argument constructor, every instance is built with both values given.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class PaintInfo implements Serializable {
    private String paint;
    private int paint_id;

    public PaintInfo(String paint, int paint_id) {
        this.paint = paint;
        this.paint_id = paint_id;
    }

    public String getPaint() {
        return paint;
    }

    public void setPaint(String paint) {
        this.paint = paint;
    }

    public int getPaint_id() {
        return paint_id;
    }

    public void setPaint_id(int paint_id) {
        this.paint_id = paint_id;
    }
}
