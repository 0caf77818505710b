/*
 * Holds three separate lists of GuideTeacherInfo (items, collection_item and guidance_item) plus
 * an integer total, all filled through setters.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendBean implements Serializable {
    private List<GuideTeacherInfo> items;
    /**
     * The total is stored independently of the lists. Nothing here keeps it equal to any list's
     * size, so it reads 0 until setTotal is called.
     */
    private int total;
    private List<GuideTeacherInfo> collection_item;
    private List<GuideTeacherInfo> guidance_item;

    public List<GuideTeacherInfo> getItems() {
        return items;
    }

    public void setItems(List<GuideTeacherInfo> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<GuideTeacherInfo> getCollection_item() {
        return collection_item;
    }

    public void setCollection_item(List<GuideTeacherInfo> collection_item) {
        this.collection_item = collection_item;
    }

    public List<GuideTeacherInfo> getGuidance_item() {
        return guidance_item;
    }

    public void setGuidance_item(List<GuideTeacherInfo> guidance_item) {
        this.guidance_item = guidance_item;
    }
}
