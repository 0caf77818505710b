/*
 * Models a serial lesson: title, synopsis, cover image, course, teacher details, counters and its
 * list of SerialLessonItemBean tasks, read from snake_case JSON keys by Gson. The no-argument
 * constructor sets applyCount, status and isDel to 0, and because Gson uses that constructor these
 * defaults survive any key the JSON leaves out. isDel() turns the integer flag into a boolean for
 * callers.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SerialLessonBean implements Serializable{

    @SerializedName("apply_count")
    private Integer applyCount;
    /**
     * course, status, synopsis, teacher and title have no SerializedName, so under Gson's default
     * naming each binds to a key spelled exactly like the field.
     */
    private String course;
    @SerializedName("cover_img")
    private String coverImg;
    /**
     * createDate and updateDate are Date objects, so parsing them depends on the date format of
     * the Gson instance that reads them.
     */
    @SerializedName("create_date")
    private Date createDate;
    @SerializedName("delete_reason")
    private String deleteReason;
    @SerializedName("id")
    private Long id;
    @SerializedName("is_del")
    private Integer isDel;
    @SerializedName("serial_lesson_items")
    private List<SerialLessonItemBean> serialLessonItems;
    private Integer status;
    private String synopsis;
    @SerializedName("target_type")
    private String targetType;
    /**
     * teacher is a nested object kept apart from the flat teacherId and teacherName fields; no
     * setter here keeps them consistent.
     */
    private SerialItemTeacherBean teacher;
    @SerializedName("teacher_id")
    private String teacherId;
    @SerializedName("teacher_name")
    private String teacherName;
    private String title;
    @SerializedName("update_date")
    private Date updateDate;

    /**
     * Zero defaults let the Integer getters and isDel() be used on a freshly built lesson without
     * null checks.
     */
    public SerialLessonBean() {
        applyCount=0;
        status=0;
        isDel=0;
    }

    public Integer getApplyCount() {
        return applyCount;
    }

    public String getCourse() {
        return course;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    public Long getId() {
        return id;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public List<SerialLessonItemBean> getSerialLessonItems() {
        return serialLessonItems;
    }

    public Integer getStatus() {
        return status;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getTargetType() {
        return targetType;
    }

    public SerialItemTeacherBean getTeacher() {
        return teacher;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Returns true only when isDel equals 1, so 0 or any other value such as 2 counts as not
     * deleted. isDel must be non-null here, because the comparison unboxes it, and a null from
     * setIsDel(null) or a JSON null would throw NullPointerException.
     */
    public boolean isDel() {
        return isDel==1;
    }

    public void setApplyCount(Integer applyCount) {
        this.applyCount = applyCount;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setDeleteReason(String deleteReason) {
        this.deleteReason = deleteReason;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public void setSerialLessonItems(List<SerialLessonItemBean> serialLessonItems) {
        this.serialLessonItems = serialLessonItems;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTeacher(SerialItemTeacherBean teacher) {
        this.teacher = teacher;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
