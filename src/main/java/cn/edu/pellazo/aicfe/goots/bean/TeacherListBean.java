/*
 * Holds a list of GuideTeacherInfo items with a separate total. total is not tied to items.size(),
 * so the two can differ.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class TeacherListBean implements Serializable {
    private List<GuideTeacherInfo> items;
    private int total;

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
}
