/*
 * Describes a lesson record through string fields (state, teacher, titles, start time, synopsis,
 * course), lists of grades, knowledges, preview files and recommended resources, and int counts
 * and types. It also defines shared constants: the applyed marker string, an apply maximum of 6
 * and three live_type values. The getters and setters only store and return fields. Comparing
 * apply_state with APPLYED, holding enroll_student_count to APPLY_MAX or validating live_type is
 * left to the code that uses the bean.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import cn.edu.pellazo.aicfe.goots.bean.PreviewFileEntity;
import java.io.Serializable;
import java.util.List;

public class GootsNotStartLessonBean implements Serializable {
    private String lesson_state;
    private String teacher_id;
    private String live_lesson_id;
    private String apply_state;
    private String title;
    private String chapter_name;
    private String cover_img;
    /**
     * start_time is a String, so any date arithmetic has to parse it first. duration, further
     * down, is a plain int.
     */
    private String start_time;
    private String synopsis;
    /**
     * recommend starts false and recommend_reason starts null. The two are set independently, and
     * neither setter touches the other.
     */
    private boolean recommend;
    private String recommend_reason;
    private String course;
    private String serialLessonId;
    /**
     * The lists are stored by reference and start null. A getter returns null rather than an empty
     * list when nothing was set.
     */
    private List<String> grade;
    private List<String> knowledges;
    private List<PreviewFileEntity> preview_files;
    private List<GootsResourcesBean> recomend_resources;
    private int duration;
    /**
     * enroll_student_count is a plain int with no bound applied here. Setting it to 7 is accepted
     * even though APPLY_MAX below is 6.
     */
    private int enroll_student_count;
    private int live_type;
    private int course_type;
    /**
     * Compare apply_state against this with equals, not ==. A String read from elsewhere can be a
     * different instance holding the same text.
     */
    public static final String APPLYED = "applyed";
    /**
     * This is a compile-time constant, so other classes that read it have the value 6 copied in
     * when they are compiled. Changing it requires recompiling those classes too.
     */
    public static final int APPLY_MAX = 6;
    /**
     * These live_type values are 1, 2 and 3. An unset live_type reads as 0, which matches none of
     * them.
     */
    public static final int LIVE_TYPE_COURSE_INTERACTIVE = 1;
    public static final int LIVE_TYPE_COURSE_LECTURE = 2;
    public static final int LIVE_TYPE_COURSE_RECORDED = 3;

    public String getLesson_state() {
        return lesson_state;
    }

    public void setLesson_state(String lesson_state) {
        this.lesson_state = lesson_state;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getLive_lesson_id() {
        return live_lesson_id;
    }

    public void setLive_lesson_id(String live_lesson_id) {
        this.live_lesson_id = live_lesson_id;
    }

    public String getApply_state() {
        return apply_state;
    }

    public void setApply_state(String apply_state) {
        this.apply_state = apply_state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getSerialLessonId() {
        return serialLessonId;
    }

    public void setSerialLessonId(String serialLessonId) {
        this.serialLessonId = serialLessonId;
    }

    public List<String> getGrade() {
        return grade;
    }

    public void setGrade(List<String> grade) {
        this.grade = grade;
    }

    public List<String> getKnowledges() {
        return knowledges;
    }

    public void setKnowledges(List<String> knowledges) {
        this.knowledges = knowledges;
    }

    public List<PreviewFileEntity> getPreview_files() {
        return preview_files;
    }

    public void setPreview_files(List<PreviewFileEntity> preview_files) {
        this.preview_files = preview_files;
    }

    public List<GootsResourcesBean> getRecomend_resources() {
        return recomend_resources;
    }

    public void setRecomend_resources(List<GootsResourcesBean> recomend_resources) {
        this.recomend_resources = recomend_resources;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getEnroll_student_count() {
        return enroll_student_count;
    }

    public void setEnroll_student_count(int enroll_student_count) {
        this.enroll_student_count = enroll_student_count;
    }

    public int getLive_type() {
        return live_type;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }

    public int getCourse_type() {
        return course_type;
    }

    public void setCourse_type(int course_type) {
        this.course_type = course_type;
    }
}
