/*
 * A serializable page of SpecialBean items, whose class comes from the package one level above
 * this one, with an int total; items reads null and total reads 0 until their setters run.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;
import java.io.Serializable;
import java.util.List;

public class SpecialResult implements Serializable {
    private List<SpecialBean> items;
    private int total;

    public List<SpecialBean> getItems() {
        return items;
    }

    public void setItems(List<SpecialBean> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
