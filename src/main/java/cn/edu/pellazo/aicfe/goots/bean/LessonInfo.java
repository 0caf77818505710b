/*
 * Holds the details of one lesson as read from JSON, covering ids, names, timing, media addresses,
 * teacher, watch progress and flags. Most fields carry no @SerializedName, so under Gson's default
 * naming their snake_case names must match the JSON keys exactly; only serialLessonId is renamed.
 * lessonInfo nests another instance of the same class. Getters and setters only read and write
 * fields, and toString prints a fixed subset of them.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LessonInfo implements Serializable {

    private CacheTask task;
    private int length;
    private int type;
    private String drawing_id;//个人课件画板id
    private String meeting_id;//个人课件互动教室id
    private String savePath;//课件在文件中的位置
    private String palettePath;//白板地址
    /**
     * start_time, end_time and createtime stay as strings, so any date parsing is left to callers.
     * Comparing them as text orders them correctly only when every value uses the same fixed-width
     * format.
     */
    private String start_time;//直播开始时间
    private String end_time;//直播结束时间
    private String lessonaudio_url;//课件音频地址
    private String cover_img;//封面图片
    private String lesson_id;//学习记录ID
    private String createtime;//创建时间
    private String grade;//年级
    /**
     * id is an int while lesson_id and serialLessonId are strings, so the three are separate keys,
     * and a missing id reads as 0.
     */
    private int id;//课件id
    /**
     * student_score is a double that defaults to 0.0 when the key is absent, the same value as a
     * real zero score.
     */
    private double student_score;//学生评分
    private String introduction;//介绍
    private String name;//课件名称
    private String schedule;//阶段（备课，学习，打包）
    private String subject;//科目
    private int status;//状态

    /**
     * lessonvideo_id is a list of ids, while lessonvedio_url and lessonvideocover_url hold single
     * strings. A missing key leaves the list null.
     */
    private List<String> lessonvideo_id;
    private String lessonvedio_url;
    private String lessonvideocover_url;
    private String board_file_url;//课件文件地址
    /**
     * course_type takes the values named by the constants below. A value of 2 equals
     * COURSE_TYPE_RECORDED, and an absent key reads as 0, which equals COURSE_TYPE_INTERACTION.
     */
    private int course_type;//课程类型，0 互动课件,1 讲授课件,2 录播课件

    /**
     * replay_file, teacherbrief and courseFiles are nested objects. Writing a LessonInfo with Java
     * serialization also writes them, and throws NotSerializableException if any non-null one has
     * a class that is not Serializable.
     */
    private List<ReplyVideoFileBean> replay_file;

    private GuideTeacherInfo teacherbrief;//教师信息
    /**
     * lessonInfo nests another LessonInfo. toString leaves it out, so printing does not descend
     * into it, but Java serialization writes the whole nested chain.
     */
    private LessonInfo lessonInfo;
    private boolean high_quality;//是否为精品课程
    /**
     * The field name keeps its is prefix, so Gson's default naming expects the JSON key
     * isRecommend, while the accessors are isRecommend() and setRecommend().
     */
    private boolean isRecommend;//是否为推荐课程
    private CourseFiles courseFiles;
    /**
     * grades is typed as ArrayList rather than List, so setGrades accepts only an ArrayList. It is
     * not kept in step with the single grade string.
     */
    private ArrayList<String> grades;//多选年级



    /**
     * watched_percent and watched_second are stored separately and neither setter derives the
     * other, so a caller that updates one must update both to keep them consistent.
     */
    private int watched_percent;//观看进度（单位%）
    private int watched_second;//观看进度 （单位秒s）


    /**
     * Only this field is renamed: the JSON key serial_lesson_id fills serialLessonId.
     */
    @SerializedName("serial_lesson_id")
    private String serialLessonId;//学习记录列表 课件id

    /**
     * These constants are static, so neither Gson nor Java serialization writes them with an
     * instance.
     */
    public static final int COURSE_TYPE_INTERACTION = 0;//互动课件
    public static final int COURSE_TYPE_TEACH = 1;//讲授课件
    public static final int COURSE_TYPE_RECORDED = 2;//录播课件

    public int getWatched_percent() {
        return watched_percent;
    }

    public int getWatched_second() {
        return watched_second;
    }

    public String getSerialLessonId()
    {
        return serialLessonId;
    }

    public void setSerialLessonId(String serialLessonId)
    {
        this.serialLessonId = serialLessonId;
    }

    public void setWatched_percent(int watched_percent) {
        this.watched_percent = watched_percent;
    }

    public void setWatched_second(int watched_second) {
        this.watched_second = watched_second;
    }

    public int getCourse_type() {
        return course_type;
    }

    public void setCourse_type(int course_type) {
        this.course_type = course_type;
    }

    public String getBoard_file_url() {
        return board_file_url;
    }

    public void setBoard_file_url(String board_file_url) {
        this.board_file_url = board_file_url;
    }

    public CourseFiles getCourseFiles() {
        return courseFiles;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setHigh_quality(boolean high_quality) {
        this.high_quality = high_quality;
    }

    public boolean isHigh_quality() {
        return high_quality;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public CacheTask getTask() {
        return task;
    }

    public void setTask(CacheTask task) {
        this.task = task;
    }

    public String getMeeting_id() {
        return meeting_id;
    }

    public void setMeeting_id(String meeting_id) {
        this.meeting_id = meeting_id;
    }

    public String getPalettePath() {
        return palettePath;
    }

    public void setPalettePath(String palettePath) {
        this.palettePath = palettePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setTeacherbrief(GuideTeacherInfo teacherbrief) {
        this.teacherbrief = teacherbrief;
    }

    public List<String> getLessonvideo_id() {
        return lessonvideo_id;
    }

    public void setLessonvideo_id(List<String> lessonvideo_id) {
        this.lessonvideo_id = lessonvideo_id;
    }

    public String getLessonvedio_url() {
        return lessonvedio_url;
    }

    public void setLessonvedio_url(String lessonvedio_url) {
        this.lessonvedio_url = lessonvedio_url;
    }

    public String getLessonvideocover_url() {
        return lessonvideocover_url;
    }

    public void setLessonvideocover_url(String lessonvideocover_url) {
        this.lessonvideocover_url = lessonvideocover_url;
    }

    public LessonInfo getLessonInfo() {
        return lessonInfo;
    }

    public void setLessonInfo(LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public double getStudent_score() {
        return student_score;
    }

    public void setStudent_score(double student_score) {
        this.student_score = student_score;
    }

    public String getLesson_id() {
        return lesson_id;
    }

    public void setLesson_id(String lesson_id) {
        this.lesson_id = lesson_id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public List<ReplyVideoFileBean> getReplay_file() {
        return replay_file;
    }

    public void setReplay_file(List<ReplyVideoFileBean> replay_file) {
        this.replay_file = replay_file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDrawing_id() {
        return drawing_id;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public GuideTeacherInfo getTeacherbrief() {
        return teacherbrief;
    }

    public String getLessonaudio_url() {
        return lessonaudio_url;
    }

    public void setLessonaudio_url(String lessonaudio_url) {
        this.lessonaudio_url = lessonaudio_url;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setCourseFiles(CourseFiles courseFiles) {
        this.courseFiles = courseFiles;
    }

    public ArrayList<String> getGrades() {
        return grades;
    }

    public void setGrades(ArrayList<String> grades) {
        this.grades = grades;
    }

    /**
     * member_count is declared after the accessors, but where a field is declared has no effect on
     * how Gson maps it.
     */
    private int member_count;//上课学生数量

    public int getMember_count() {
        return member_count;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }

    /**
     * Builds the text by concatenation, so null strings print as 'null', and teacherbrief, task,
     * lessonvideo_id and grades print through their own toString. It omits student_score,
     * board_file_url, course_type, replay_file, lessonInfo, high_quality, isRecommend,
     * courseFiles, watched_percent, watched_second and serialLessonId, so a new field must be
     * added here by hand to appear.
     */
    @Override
    public String toString() {
        return "LessonInfo{" +
                "createtime='" + createtime + '\'' +
                ", grade='" + grade + '\'' +
                ", id=" + id +
                ", introduction='" + introduction + '\'' +
                ", name='" + name + '\'' +
                ", schedule='" + schedule + '\'' +
                ", subject='" + subject + '\'' +
                ", status=" + status +
                ", drawing_id='" + drawing_id + '\'' +
                ", meeting_id='" + meeting_id + '\'' +
                ", teacherbrief=" + teacherbrief +
                ", savePath='" + savePath + '\'' +
                ", palettePath='" + palettePath + '\'' +
                ", lessonvideo_id=" + lessonvideo_id +
                ", lessonvedio_url='" + lessonvedio_url + '\'' +
                ", lessonvideocover_url='" + lessonvideocover_url + '\'' +
                ", length=" + length +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", lessonaudio_url='" + lessonaudio_url + '\'' +
                ", cover_img='" + cover_img + '\'' +
                ", lesson_id='" + lesson_id + '\'' +
                ", task=" + task +
                ", type=" + type +
                ", grades=" + grades +
                ", member_count=" + member_count +
                '}';
    }
}
