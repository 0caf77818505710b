/*
 * Holds one live-lesson record read from JSON. Gson fills each private field from the key named in
 * its @SerializedName, reading and writing the fields directly rather than through the accessors.
 * Every method is a plain getter or setter with no checks, so the object is mutable and nothing
 * guards its values. Keys that the JSON leaves out leave Java defaults in place: null for String
 * and Date, 0.0 for double and false for boolean.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure. Adding,
 * removing or retyping a field changes that value, and instances serialized before the change can
 * no longer be read.
 */
public class SerialItemLiveLessonBean implements Serializable {
    @SerializedName("attention")
    private String attention;
    @SerializedName("chapter_id")
    private String chapterId;
    @SerializedName("chapter_name")
    private String chapterName;
    @SerializedName("content_type")
    private String contentType;
    @SerializedName("course")
    private String course;
    @SerializedName("cover_img")
    private String coverImg;
    /**
     * Gson turns the JSON text into a Date using the date format of whichever Gson instance parses
     * this bean. Text that does not match that format makes parsing throw a JsonSyntaxException,
     * so the whole bean fails to load, not just this field.
     */
    @SerializedName("create_time")
    private Date createTime;
    @SerializedName("difficulty")
    private String difficulty;
    /**
     * Numeric keys are read as double, so a JSON integer such as 45 becomes 45.0 and a fractional
     * 45.5 is kept. A missing key or a JSON null leaves 0.0, because Gson does not assign null to
     * a primitive field.
     */
    @SerializedName("duration")
    private double duration;
    @SerializedName("edu_period")
    private String eduPeriod;
    @SerializedName("enroll_student_count")
    private double enrollStudentCount;
    @SerializedName("grade")
    private String grade;
    @SerializedName("high_quality")
    private double highQuality;
    /**
     * Gson accepts a JSON boolean here, or a string that it passes through Boolean.parseBoolean,
     * so "true" gives true and "1" gives false. A missing or null key leaves false.
     */
    @SerializedName("is_del")
    private boolean isDel;
    @SerializedName("join_student_count")
    private double joinStudentCount;
    /**
     * The ids arrive as one String, not a list. The JSON value must be a string, or a bare number
     * or boolean that Gson turns into text; a JSON array here makes parsing throw.
     */
    @SerializedName("join_student_ids")
    private String joinStudentIds;
    @SerializedName("knowledges")
    private String knowledges;
    @SerializedName("lesson_state")
    private String lessonState;
    @SerializedName("lesson_video_url")
    private String lessonVideoUrl;
    @SerializedName("live_lesson_id")
    private String liveLessonId;
    @SerializedName("live_limit")
    private double liveLimit;
    /**
     * Like the other double fields, a JSON value of 2 is held as 2.0, so comparisons must use the
     * numeric value, not its text.
     */
    @SerializedName("live_type")
    private double liveType;
    @SerializedName("performance_points")
    private double performancePoints;
    @SerializedName("playback_status")
    private double playbackStatus;
    @SerializedName("recommend")
    private boolean recommend;
    @SerializedName("related_lesson_id")
    private String relatedLessonId;
    @SerializedName("school_id")
    private String schoolId;
    @SerializedName("score_by_student")
    private double scoreByStudent;
    /**
     * Although it carries an id, this field is a double. Whole numbers up to 2^53
     * (9,007,199,254,740,992) are held exactly; larger ones are rounded to the nearest
     * representable value.
     */
    @SerializedName("serial_lesson_id")
    private double serialLessonId;
    @SerializedName("start_time")
    private Date startTime;
    @SerializedName("synopsis")
    private String synopsis;
    @SerializedName("teacher_id")
    private String teacherId;
    @SerializedName("teacher_real_name")
    private String teacherRealName;
    @SerializedName("tenant_id")
    private String tenantId;
    @SerializedName("title")
    private String title;
    @SerializedName("update_time")
    private Date updateTime;
    @SerializedName("user_tenant")
    private double userTenant;
    @SerializedName("valid")
    private double valid;

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    /**
     * Returns the stored Date reference itself, so calling setTime on the result also changes this
     * bean.
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Stores the caller's Date reference as is, so later changes to that object show up here. Null
     * is accepted.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getEduPeriod() {
        return eduPeriod;
    }

    public void setEduPeriod(String eduPeriod) {
        this.eduPeriod = eduPeriod;
    }

    public double getEnrollStudentCount() {
        return enrollStudentCount;
    }

    public void setEnrollStudentCount(double enrollStudentCount) {
        this.enrollStudentCount = enrollStudentCount;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public double getHighQuality() {
        return highQuality;
    }

    public void setHighQuality(double highQuality) {
        this.highQuality = highQuality;
    }

    /**
     * The accessor name is the field name with an is prefix added. Gson does not use accessors, so
     * renaming this method has no effect on JSON mapping.
     */
    public boolean isIsDel() {
        return isDel;
    }

