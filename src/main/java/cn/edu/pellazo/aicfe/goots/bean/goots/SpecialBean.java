/*
 * Holds an integer id with an app_poster_pic string. Both start at their defaults (0 and null)
 * until set.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

public class SpecialBean implements Serializable {
    private String app_poster_pic;
    private int id;

    public String getApp_poster_pic() {
        return app_poster_pic;
    }

    public void setApp_poster_pic(String app_poster_pic) {
        this.app_poster_pic = app_poster_pic;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
