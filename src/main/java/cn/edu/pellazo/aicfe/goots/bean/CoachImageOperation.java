/*
 * Holds an int degree, a double scale and two double translation offsets as plain fields, and can
 * overwrite all four at once from another instance.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class CoachImageOperation implements Serializable {
    private int degree;
    private double scale;
    private double translateX;
    private double translateY;

    /**
     * Copies field by field rather than keeping a reference, so later changes to operation don't
     * affect this one; a null argument throws NullPointerException on the first field read.
     */
    public void setOperation(CoachImageOperation operation) {
        this.degree = operation.degree;
        this.scale = operation.scale;
        this.translateX = operation.translateX;
        this.translateY = operation.translateY;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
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
}
