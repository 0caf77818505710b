/*
 * Wraps one answer from an AnswerBean into a view-ready item for an answer list. The constructor
 * copies ids, names, counts and flags, turns the int flags into booleans, builds display strings
 * for a student's grade or a teacher's title and years, and wraps each attachment. The asker's id
 * and name and the question status are passed in separately. The visibility and editing getters
 * compare them with the signed-in user id from AppPreferences. Other question-level fields start
 * unset and are filled only through setters.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.NameUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * answerItem的数据
 */
public class AnswerItemModel implements Serializable{
    private AcceptedAnswer accepted_answer;
    private String answerUserName;
    private String school_name;
    private String create_date;

    private String answerId;

    private String answerUserId;

    private String userAvatar;

    private String role;
    private String answerIdea;
    private List<AcceptedAnswer> answers;

    private String question_id;

    /**
     * Filled only by the constructor, one AttachmentModel per AttachmentBean in the answer's
     * order. The field is final, so getAttachments always returns this same list instance, and
     * callers can change its contents.
     */
    private final List<AttachmentModel> attachments = new ArrayList<AttachmentModel>(5);


    private String target_range;
    private String content;
    private String grade;
    private String teacherTitle;
    private String teacherYears;

    /**
     * Gson maps the JSON keys is_del, delete_reason and delete_date onto these camel-case fields.
     * The constructor sets none of them.
     */
    @SerializedName("is_del")
    private int isDel;
    @SerializedName("delete_reason")
    private String deleteReason;
    @SerializedName("delete_date")
    private String deleteDate;
    private int is_top;
    private int is_high_quality;
    private String status;
    private String course;
    private String title;
    private String edu_period;

    /**
     * Transient, so it is null after Java deserialization. The constructor reads strings from it
     * only for the STUDENT and TEACHER roles.
     */
    private transient Resources res;
    private String ask_user_id;
    private String ask_user_name;
    private int support;
    private int oppose;
    private String createDate;
    private String questionStatus;//问题状态，如resolved
    private boolean answerAccepted;

    private boolean isSupported, isOpposed;

    private boolean isCollection;
    private String favorite_id;

    /**
     * Keeps the source bean itself, so getAnswerBean returns the object the constructor copied
     * from. Later setters on this model do not write back into it.
     */
    private AnswerBean answerBean;

    private int commentCount;

    /**
     * Preconditions: ans and its attachment list must be non-null, since both are dereferenced
     * directly. res must be non-null when the role is STUDENT or TEACHER.
     */
    public AnswerItemModel(Resources res, AnswerBean ans, String ask_user_id, String ask_user_name, String questionStatus) {
        this.res = res;
        this.ask_user_id = ask_user_id;
        this.ask_user_name = ask_user_name;
        this.questionStatus = questionStatus;
        this.answerId=ans.getAnswer_id();
        this.answerUserId = ans.getAnswer_user();
        this.role=ans.getRole();
        // Each int flag becomes true only for exactly 1. A value of 0, 2 or any other number gives
        // false.
        this.isSupported = ans.getIs_supported()==1;
        this.isOpposed = ans.getIs_opposed() == 1;
        this.answerAccepted = ans.getIs_accepted() == 1;
        this.userAvatar = ans.getAnswer_user();
        this.answerUserName = ans.getAnswer_user_name();
        this.school_name = ans.getSchool_name();
        this.content = ans.getContent();
        this.answerIdea = ans.getAnswerIdea();
        this.support = ans.getSupport_count();
        this.oppose = ans.getOppose_count();
        this.commentCount = ans.getComment_count();

        // Favorite state and favorite id come straight from the bean. setCollection and
        // setFavorite_id change them independently of each other.
        this.isCollection = ans.isIs_collection();
        this.favorite_id = ans.getFavorite_id();
        this.answerBean = ans;
        String code;
        // Role matching is case-sensitive, so a role of student or any other value leaves grade,
        // teacherTitle and teacherYears null.
        if("STUDENT".equals(role)){
            code= CodeDBManager.getManager().getCodeByName(ans.getGrade());
            // If the code lookup gives nothing, or gives the same text back, the raw grade is
            // substituted into the slp_grade_suffix format instead. For example, a grade of 7 with
            // no entry yields that format with 7 filled in. A grade whose lookup returns a
            // different string stores that string as is.
            if(TextUtils.isEmpty(code) || TextUtils.equals(code, ans.getGrade())){
                this.grade = String.format(res.getString(R.string.slp_grade_suffix), ans.getGrade());
            }else{
                this.grade = code;
            }
        }else if("TEACHER".equals(role)){
            // teacherTitle holds whatever the code lookup returns for the professional title, with
            // no fallback. The teaching years are substituted into the slp_teacher_years_suffix
            // format string.
            this.teacherTitle = CodeDBManager.getManager().getCodeByName(ans.getProfessional_title());
            this.teacherYears = String.format(res.getString(R.string.slp_teacher_years_suffix),ans.getTeach_years());
        }
         for (AttachmentBean a : ans.getAttachments()){
            this.attachments.add(new AttachmentModel(a));
        }


    }

