/*
 * Holds a single url string, which is null until setUrl assigns it.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class ReplyVideoFileBean implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
