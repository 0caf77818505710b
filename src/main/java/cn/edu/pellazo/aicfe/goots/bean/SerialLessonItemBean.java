/*
 * Models one task inside a serial lesson, keyed by id and serialLessonId, with an order index, a
 * target type and value, extended data as a string, and a payload in object whose shape depends on
 * the JSON. Gson fills the annotated fields from snake_case keys, while correctRate and progress
 * carry no annotation and bind by field name under default naming. isParticipantCompleted()
 * derives a flag from participantCount.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class SerialLessonItemBean implements Serializable {

    /**
     * correctRate is a boxed Float, so it is null when absent, which tells a missing score apart
     * from a 0.0 score.
     */
    private Float correctRate;//正确率,成绩
    /**
     * The keys create_date and update_date map onto fields named createTime and updateTime, so the
     * accessor names differ from the JSON keys.
     */
    @SerializedName("create_date")
    private Date createTime;
    @SerializedName("extend_data")
    private String extendData;
    @SerializedName("id")
    private Long id;//任务id
    @SerializedName("is_complete")
    private int isComplete;
    @SerializedName("is_del")
    private int isDel;
    @SerializedName("item_order")
    private int itemOrder;
    /**
     * object is declared as Object, so Gson builds it from generic types: maps for JSON objects,
     * lists, strings, doubles for every number, or booleans; callers must cast or convert it
     * themselves.
     */
    @SerializedName("object")
    private Object object;
    @SerializedName("participant_count")
    private int participantCount;//参与人数
    private int progress;//进度
    @SerializedName("serial_lesson_id")
    private Long serialLessonId;
    @SerializedName("target_type")
    private String targetType;
    @SerializedName("target_value")
    private String targetValue;
    @SerializedName("update_date")
    private Date updateTime;

    public Float getCorrectRate() {
        return correctRate;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getExtendData() {
        return extendData;
    }

    public Long getId() {
        return id;
    }

    public int getIsComplete() {
        return isComplete;
    }

    public int getIsDel() {
        return isDel;
    }

    public int getItemOrder() {
        return itemOrder;
    }

    public Object getObject() {
        return object;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    public int getProgress() {
        return progress;
    }

    public Long getSerialLessonId() {
        return serialLessonId;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * True only when participantCount is exactly 1: with 0 or 2 participants it returns false, and
     * it ignores isComplete.
     */
    public boolean isParticipantCompleted() {
        return participantCount==1;
    }

    public void setCorrectRate(Float correctRate) {
        this.correctRate = correctRate;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public void setItemOrder(int itemOrder) {
        this.itemOrder = itemOrder;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSerialLessonId(Long serialLessonId) {
        this.serialLessonId = serialLessonId;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
