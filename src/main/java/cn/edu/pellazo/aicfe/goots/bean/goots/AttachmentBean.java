/*
 * Holds an attachment's id and url.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

public class AttachmentBean implements Serializable {
    private String id;
    private String url;

    public AttachmentBean() {
    }

    /**
     * Sets only the url and leaves id null until setId runs.
     */
    public AttachmentBean(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
