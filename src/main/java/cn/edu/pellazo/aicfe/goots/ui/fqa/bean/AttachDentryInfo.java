/*
 * Describes one uploaded attachment file: its dentry_id, its name and its size as a long, so
 * values past the int range fit; the strings stay null until set.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;

public class AttachDentryInfo implements Serializable {
    private String dentry_id;
    private String name;
    private long size;

    public String getDentry_id() {
        return dentry_id;
    }

    public void setDentry_id(String dentry_id) {
        this.dentry_id = dentry_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

}
