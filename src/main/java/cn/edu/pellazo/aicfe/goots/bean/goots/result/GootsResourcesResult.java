/*
 * A serializable page of GootsResourcesBean items plus a total. items stays null until set, and
 * nothing here ties total to the size of the list.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import java.io.Serializable;
import java.util.List;

public class GootsResourcesResult implements Serializable {
    private List<GootsResourcesBean> items;
    private int total;

    public List<GootsResourcesBean> getItems() {
        return items;
    }

    public void setItems(List<GootsResourcesBean> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
