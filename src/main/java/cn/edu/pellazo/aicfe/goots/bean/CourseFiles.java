/*
 * Pairs an imgurl String with an int progress; progress is stored as given, with no range check,
 * and defaults to 0.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class CourseFiles implements Serializable {
    private String imgurl;
    private int progress;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
