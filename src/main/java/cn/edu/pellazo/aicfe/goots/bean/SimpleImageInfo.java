/*
 * Keeps two image URLs side by side, imgsmallurl and imgurl, each settable on its own. Nothing
 * here derives one from the other.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class SimpleImageInfo implements Serializable {
    private String imgsmallurl;
    private String imgurl;

    public String getImgsmallurl() {
        return imgsmallurl;
    }

    public void setImgsmallurl(String imgsmallurl) {
        this.imgsmallurl = imgsmallurl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
