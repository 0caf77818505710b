/*
 * Builds a display-ready model for one question list row from a QuestionItemBean. At construction
 * it turns the bean's raw flags, codes and status strings into Android visibility constants,
 * drawables, localized strings and resource ids, and most getters then just return those stored
 * fields. The constructor needs the passed Resources and the shared CodeDBManager lookup. The
 * status label and status drawables are resolved again on each call from the current status and
 * mResources, so they follow setStatus and setmResources. By contrast, resolvedViewVisibility and
 * statusTextColor keep the values the constructor chose.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.NameUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuestionItemModel implements Serializable {

    /**
     * Filled once from the bean's attachments in the constructor. getAttachments hands out this
     * same list, so any change a caller makes shows up in the model.
     */
    private final List<AttachmentModel> attachments = new ArrayList<>(5);
    private String askUserId;
    private String questionId;
    // 用户头像
    private String userAvatar;
    // 用户名
    private String userName;
    //年级
    private String grade;
    //创建日期
    private String createDate;
    //问题标题
    private String title;
    //问题详情
    private String content;
    //科目名称
    private String courseName;
    //学校名称
    private String schoolName;
    private String target_range;
    /**
     * Holds View.VISIBLE or View.GONE, chosen by whether the bean has any attachments.
     */
    private int attachmentIconVisibility;
    private String answererCount;
    private int answerCount;
    private String status;
    private Drawable topBg;
    private int topVisibility;
    private Drawable qualityBg;
    private int qualityVisibility;
    /**
     * The constructor never sets this, so it stays 0 until setLogId is called.
     */
    private long logId;
    /**
     * Stores a color resource id from R.color, not a resolved color value. It stays 0 when status
     * is none of resolved, unresolved or waiting.
     */
    private int statusTextColor;
    private String descMultiple;
    /**
     * Gson maps the JSON keys is_del, delete_reason and delete_date to these three fields when it
     * reads or writes this class.
     */
    @SerializedName("is_del")
    private int isDel;
    @SerializedName("delete_reason")
    private String deleteReason;
    @SerializedName("delete_date")
    private String deleteDate;
    /**
     * Kept so the status getters can load strings and drawables after construction; setmResources
     * replaces it for those later calls.
     */
    private Resources mResources;
    private int resolvedViewVisibility;
    private int isFromRecommend;

    /**
     * resources must be non-null, because it is used for strings and drawables without any check.
     * isFromRecommend is stored exactly as given.
     */
    public QuestionItemModel(Resources resources, QuestionItemBean questionItemBean, int isFromRecommend) {
        this.mResources = resources;
        this.askUserId = questionItemBean.getAsk_user_id();
        this.questionId = questionItemBean.getQuestion_id();
        this.userAvatar = questionItemBean.getAsk_user_id();
        this.userName = questionItemBean.getAsk_user_name();
        // Both badges start hidden, and their drawables stay null, unless the matching bean flag
        // is exactly 1. Any other value, not only 0, keeps them hidden.
        topVisibility = View.GONE;
        qualityVisibility = View.GONE;
        this.isFromRecommend = isFromRecommend;
        if (questionItemBean.getIs_top() == 1) {
            //0: 非置顶，不显示，1：置顶，显示
            topVisibility = View.VISIBLE;
            topBg = resources.getDrawable(R.mipmap.slp_faq_ic_top);
        }
        if (questionItemBean.getIs_high_quality() == 1) {
            //0: 非优质，不显示，1：优质，显示
            qualityVisibility = View.VISIBLE;
            qualityBg = resources.getDrawable(R.mipmap.slp_faq_ic_quality);
        }
        this.grade = questionItemBean.getGrade();
        // When the bean has no create date, createDate stays null. Otherwise the result of
        // DateUtils.parse is reformatted as yyyy-MM-dd HH:mm:ss in the device's default locale.
        if (questionItemBean.getCreate_date() != null) {
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(DateUtils.parse(questionItemBean.getCreate_date()));
            this.createDate = date;
        }
        this.title = questionItemBean.getTitle();
        this.content = questionItemBean.getContent();
        // The bean's course code is turned into a display name through the shared CodeDBManager
        // instance.
        courseName = CodeDBManager.getManager().getNameByCode(questionItemBean.getCourse());
        this.schoolName = questionItemBean.getSchool_name();
        // "all", "student_visible", "teacher_visible"
        if (TextUtils.isEmpty(questionItemBean.getTarget_range()) || questionItemBean.getTarget_range().equalsIgnoreCase("all")) {
            target_range = resources.getString(R.string.slp_faq_question_range_all);
        } else if (questionItemBean.getTarget_range().equalsIgnoreCase("student_visible")) {
            target_range = resources.getString(R.string.slp_faq_question_range_student);
        } else if (questionItemBean.getTarget_range().equalsIgnoreCase("teacher_visible")) {
            target_range = resources.getString(R.string.slp_faq_question_range_teacher);
        }
        List<AttachmentBean> atts = questionItemBean.getAttachments();
        // A null list and an empty list both hide the attachment icon.
        attachmentIconVisibility = (atts == null || atts.isEmpty()) ? View.GONE : View.VISIBLE;
        // The answerer count is put into the localized suffix pattern by String.format, so that
        // resource must hold a format specifier that fits the count.
        answererCount = String.format(resources.getString(R.string.slp_faq_center_answerer_suffix), questionItemBean.getAnswerer_count());
        this.status = questionItemBean.getStatus();

        // Each attachment bean is wrapped in its own AttachmentModel, in the bean's order.
        if (atts != null) {
            for (AttachmentBean attBean : questionItemBean.getAttachments()) {
                this.attachments.add(new AttachmentModel(attBean));
            }
        }

        String aSuffix = String.format(resources.getString(R.string.slp_faq_question_list_mine_answer_count), questionItemBean.getAnswer_count());
        // Joins three parts with slashes. For example, a range label, the formatted answer count
        // and the date give range/answers/date. A null range or date appears as the text null.
        descMultiple = target_range + "/" + aSuffix + "/" + createDate;
        answerCount = questionItemBean.getAnswer_count();
        // Status is compared case-sensitively here and in the getters. Only resolved shows the
        // resolved view. Resolved, unresolved and waiting get blue, red and orange text color ids,
        // and any other status keeps the color at 0.
        if ("resolved".equals(status)) {
            resolvedViewVisibility = View.VISIBLE;
            statusTextColor = R.color.holo_blue_light;
        } else if ("unresolved".equals(status)) {
            resolvedViewVisibility = View.GONE;
            statusTextColor = R.color.holo_red_light;
        } else if ("waiting".equals(status)) {
            resolvedViewVisibility = View.GONE;
            statusTextColor = R.color.holo_orange_light;
        } else {
            resolvedViewVisibility = View.GONE;
        }
        // The three deletion fields are copied last and are read together by isDel().
        isDel = questionItemBean.getIs_del();
        deleteReason = questionItemBean.getDeleteReason();
        deleteDate = questionItemBean.getDeleteDate();
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public String getAnswererCount() {
        return answererCount;
    }

    public String getAskUserId() {
        return askUserId;
    }

    public int getAttachmentIconVisibility() {
        return attachmentIconVisibility;
    }

    public List<AttachmentModel> getAttachments() {
        return attachments;
    }

    public String getContent() {
        return content;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDeleteDate() {
        return deleteDate;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    public String getDescMultiple() {
        return descMultiple;
    }

    public String getGrade() {
        return grade;
    }

    public int getIsDel() {
        return isDel;
    }

    public int getIsFromRecommend() {
        return isFromRecommend;
    }

    public long getLogId() {
        return logId;
    }

    public Drawable getQualityBg() {
        return qualityBg;
    }

    public int getQualityVisibility() {
        return qualityVisibility;
    }

    public String getQuestionId() {
        return questionId;
    }

    /**
     * Picks the status badge image from the current status on every call. An unknown or null
     * status returns null, so callers must handle a missing background.
     */
    public Drawable getQuestionStatusButtonBackground() {
        if (TextUtils.equals("resolved", status)) {
            return mResources.getDrawable(R.mipmap.slp_faq_student_faq_question_status_resolved);
        } else if (TextUtils.equals("unresolved", status)) {
            return mResources.getDrawable(R.mipmap.slp_faq_student_faq_question_status_un_resolved);
        } else if (TextUtils.equals("waiting", status)) {
            return mResources.getDrawable(R.mipmap.slp_faq_student_faq_question_status_waiting);
        } else {
            return null;
        }
    }

    public int getResolvedViewVisibility() {
        return resolvedViewVisibility;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the localized label for the current status, or an empty string when status is null
     * or not recognized.
     */
    public String getStatusName() {
        if (TextUtils.equals("resolved", status)) {
            return mResources.getString(R.string.slp_faq_answer_status_resolved);
        } else if (TextUtils.equals("unresolved", status)) {
            return mResources.getString(R.string.slp_faq_answer_status_unresolved);
        } else if (TextUtils.equals("waiting", status)) {
            return mResources.getString(R.string.slp_faq_answer_status_waiting);
        } else {
            return "";
        }
    }

    public int getStatusTextColor() {
        return statusTextColor;
    }

    /**
     * Returns a colored rectangle drawable that matches the text color ids set in the constructor,
     * or null for any other status.
     */
    public Drawable getStatusViewBackgroundDrawable() {
        if ("resolved".equals(status)) {
            return mResources.getDrawable(R.drawable.slp_faq_shp_rect_rightangle_blue_white);
        } else if ("unresolved".equals(status)) {
            return mResources.getDrawable(R.drawable.slp_faq_shp_rect_rightangle_red_white);
        } else if ("waiting".equals(status)) {
            return mResources.getDrawable(R.drawable.slp_faq_shp_rect_rightangle_orange_white);
        } else {
            return null;
        }
    }

    public String getTargetRange() {
        return target_range;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getTopBg() {
        return topBg;
    }

    public int getTopVisibility() {
        return topVisibility;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    /**
     * Returns the stored name after NameUtils.decodeName, while setUserName and toString work with
     * the raw stored value.
     */
    public String getUserName() {
        return NameUtils.decodeName(userName);
    }

    public Resources getmResources() {
        return mResources;
    }

    /**
     * Treats the question as deleted when the flag is 1 or a non-empty delete reason is present,
     * so a reason alone is enough even when is_del is 0.
     */
    public boolean isDel() {
        return isDel == 1 || !TextUtils.isEmpty(deleteReason);
    }

    /**
     * True only for the exact status string resolved.
     */
    public boolean isShowStatus() {
        return TextUtils.equals("resolved", status);
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public void setAnswererCount(String answererCount) {
        this.answererCount = answererCount;
    }

    public void setAskUserId(String askUserId) {
        this.askUserId = askUserId;
    }

    public void setAttachmentIconVisibility(int attachmentIconVisibility) {
        this.attachmentIconVisibility = attachmentIconVisibility;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDeleteDate(String deleteDate) {
        this.deleteDate = deleteDate;
    }

    public void setDeleteReason(String deleteReason) {
        this.deleteReason = deleteReason;
    }

    public void setDescMultiple(String descMultiple) {
        this.descMultiple = descMultiple;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public void setIsFromRecommend(int isFromRecommend) {
        this.isFromRecommend = isFromRecommend;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public void setQualityBg(Drawable qualityBg) {
        this.qualityBg = qualityBg;
    }

    public void setQualityVisibility(int qualityVisibility) {
        this.qualityVisibility = qualityVisibility;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setResolvedViewVisibility(int resolvedViewVisibility) {
        this.resolvedViewVisibility = resolvedViewVisibility;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Changes only the status string. resolvedViewVisibility and statusTextColor keep their
     * constructor values unless set separately, while the status label and drawables follow the
     * new value.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusTextColor(int statusTextColor) {
        this.statusTextColor = statusTextColor;
    }

    public void setTargetRange(String target_range) {
        this.target_range = target_range;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopBg(Drawable topBg) {
        this.topBg = topBg;
    }

    public void setTopVisibility(int topVisibility) {
        this.topVisibility = topVisibility;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setmResources(Resources mResources) {
        this.mResources = mResources;
    }

    /**
     * Lists most fields for debugging. The three delete fields are left out, and userName is shown
     * undecoded.
     */
    @Override
    public String toString() {
        return "QuestionItemModel{" +
                "askUserId='" + askUserId + '\'' +
                ", questionId='" + questionId + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", userName='" + userName + '\'' +
                ", grade='" + grade + '\'' +
                ", createDate='" + createDate + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", courseName='" + courseName + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", targetRange='" + target_range + '\'' +
                ", attachmentIconVisibility=" + attachmentIconVisibility +
                ", answererCount='" + answererCount + '\'' +
                ", answerCount=" + answerCount +
                ", status='" + status + '\'' +
                ", topBg=" + topBg +
                ", topVisibility=" + topVisibility +
                ", qualityBg=" + qualityBg +
                ", qualityVisibility=" + qualityVisibility +
                ", attachments=" + attachments +
                ", isFromRecommend=" + isFromRecommend +
                ", logId=" + logId +
                ", statusTextColor=" + statusTextColor +
                ", descMultiple='" + descMultiple + '\'' +
                ", resolvedViewVisibility=" + resolvedViewVisibility +
                ", mResources=" + mResources +
                '}';
    }
}
