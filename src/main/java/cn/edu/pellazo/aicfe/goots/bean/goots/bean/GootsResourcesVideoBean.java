/*
 * A serializable pair of an int type and a list of url strings, with plain accessors; type reads 0
 * and urls reads null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import java.io.Serializable;
import java.util.List;

public class GootsResourcesVideoBean implements Serializable {
    private int type;
    private List<String> urls;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
