/*
 * Copies id and url out of an AttachmentBean at construction. Later changes to that bean do not
 * reach the model, and changes to the model do not reach the bean.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

public class AttachmentModel implements Serializable {
    private String id;
    private String url;

    /**
     * Calling getId on a null bean throws NullPointerException, so a bean must be supplied.
     */
    public AttachmentModel(AttachmentBean bean) {
        this.id = bean.getId();
        this.url = bean.getUrl();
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
