/*
 * Holds state for a whole favorites list: edit and select-all flags, course and tag filter
 * strings, a showFilter flag, and the total and selectedCount numbers.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

public class FaqFavoriteModel implements Serializable {
    private boolean editMode;
    private boolean selectedAll;
    private String course;
    private String tag;
    private boolean showFilter;
    /**
     * Nothing here ties selectedAll to these counts. For example, setting selectedCount to 5 with
     * total 5 leaves selectedAll false until setSelectedAll(true) is called.
     */
    private int total;
    private int selectedCount;

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isSelectedAll() {
        return selectedAll;
    }

    public void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isShowFilter() {
        return showFilter;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }
}