    /**
     * Returns View.VISIBLE only when the signed-in user is the asker and the question status is
     * not exactly resolved; otherwise it returns View.GONE. TextUtils.equals treats two nulls as
     * equal, so a missing user id together with a missing asker id also counts as a match.
     */
    public int getAcceptBtnVisibility(){
        return (TextUtils.equals(AppPreferences.getInstance().getUserId(),this.ask_user_id)&&!"resolved".equals(this.questionStatus))?View.VISIBLE:View.GONE;
    }

    public AcceptedAnswer getAccepted_answer() {
        return accepted_answer;
    }

    public AnswerBean getAnswerBean() {
        return answerBean;
    }

    /**
     * Editable while the question is not resolved and the signed-in user wrote this answer. The
     * status check is case-sensitive, so a status of RESOLVED would still allow editing.
     */
    public boolean getAnswerEditable() {
        return !"resolved".equals(this.questionStatus)&&TextUtils.equals(AppPreferences.getInstance().getUserId(),this.answerUserId);
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getAnswerIdea() {
        return answerIdea;
    }

    public String getAnswerUserId() {
        return answerUserId;
    }

    public String getAnswerUserName() {
        return answerUserName;
    }

    public List<AcceptedAnswer> getAnswers() {
        return answers;
    }

    public String getAskUserId() {
        return ask_user_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    /**
     * Passes the stored asker name through NameUtils.decodeName, whereas getAsk_user_name returns
     * the stored value unchanged.
     */
    public String getAskUserName() {
        return NameUtils.decodeName(ask_user_name);
    }

    public String getAsk_user_id() {
        return ask_user_id;
    }

    public String getAsk_user_name() {
        return ask_user_name;
    }

    public List<AttachmentModel> getAttachments() {
        return attachments;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getCourse() {
        return course;
    }

    /**
     * Reads createDate. getCreate_date reads the separate create_date field, and the constructor
     * sets neither of them.
     */
    public String getCreateDate() {
        return createDate;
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

    public String getFavorite_id() {
        return favorite_id;
    }

    public String getGrade() {
        return grade;
    }

    public int getIsDel() {
        return isDel;
    }

    public int getIs_high_quality() {
        return is_high_quality;
    }

    public int getIs_top() {
        return is_top;
    }


    public int getOppose() {
        return oppose;
    }



    public String getQuestionStatus() {
        return questionStatus;
    }

    public Resources getRes() {
        return res;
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

    public int getSupport() {
        return support;
    }

    public String getTarget_range() {
        return target_range;
    }

    public String getTeacherTitle() {
        return teacherTitle;
    }

    public String getTeacherYears() {
        return teacherYears;
    }

    public String getTitle() {
        return title;
    }

    public String getUserAvatar() {
        return userAvatar;
    }


    public boolean isAnswerAccepted() {
        return answerAccepted;
    }

    public boolean isCollection() {
        return isCollection;
    }

    /**
     * Treats an answer as deleted when the is_del flag equals 1 or when there is any non-empty
     * delete reason. So isDel 0 with a deleteReason of spam still returns true, while getIsDel
     * returns only the raw flag.
     */
    public boolean isDel(){
        return isDel == 1
                || !TextUtils.isEmpty(deleteReason);
    }

    public boolean isOpposed() {
        return isOpposed;
    }

    /**
     * Uses the same case-sensitive role test as the constructor. These checks read the current
     * role, so setRole changes their result but does not rebuild the grade or teacher strings
     * already formatted.
     */
    public boolean isStudent() {
        return TextUtils.equals(role,"STUDENT");
    }

    public boolean isSupported() {
        return isSupported;
    }

    public boolean isTeacher() {
        return TextUtils.equals(role,"TEACHER");
    }

    public void setAccepted_answer(AcceptedAnswer accepted_answer) {
        this.accepted_answer = accepted_answer;
    }

    /**
     * Changes only this flag. The question status, and so the accept button visibility, is left as
     * it was.
     */
    public void setAnswerAccepted(boolean answerAccepted) {
        this.answerAccepted = answerAccepted;
    }

    public void setAnswerBean(AnswerBean answerBean) {
        this.answerBean = answerBean;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setAnswerIdea(String answerIdea) {
        this.answerIdea = answerIdea;
    }

    public void setAnswerUserId(String answerUserId) {
        this.answerUserId = answerUserId;
    }

    public void setAnswerUserName(String answerUserName) {
        this.answerUserName = answerUserName;
    }

    public void setAnswers(List<AcceptedAnswer> answers) {
        this.answers = answers;
    }

    public void setAskUserId(String ask_user_name) {
        this.ask_user_name = ask_user_name;
    }

    public void setAskUserName(String ask_user_name) {
        this.ask_user_name = ask_user_name;
    }

    public void setAsk_user_id(String ask_user_id) {
        this.ask_user_id = ask_user_id;
    }

    public void setAsk_user_name(String ask_user_name) {
        this.ask_user_name = ask_user_name;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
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

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public void setIs_high_quality(int is_high_quality) {
        this.is_high_quality = is_high_quality;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public void setOppose(int oppose) {
        this.oppose = oppose;
    }

    public void setOpposed(boolean opposed) {
        isOpposed = opposed;
    }

    public void setQuestionStatus(String questionStatus) {
        this.questionStatus = questionStatus;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    /**
     * Does not rebuild the grade or teacher strings, which were formatted once in the constructor
     * with the Resources given there.
     */
    public void setRes(Resources res) {
        this.res = res;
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

    /**
     * Changes only the count. The isSupported flag is separate and is set through setSupported.
     */
    public void setSupport(int support) {
        this.support = support;
    }

    public void setSupported(boolean supported) {
        isSupported = supported;
    }

    public void setTarget_range(String target_range) {
        this.target_range = target_range;
    }

    public void setTeacherTitle(String teacherTitle) {
        this.teacherTitle = teacherTitle;
    }

    public void setTeacherYears(String teacherYears) {
        this.teacherYears = teacherYears;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    @Override
    public String toString() {
        // Prints exactly the fields the constructor fills, plus the two date fields. The res,
        // attachments and answerBean values appear through their own toString.
        return "AnswerItemModel{" +
                "res=" + res +
                ", ask_user_id='" + ask_user_id + '\'' +
                ", ask_user_name='" + ask_user_name + '\'' +
                ", answerUserId='" + answerUserId + '\'' +
                ", answerId='" + answerId + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", answerUserName='" + answerUserName + '\'' +
                ", school_name='" + school_name + '\'' +
                ", create_date='" + create_date + '\'' +
                ", role='" + role + '\'' +
                ", answerIdea='" + answerIdea + '\'' +
                ", content='" + content + '\'' +
                ", grade='" + grade + '\'' +
                ", teacherTitle='" + teacherTitle + '\'' +
                ", teacherYears='" + teacherYears + '\'' +
                ", attachments=" + attachments +
                ", support=" + support +
                ", oppose=" + oppose +
                ", createDate='" + createDate + '\'' +
                ", questionStatus='" + questionStatus + '\'' +
                ", answerAccepted=" + answerAccepted +
                ", isSupported=" + isSupported +
                ", isOpposed=" + isOpposed +
                ", isCollection=" + isCollection +
                ", favorite_id='" + favorite_id + '\'' +
                ", answerBean=" + answerBean +
                ", commentCount=" + commentCount +
                '}';
    }
}
