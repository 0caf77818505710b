/*
 * Models a test question as returned in JSON. Gson maps camelCase keys onto metadata such as
 * course, education period, creator and modifier ids, counts, status flags and dates, and the
 * content itself sits in the items list of SerialItemTestItemsBean. Nothing here computes or
 * checks values: every getter returns the field as stored and every setter replaces it. Dates stay
 * plain strings, so any parsing or comparison happens in the caller.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Being Serializable, a question can be passed whole with its items and choices, since both nested
 * bean classes also implement Serializable and the other fields are strings, primitives and a
 * list.
 */
public class SerialItemTestQuestionBean implements Serializable {

    @SerializedName("admin")
    private boolean admin;
    @SerializedName("basicTypeInfo")
    private String basicTypeInfo;
    @SerializedName("common")
    private boolean common;
    @SerializedName("course")
    private String course;
    /**
     * createDate and updateDate are kept as strings in whatever format the JSON sends, unlike the
     * Date fields of the lesson beans.
     */
    @SerializedName("createDate")
    private String createDate;
    @SerializedName("createRole")
    private String createRole;
    @SerializedName("creatorId")
    private String creatorId;
    @SerializedName("edit")
    private boolean edit;
    @SerializedName("eduPeriod")
    private String eduPeriod;
    /**
     * exposeCount, status and testCount are primitive ints, so keys missing from the JSON read
     * back as 0, which callers cannot tell apart from a real zero.
     */
    @SerializedName("exposeCount")
    private int exposeCount;
    @SerializedName("hasRash")
    private boolean hasRash;
    @SerializedName("homeWorkMarked")
    private boolean homeWorkMarked;
    /**
     * The JSON keys isGraphTag and isTag keep their is prefix, so the accessors come out as
     * isIsGraphTag and isIsTag; renaming the fields without keeping the SerializedName values
     * would break the mapping.
     */
    @SerializedName("isGraphTag")
    private boolean isGraphTag;
    @SerializedName("isTag")
    private boolean isTag;
    @SerializedName("modifierId")
    private String modifierId;
    @SerializedName("questionId")
    private String questionId;
    @SerializedName("questionType")
    private String questionType;
    @SerializedName("source")
    private String source;
    @SerializedName("status")
    private int status;
    @SerializedName("testCount")
    private int testCount;
    @SerializedName("updateDate")
    private String updateDate;
    /**
     * items stays null, not empty, when the JSON has no items key, so callers must check it before
     * iterating.
     */
    @SerializedName("items")
    private List<SerialItemTestItemsBean> items;

    public String getBasicTypeInfo() {
        return basicTypeInfo;
    }

    public String getCourse() {
        return course;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCreateRole() {
        return createRole;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getEduPeriod() {
        return eduPeriod;
    }

    public int getExposeCount() {
        return exposeCount;
    }

    /**
     * Returns the list held in the field, so changes made through it alter this question's items.
     */
    public List<SerialItemTestItemsBean> getItems() {
        return items;
    }

    public String getModifierId() {
        return modifierId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public int getTestCount() {
        return testCount;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isCommon() {
        return common;
    }

    public boolean isEdit() {
        return edit;
    }

    public boolean isHasRash() {
        return hasRash;
    }

    public boolean isHomeWorkMarked() {
        return homeWorkMarked;
    }

    public boolean isIsGraphTag() {
        return isGraphTag;
    }

    public boolean isIsTag() {
        return isTag;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setBasicTypeInfo(String basicTypeInfo) {
        this.basicTypeInfo = basicTypeInfo;
    }

    public void setCommon(boolean common) {
        this.common = common;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCreateRole(String createRole) {
        this.createRole = createRole;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setEduPeriod(String eduPeriod) {
        this.eduPeriod = eduPeriod;
    }

    public void setExposeCount(int exposeCount) {
        this.exposeCount = exposeCount;
    }

    public void setHasRash(boolean hasRash) {
        this.hasRash = hasRash;
    }

    public void setHomeWorkMarked(boolean homeWorkMarked) {
        this.homeWorkMarked = homeWorkMarked;
    }

    public void setIsGraphTag(boolean isGraphTag) {
        this.isGraphTag = isGraphTag;
    }

    public void setIsTag(boolean isTag) {
        this.isTag = isTag;
    }

    public void setItems(List<SerialItemTestItemsBean> items) {
        this.items = items;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
