/*
 * Shapes one question record for Gson, together with its answers, accepted answer, attachments and
 * the answering teacher's role, title and teaching years. Beyond plain getters and setters it does
 * two things: getAsk_user_name passes the stored name through NameUtils.decodeName, and isDel
 * derives a deleted state from is_del and deleteReason. There is no declared constructor, so the
 * implicit no-argument one is used and fields start as null or 0 until set.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.utils.NameUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QuestionItemBean implements Serializable {

    private String edu_period;
    private String question_id;
    private String ask_user_id;
    private String ask_user_name;
    private String title;
    private String content;
    private String course;
    private String status;
    private String grade;
    private String school_name;
    private String create_date;
    private String target_range;
    private String assign_teacher_id;
    private String assign_teacher_name;
    /**
     * answer_count and answerer_count are stored as given; nothing ties them to the size of
     * answers.
     */
    private int answer_count;
    private int answerer_count;
    private AnswerBean accepted_answer;
    private List<AnswerBean> answers;
    private List<AttachmentBean> attachments;
    private int is_del;
    /**
     * SerializedName ties the JSON keys delete_date and delete_reason to these camel-case fields,
     * so Gson reads and writes them under the annotated key. questionType has no annotation, so
     * its key is its own field name, subject to the Gson instance's naming policy.
     */
    @SerializedName("delete_date")
    private String deleteDate;
    @SerializedName("delete_reason")
    private String deleteReason;
    private int is_high_quality;
    private int is_top;  // 置顶


    private String role;//答疑老师角色
    private String professional_title;//答疑老师职称
    private int teach_years;//答疑老师教龄
    private String questionType;



    public AnswerBean getAccepted_answer() {
        return accepted_answer;
    }

    public int getAnswer_count() {
        return answer_count;
    }

    public int getAnswerer_count() {
        return answerer_count;
    }

    public List<AnswerBean> getAnswers() {
        return answers;
    }

    public String getAsk_user_id() {
        return ask_user_id;
    }

    public String getAsk_user_name() {
        // Returns the decoded form of the stored name, while setAsk_user_name stores its argument
        // raw, so a value read here and set back is decoded again on the next read.
        return NameUtils.decodeName(ask_user_name);
    }

    public String getAssign_teacher_id() {
        return assign_teacher_id;
    }

    public String getAssign_teacher_name() {
        return assign_teacher_name;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it affect this bean.
     */
    public List<AttachmentBean> getAttachments() {
        return attachments;
    }

    public String getContent() {
        return content;
    }

    public String getCourse() {
        return course;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getDeleteDate() {
        return deleteDate;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public String getGrade() {
        return grade;
    }

    public int getIs_del() {
        return is_del;
    }

    public int getIs_high_quality() {
        return is_high_quality;
    }

    public int getIs_top() {
        return is_top;
    }

    public String getProfessional_title() {
        return professional_title;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public String getRole() {
        return role;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getStatus() {
        return status;
    }

    public String getTarget_range() {
        return target_range;
    }

    public int getTeach_years() {
        return teach_years;
    }

    public String getTitle() {
        return title;
    }

    //是否删除
    public boolean isDel(){
        // A question counts as deleted if is_del is exactly 1 or deleteReason is non-null and
        // non-empty, since TextUtils.isEmpty treats null and "" alike. E.g. is_del 0 with a null
        // reason gives false, is_del 0 with reason "x" gives true, and is_del 2 with no reason
        // gives false; deleteDate is never consulted. TextUtils is an Android framework class, so
        // this method needs the Android runtime or a stub to run.
        return is_del == 1 || !TextUtils.isEmpty(this.deleteReason);
    }

    public void setAccepted_answer(AnswerBean accepted_answer) {
        this.accepted_answer = accepted_answer;
    }

    public void setAnswer_count(int answer_count) {
        this.answer_count = answer_count;
    }

    public void setAnswerer_count(int answerer_count) {
        this.answerer_count = answerer_count;
    }

    public void setAnswers(List<AnswerBean> answers) {
        this.answers = answers;
    }

    public void setAsk_user_id(String ask_user_id) {
        this.ask_user_id = ask_user_id;
    }

    public void setAsk_user_name(String ask_user_name) {
        this.ask_user_name = ask_user_name;
    }

    public void setAssign_teacher_id(String assign_teacher_id) {
        this.assign_teacher_id = assign_teacher_id;
    }

    public void setAssign_teacher_name(String assign_teacher_name) {
        this.assign_teacher_name = assign_teacher_name;
    }

    public void setAttachments(List<AttachmentBean> attachments) {
        this.attachments = attachments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setDeleteDate(String deleteDate) {
        this.deleteDate = deleteDate;
    }

    public void setDeleteReason(String deleteReason) {
        this.deleteReason = deleteReason;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public void setIs_high_quality(int is_high_quality) {
        this.is_high_quality = is_high_quality;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public void setProfessional_title(String professional_title) {
        this.professional_title = professional_title;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTarget_range(String target_range) {
        this.target_range = target_range;
    }

    public void setTeach_years(int teach_years) {
        this.teach_years = teach_years;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
