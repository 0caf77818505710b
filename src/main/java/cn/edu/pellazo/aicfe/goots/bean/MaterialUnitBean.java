/*
 * Forms the root of a tree: an id and a module String plus a list of MaterialUnitChildrenBean
 * nodes, which can nest further. The children list is shared by reference and is null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class MaterialUnitBean implements Serializable {
    private String id;
    private String module;
    private List<MaterialUnitChildrenBean> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public List<MaterialUnitChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(List<MaterialUnitChildrenBean> children) {
        this.children = children;
    }
}
