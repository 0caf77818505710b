/*
 * A serializable page of GootsNotStartLessonBean items with an int total, shaped like
 * GootsBaseResult but not derived from it. The total is set separately and is never checked
 * against the list.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import java.io.Serializable;
import java.util.List;

public class GootsNotStartLessonResult implements Serializable {
    private List<GootsNotStartLessonBean> items;
    private int total;

    public List<GootsNotStartLessonBean> getItems() {
        return items;
    }

    public void setItems(List<GootsNotStartLessonBean> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
