/*
 * Represents one node of a tree; each node has an id, a unit String and a list of nodes of its own
 * type, with no depth limit.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class MaterialUnitChildrenBean implements Serializable {
    private String id;
    private String unit;
    /**
     * A leaf may hold either null or an empty list here, so code walking the tree must handle
     * both.
     */
    private List<MaterialUnitChildrenBean> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<MaterialUnitChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(List<MaterialUnitChildrenBean> children) {
        this.children = children;
    }
}
