/*
 * A generic serializable page of results: a list of items of type T and an int total, which
 * nothing here keeps equal to the list's size.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import java.io.Serializable;
import java.util.List;

public class GootsBaseResult<T> implements Serializable {
    private List<T> items;
    private int total;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
