/*
 * Wraps a single String, knowledge_name, which is null until set and is stored unchanged.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class KnowledgeAIBean implements Serializable {
    private String knowledge_name;

    public String getKnowledge_name() {
        return knowledge_name;
    }

    public void setKnowledge_name(String knowledge_name) {
        this.knowledge_name = knowledge_name;
    }
}
