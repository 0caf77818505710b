/*
 * Holds the three values of an FAQ question record body: where the question was viewed, the
 * question id and the course. Gson's @SerializedName binds each field to a fixed snake_case JSON
 * key, so renaming a Java field leaves the JSON key unchanged. ViewOrigin lists the origin strings
 * the shown code defines for viewOrigin.
 */
package cn.edu.pellazo.aicfe.goots.bean.body.log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaqQuestionRecordBody implements Serializable {

    @SerializedName("view_origin")
    private String viewOrigin;
    @SerializedName("question_id")
    private String questionId;
    @SerializedName("course")
    private String course;

    public FaqQuestionRecordBody(String viewOrigin, String questionId, String course) {
        this.viewOrigin = viewOrigin;
        this.questionId = questionId;
        this.course = course;
    }

    public String getCourse() {
        return course;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getViewOrigin() {
        return viewOrigin;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setViewOrigin(String viewOrigin) {
        this.viewOrigin = viewOrigin;
    }

    /**
     * These are the two values defined for viewOrigin; the constructor and setter still accept any
     * string, including null.
     */
    public interface ViewOrigin {
        String QUESTION_LIST = "question_list";
        String SMART_RECOMMEND = "smart_recommend";
    }

}
