/*
 * Models one stored student answer to a question, with Gson binding snake_case JSON keys such as
 * question_id, paper_id and serial_lesson_id to camelCase fields. The answer itself is a single
 * string in content, stored alongside the student and question ids and string timestamps.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SerialItemTestStudentAnswerBean implements Serializable{

    @SerializedName("content")
    private String content;
    @SerializedName("create_date")
    private String createDate;
    @SerializedName("id")
    private int id;
    /**
     * isDel is an int flag with no boolean accessor in this class; a missing key reads as 0.
     */
    @SerializedName("is_del")
    private int isDel;
    @SerializedName("paper_id")
    private int paperId;
    /**
     * questionId is a String, the same type as in SerialItemTestQuestionBean, so the two can be
     * compared directly, while paperId and serialLessonId are ints.
     */
    @SerializedName("question_id")
    private String questionId;
    @SerializedName("serial_lesson_id")
    private int serialLessonId;
    @SerializedName("student_id")
    private String studentId;
    @SerializedName("update_date")
    private String updateDate;

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getId() {
        return id;
    }

    public int getIsDel() {
        return isDel;
    }

    public int getPaperId() {
        return paperId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getSerialLessonId() {
        return serialLessonId;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setSerialLessonId(int serialLessonId) {
        this.serialLessonId = serialLessonId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
