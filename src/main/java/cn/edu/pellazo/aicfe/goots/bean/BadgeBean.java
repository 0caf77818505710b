/*
 * A Serializable holder for a badge: its type, name, condition text, category and level, plus a
 * nested BadgeUserBean. Every accessor only reads or writes its field.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class BadgeBean implements Serializable {
    private String type;
    private String name;
    private String conditionDescribe;
    private String doc;
    /**
     * A nested bean, so serializing a BadgeBean also requires BadgeUserBean to be serializable.
     */
    private BadgeUserBean userObtainBadge;
    private String category;
    private String category_name;
    /**
     * A primitive, so it reads 0 when never set, whereas the String fields read null.
     */
    private int level;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConditionDescribe() {
        return conditionDescribe;
    }

    public void setConditionDescribe(String conditionDescribe) {
        this.conditionDescribe = conditionDescribe;
    }

    public String getDoc() {
        return doc;
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }

    public BadgeUserBean getUserObtainBadge() {
        return userObtainBadge;
    }

    public void setUserObtainBadge(BadgeUserBean userObtainBadge) {
        this.userObtainBadge = userObtainBadge;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
