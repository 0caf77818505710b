/*
 * Holds a text string with its drawing_id, a float size, float x and y values and an integer
 * page_id. All of these are mutable and start at null or zero.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class TextTagInfo implements Serializable {
    private String text;
    private String drawing_id;
    /**
     * These are floats, unlike the double size in ReplayAction. Copying a ReplayAction size into
     * this field needs a narrowing cast, which can lose precision.
     */
    private float size;
    private float x;
    private float y;
    private int page_id;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDrawing_id() {
        return drawing_id;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getPage_id() {
        return page_id;
    }

    public void setPage_id(int page_id) {
        this.page_id = page_id;
    }
}
