/*
 * Describes one step in a replay sequence. Each step has an action string with the paint, image
 * URL, drawing_id and text it may carry, an integer time and page_id, and geometry values for
 * size, scale, translation, rotation degree and an x/y point. Every field is mutable and begins at
 * null or zero, so a step holds only what its setters filled in.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class ReplayAction implements Serializable {
    private String action;
    private String paint;
    private String imgurl;
    private String drawing_id;
    private String text;
    private int time;
    private int page_id;
    private int paint_id;
    private int degree;
    /**
     * size, scale and the two translations are doubles, while x and y below are floats. Arithmetic
     * that mixes them widens x and y to double.
     */
    private double size;
    private double scale;
    private double translateX;
    private double translateY;
    /**
     * x and y are floats with about 7 significant digits, fewer than the doubles above. Values
     * copied from a double therefore need a narrowing cast and may lose precision.
     */
    private float x;
    private float y;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPaint() {
        return paint;
    }

    public void setPaint(String paint) {
        this.paint = paint;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDrawing_id() {
        return drawing_id;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getPage_id() {
        return page_id;
    }

    public void setPage_id(int page_id) {
        this.page_id = page_id;
    }

    public int getPaint_id() {
        return paint_id;
    }

    public void setPaint_id(int paint_id) {
        this.paint_id = paint_id;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getTranslateX() {
        return translateX;
    }

    public void setTranslateX(double translateX) {
        this.translateX = translateX;
    }

    public double getTranslateY() {
        return translateY;
    }

    public void setTranslateY(double translateY) {
        this.translateY = translateY;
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
}
