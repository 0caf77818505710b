/*
 * Groups badges under one category, with its id and display name. The fields have no
 * @SerializedName, so renaming them changes the keys seen by any name-based mapping. The getters
 * return the stored list, which may be null.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class BadgeParentBean implements Serializable {
    private List<BadgeBean> badgeList;
    private String category;
    private String category_name;

    public List<BadgeBean> getBadgeList() {
        return badgeList;
    }

    public String getCategory() {
        return category;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setBadgeList(List<BadgeBean> badgeList) {
        this.badgeList = badgeList;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
