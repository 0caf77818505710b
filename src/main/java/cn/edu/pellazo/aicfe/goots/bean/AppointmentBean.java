/*
 * Serializable Gson model of one appointment: the teacher and professional title, school, course,
 * start and end time, subscribe date and reason, status, week day, a ranges value and attachments.
 * Each field maps to a snake_case JSON key through @SerializedName. The accessors read and write
 * fields directly, with no checks or conversion. For Java serialization of an instance to succeed,
 * the AttachmentBean elements and whatever object sits in ranges must also be Serializable.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppointmentBean implements Serializable {
    @SerializedName("attachments")
    private List<AttachmentBean> attachments;
    @SerializedName("course")
    private String course;
    /**
     * Times and dates are kept as the raw strings received; nothing here parses or orders them.
     */
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("professional_title")
    private String professionalTitle;
    /**
     * Declared as Object, so Gson fills it with whatever shape arrives: a map for a JSON object, a
     * list for an array, a Double for a number. Callers must check the type before use.
     */
    @SerializedName("ranges")
    private Object ranges;
    @SerializedName("school_id")
    private String schoolId;
    @SerializedName("school_name")
    private String schoolName;
    @SerializedName("start_time")
    private String startTime;
    /**
     * Kept as the raw string; this class does not compare it against any set of values.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("subscribe_date")
    private String subscribeDate;
    @SerializedName("subscribe_reason")
    private String subscribeReason;
    @SerializedName("teacher_id")
    private String teacherId;
    @SerializedName("teacher_real_name")
    private String teacherRealName;
    /**
     * A primitive int, so a missing key reads as 0 and cannot be told apart from an explicit 0.
     */
    @SerializedName("week_day")
    private int weekDay;

    /**
     * Returns the stored reference, so changes made through it show up in this bean.
     */
    public List<AttachmentBean> getAttachments() {
        return attachments;
    }

    public String getCourse() {
        return course;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getProfessionalTitle() {
        return professionalTitle;
    }

    public Object getRanges() {
        return ranges;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getSubscribeDate() {
        return subscribeDate;
    }

    public String getSubscribeReason() {
        return subscribeReason;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherRealName() {
        return teacherRealName;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setAttachments(List<AttachmentBean> attachments) {
        this.attachments = attachments;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setProfessionalTitle(String professionalTitle) {
        this.professionalTitle = professionalTitle;
    }

    public void setRanges(Object ranges) {
        this.ranges = ranges;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubscribeDate(String subscribeDate) {
        this.subscribeDate = subscribeDate;
    }

    public void setSubscribeReason(String subscribeReason) {
        this.subscribeReason = subscribeReason;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherRealName(String teacherRealName) {
        this.teacherRealName = teacherRealName;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }
}
