/*
 * Models one claim record as received from JSON. Gson maps each snake_case key named in
 * @SerializedName onto a camelCase field, and the getters and setters only read and write those
 * fields, with no checks or derived values. The record ties together student and teacher ids, a
 * nested teacher object, a course, text content with attachments, and a list of time periods.
 * Because it is Serializable, Java serialization writes an instance whole, including every nested
 * object and list element, and each of those must be Serializable too or writing fails.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachUploadInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * @description 认领记录
 */
public class CoachClaimBean implements Serializable
{
    /**
     * Attachments and time periods arrive as lists. A missing or null JSON key leaves the list
     * null rather than empty, so callers must check before iterating.
     */
    @SerializedName("attachments")
    private List<AttachUploadInfo> attachments;
    @SerializedName("content")
    private String content;
    @SerializedName("course")
    private String course;
    /**
     * createDate and expirationDate are parsed straight into java.util.Date, so the date format
     * the Gson instance accepts decides whether parsing succeeds. startTime, endTime and
     * subscribeDate stay as raw strings.
     */
    @SerializedName("create_date")
    private Date createDate;//认领日期
    @SerializedName("edu_period")
    private String eduPeriod;
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("expiration_date")
    private Date expirationDate;//认领到期时间
    @SerializedName("id")
    private int id;
    /**
     * isClaimed and status are plain ints with no named values in this class. An absent key reads
     * as 0, which cannot be told apart from an explicit 0 sent by the server.
     */
    @SerializedName("is_claimed")
    private int isClaimed;//是否需要预约
    @SerializedName("pic_url")
    private String picUrl;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("status")
    private int status;//认领记录的状态
    @SerializedName("student_id")
    private String studentId;
    @SerializedName("subscribe_date")
    private String subscribeDate;
    /**
     * teacher is a nested object and teacherId is a separate string. Each setter updates only its
     * own field, so nothing here keeps the two matching.
     */
    @SerializedName("teacher")
    private GuideTeacherInfo teacher;
    @SerializedName("teacher_id")
    private String teacherId;
    @SerializedName("time_period_entity_list")
    private List<TimePeriodEntityBean> timePeriodEntityList;

    public List<AttachUploadInfo> getAttachments()
    {
        return attachments;
    }

    public String getContent()
    {
        return content;
    }

    public String getCourse()
    {
        return course;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    public String getEduPeriod()
    {
        return eduPeriod;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    public int getId()
    {
        return id;
    }

    public int getIsClaimed()
    {
        return isClaimed;
    }

    public String getPicUrl()
    {
        return picUrl;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public int getStatus()
    {
        return status;
    }

    public String getStudentId()
    {
        return studentId;
    }

    public String getSubscribeDate()
    {
        return subscribeDate;
    }

    public GuideTeacherInfo getTeacher()
    {
        return teacher;
    }

    public String getTeacherId()
    {
        return teacherId;
    }

    public List<TimePeriodEntityBean> getTimePeriodEntityList()
    {
        return timePeriodEntityList;
    }

    public void setAttachments(List<AttachUploadInfo> attachments)
    {
        this.attachments = attachments;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setCourse(String course)
    {
        this.course = course;
    }

    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public void setEduPeriod(String eduPeriod)
    {
        this.eduPeriod = eduPeriod;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public void setExpirationDate(Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setIsClaimed(int isClaimed)
    {
        this.isClaimed = isClaimed;
    }

    public void setPicUrl(String picUrl)
    {
        this.picUrl = picUrl;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setStudentId(String studentId)
    {
        this.studentId = studentId;
    }

    public void setSubscribeDate(String subscribeDate)
    {
        this.subscribeDate = subscribeDate;
    }

    public void setTeacher(GuideTeacherInfo teacher)
    {
        this.teacher = teacher;
    }

    public void setTeacherId(String teacherId)
    {
        this.teacherId = teacherId;
    }

    public void setTimePeriodEntityList(List<TimePeriodEntityBean> timePeriodEntityList)
    {
        this.timePeriodEntityList = timePeriodEntityList;
    }
}
