package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

/** A knowledge point of v1/knowledges/tree, with the points under it. */
public class KnowledgeTreeBean implements Serializable {
    private String code;
    private String name;
    private List<KnowledgeTreeBean> children;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<KnowledgeTreeBean> getChildren() {
        return children;
    }
}