    public void setIsDel(boolean isDel) {
        this.isDel = isDel;
    }

    public double getJoinStudentCount() {
        return joinStudentCount;
    }

    public void setJoinStudentCount(double joinStudentCount) {
        this.joinStudentCount = joinStudentCount;
    }

    public String getJoinStudentIds() {
        return joinStudentIds;
    }

    public void setJoinStudentIds(String joinStudentIds) {
        this.joinStudentIds = joinStudentIds;
    }

    public String getKnowledges() {
        return knowledges;
    }

    public void setKnowledges(String knowledges) {
        this.knowledges = knowledges;
    }

    public String getLessonState() {
        return lessonState;
    }

    public void setLessonState(String lessonState) {
        this.lessonState = lessonState;
    }

    public String getLessonVideoUrl() {
        return lessonVideoUrl;
    }

    public void setLessonVideoUrl(String lessonVideoUrl) {
        this.lessonVideoUrl = lessonVideoUrl;
    }

    public String getLiveLessonId() {
        return liveLessonId;
    }

    public void setLiveLessonId(String liveLessonId) {
        this.liveLessonId = liveLessonId;
    }

    public double getLiveLimit() {
        return liveLimit;
    }

    public void setLiveLimit(double liveLimit) {
        this.liveLimit = liveLimit;
    }

    public double getLiveType() {
        return liveType;
    }

    public void setLiveType(double liveType) {
        this.liveType = liveType;
    }

    public double getPerformancePoints() {
        return performancePoints;
    }

    public void setPerformancePoints(double performancePoints) {
        this.performancePoints = performancePoints;
    }

    public double getPlaybackStatus() {
        return playbackStatus;
    }

    public void setPlaybackStatus(double playbackStatus) {
        this.playbackStatus = playbackStatus;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public String getRelatedLessonId() {
        return relatedLessonId;
    }

    public void setRelatedLessonId(String relatedLessonId) {
        this.relatedLessonId = relatedLessonId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public double getScoreByStudent() {
        return scoreByStudent;
    }

    public void setScoreByStudent(double scoreByStudent) {
        this.scoreByStudent = scoreByStudent;
    }

    public double getSerialLessonId() {
        return serialLessonId;
    }

    public void setSerialLessonId(double serialLessonId) {
        this.serialLessonId = serialLessonId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherRealName() {
        return teacherRealName;
    }

    public void setTeacherRealName(String teacherRealName) {
        this.teacherRealName = teacherRealName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public double getUserTenant() {
        return userTenant;
    }

    public void setUserTenant(double userTenant) {
        this.userTenant = userTenant;
    }

    /**
     * Returns 0.0 both when the JSON had no valid key or sent null and when it sent an explicit
     * zero; the two cases cannot be told apart.
     */
    public double getValid() {
        return valid;
    }

    public void setValid(double valid) {
        this.valid = valid;
    }
}
