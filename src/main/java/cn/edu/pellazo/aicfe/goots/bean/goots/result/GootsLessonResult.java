/*
 * A serializable page of GootsLessonInfo items with an int total. It has the same shape as
 * GootsBaseResult<GootsLessonInfo> but is a separate type, so neither can stand in for the other.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import java.io.Serializable;
import java.util.List;

public class GootsLessonResult implements Serializable {
    private List<GootsLessonInfo> items;
    private int total;

    public List<GootsLessonInfo> getItems() {
        return items;
    }

    public void setItems(List<GootsLessonInfo> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
