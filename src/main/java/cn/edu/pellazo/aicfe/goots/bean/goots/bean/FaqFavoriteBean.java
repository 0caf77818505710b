/*
 * Holds a list of FaqFavoriteItemBean items with a total count. total is stored separately from
 * the list, so it can differ from items.size().
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteItemBean;
import java.io.Serializable;
import java.util.List;

public class FaqFavoriteBean implements Serializable {
    private List<FaqFavoriteItemBean> items;
    private int total;

    public List<FaqFavoriteItemBean> getItems() {
        return items;
    }

    public void setItems(List<FaqFavoriteItemBean> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
