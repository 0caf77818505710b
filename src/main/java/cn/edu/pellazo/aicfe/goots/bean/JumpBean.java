/*
 * Holds three Strings, action, id and ids; id and ids are independent fields, and nothing here
 * splits ids or checks it against id.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class JumpBean implements Serializable {
    private String action;
    private String id;
    private String ids;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }
}
