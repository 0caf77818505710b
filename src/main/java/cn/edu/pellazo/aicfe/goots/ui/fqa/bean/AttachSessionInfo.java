/*
 * Holds two strings of an upload session, access_url and dist_path, behind plain accessors with no
 * checks, so either is null until set.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;

public class AttachSessionInfo implements Serializable {
    private String access_url;
    private String dist_path;

    public String getAccess_url() {
        return access_url;
    }

    public void setAccess_url(String access_url) {
        this.access_url = access_url;
    }

    public String getDist_path() {
        return dist_path;
    }

    public void setDist_path(String dist_path) {
        this.dist_path = dist_path;
    }

}
