/*
 * Pairs an item label with a checked flag. The flag starts false and changes through setChecked.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class SearchFilterItem implements Serializable {
    private String item;
    private boolean checked;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
