/*
 * Describes one preview file by its access_url, its file_name and an integer progress. With only
 * the implicit constructor, the three start as null, null and 0 until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class PreviewFileEntity implements Serializable {
    private String access_url;
    private String file_name;
    private int progress;

    public String getAccess_url() {
        return access_url;
    }

    public void setAccess_url(String access_url) {
        this.access_url = access_url;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
