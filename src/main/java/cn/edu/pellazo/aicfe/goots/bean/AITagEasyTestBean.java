/*
 * Gson model of a knowledge tag: a code and name, course, education period and subject, knowledge
 * id, code, level and top code, and a match type. It also holds an ordered set of parent codes.
 * That set has no @SerializedName, so Gson uses the field name itself as its key. The parent codes
 * are exposed only through the two add methods and a copying getter.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class AITagEasyTestBean {
    @SerializedName("course")
    private String course;
    @SerializedName("edu_period")
    private String eduPeriod;
    @SerializedName("knowledge_code")
    private String knowledgeCode;
    @SerializedName("knowledge_id")
    private String knowledgeId;
    @SerializedName("knowledge_level")
    private String knowledgeLevel;
    @SerializedName("match_type")
    private String matchType;
    @SerializedName("subject_id")
    private String subjectId;
    @SerializedName("top_knowledge_code")
    private String topKnowledgeCode;

    /**
     * LinkedHashSet keeps insertion order and drops duplicates. Because a no-arg constructor
     * exists, Gson creation runs this initializer, so the set is empty rather than null when the
     * JSON omits it.
     */
    private LinkedHashSet<String> parentCodes = new LinkedHashSet<>();

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    public void addParentCodes(String code) {
        // Null and empty codes are skipped and repeats are ignored; adding "A", "", "A" leaves
        // just ["A"].
        if (!TextUtils.isEmpty(code) && !parentCodes.contains(code)) {
            this.parentCodes.add(code);
        }
    }

    public void addParentCodes(List<String> codes) {
        if (codes != null && codes.size() > 0) {
            // A null or empty list does nothing. Otherwise all elements are added without the
            // empty-string filter, so ["A", "", "A"] adds "A" and "" once each.
            this.parentCodes.addAll(codes);
        }
    }

    public String getCode() {
        return code;
    }

    public String getCourse() {
        return course;
    }

    public String getEduPeriod() {
        return eduPeriod;
    }

    public String getKnowledgeCode() {
        return knowledgeCode;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public String getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public String getMatchType() {
        return matchType;
    }

    public String getName() {
        return name;
    }

    public List<String> getParentCodes() {
        // Returns a fresh list in insertion order; changing it does not alter the stored set.
        return new ArrayList<>(parentCodes);
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getTopKnowledgeCode() {
        return topKnowledgeCode;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setEduPeriod(String eduPeriod) {
        this.eduPeriod = eduPeriod;
    }

    public void setKnowledgeCode(String knowledgeCode) {
        this.knowledgeCode = knowledgeCode;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public void setKnowledgeLevel(String knowledgeLevel) {
        this.knowledgeLevel = knowledgeLevel;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setTopKnowledgeCode(String topKnowledgeCode) {
        this.topKnowledgeCode = topKnowledgeCode;
    }


    /**
     * Sets only code and name; every other string field stays null and the parent set stays empty.
     */
    public AITagEasyTestBean(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Lets Gson and callers build an empty instance with the parent set already initialised.
     */
    public AITagEasyTestBean() {
    }
}
