/*
 * Carries only an integer id, which is 0 until setId runs.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class SerialItemTestBean implements Serializable {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
