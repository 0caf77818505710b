/*
 * Holds one answer entry, as the Gson @SerializedName annotations bind snake_case keys to
 * camelCase fields, with getters and setters that pass the field values straight through. Gson
 * fills the fields by reflection, so the setters play no part in parsing.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No constructor is declared, so Gson can use the implicit no-arg one, and any key missing from
 * the input leaves its field at null or 0.
 */
public class FaqMyAnswerItemBean implements Serializable {

    /**
     * Binding goes by the annotation string, not the field name: a Java field can be renamed
     * freely, but editing the quoted key breaks the match and leaves the field at its default.
     */
    @SerializedName("answer_id")
    private String answerId;
    @SerializedName("answer_num")
    private int answerNum;
    @SerializedName("ask_user_id")
    private String askUserId;
    @SerializedName("commend_content")
    private String commendContent;
    @SerializedName("content")
    private String content;
    @SerializedName("course")
    private String course;
    @SerializedName("create_date")
    private String createDate;
    /**
     * Kept as an int rather than a boolean, so the input must supply a number here; this class
     * attaches no meaning to particular values.
     */
    @SerializedName("is_accepted")
    private int isAccepted;
    /**
     * The support and oppose counts are primitive ints, so an absent count reads as 0, like a real
     * zero.
     */
    @SerializedName("oppose_count")
    private int opposeCount;
    @SerializedName("question_id")
    private String questionId;
    @SerializedName("status")
    private String status;
    @SerializedName("support_count")
    private int supportCount;
    @SerializedName("title")
    private String title;

    /**
     * Getters are grouped before setters; each only returns its field, with no conversion.
     */
    public String getAnswerId() {
        return answerId;
    }

    public int getAnswerNum() {
        return answerNum;
    }

    public String getAskUserId() {
        return askUserId;
    }

    public String getCommendContent() {
        return commendContent;
    }

    public String getContent() {
        return content;
    }

    public String getCourse() {
        return course;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getIsAccepted() {
        return isAccepted;
    }

    public int getOpposeCount() {
        return opposeCount;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getStatus() {
        return status;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public String getTitle() {
        return title;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setAnswerNum(int answerNum) {
        this.answerNum = answerNum;
    }

    public void setAskUserId(String askUserId) {
        this.askUserId = askUserId;
    }

    public void setCommendContent(String commendContent) {
        this.commendContent = commendContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setIsAccepted(int isAccepted) {
        this.isAccepted = isAccepted;
    }

    public void setOpposeCount(int opposeCount) {
        this.opposeCount = opposeCount;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
