/*
 * Data holder for one JSON object with six string fields mapped by Gson; unlike the other beans
 * here, the @SerializedName keys are camelCase and identical to the field names, so the
 * annotations keep the keys fixed even if a field is renamed. Accessors only read and write the
 * fields.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnitKnowledgeBean implements Serializable {
    /**
     * Code and name fields come in pairs, indicatorCode with indicatorName and knowledgeCode with
     * knowledgeName; nothing here checks that both halves of a pair are set.
     */
    @SerializedName("indicatorCode")
    private String indicatorCode;
    @SerializedName("indicatorName")
    private String indicatorName;
    @SerializedName("knowledgeCode")
    private String knowledgeCode;
    @SerializedName("knowledgeName")
    private String knowledgeName;
    @SerializedName("module")
    private String module;
    @SerializedName("objectId")
    private String objectId;

    public String getIndicatorCode() {
        return indicatorCode;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public String getKnowledgeCode() {
        return knowledgeCode;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public String getModule() {
        return module;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setIndicatorCode(String indicatorCode) {
        this.indicatorCode = indicatorCode;
    }

    public void setIndicatorName(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public void setKnowledgeCode(String knowledgeCode) {
        this.knowledgeCode = knowledgeCode;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
