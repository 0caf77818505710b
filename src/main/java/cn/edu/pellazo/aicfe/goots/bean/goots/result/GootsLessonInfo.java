/*
 * Holds one lesson record as a set of flat, snake_case properties, and converts it into the app's
 * LessonInfo model. The static convertToLessonInfo reads a chosen subset of the getters and copies
 * each string only when it is non-empty. When a teacher brief is present, it first fills an empty
 * id or real name on that brief from the lesson-level teacher_id and teacher_real_name. It then
 * hands the brief to convertToGuideTeacherInfo, which builds the nested GuideTeacherInfo the same
 * way. The remaining members are plain accessors with no checks.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Serializable lets Java serialization write an instance out, but that only succeeds
 * when every non-null field value, including the nested brief, list, LessonInfo and Object-typed
 * fields, is serializable at runtime.
 */
public class GootsLessonInfo implements Serializable {
    private int actual_duration;
    private String actual_end_time;
    private String actual_start_time;
    private String attention;
    private double avg_score;
    private boolean del;
    private String course;
    private String cover_img;
    private String create_time;
    private int duration;
    private String edu_period;
    private int effective_student_num;
    private int enroll_student_count;
    /**
     * convertToLessonInfo passes this same list reference on to the result, so later changes to it
     * show through both objects.
     */
    private List<String> grade;
    private int join_student_count;
    private String join_student_ids;
    private String knowledges;
    private String live_lesson_id;
    private int live_limit;
    /**
     * The three Object-typed fields keep whatever value is assigned to them; no code in this class
     * reads them.
     */
    private Object modify_point;
    private Object modify_point_reason;
    private int performance_duration;
    private double performance_points;
    private boolean recommend;
    private Object recommend_reason;
    private String remark;
    private String school_id;
    private double score_by_student;
    private String start_time;
    private String synopsis;
    private String teacher_id;
    private String teacher_real_name;
    /**
     * convertToLessonInfo can write into this brief, filling an empty id or real name from
     * teacher_id and teacher_real_name.
     */
    private GootsTeacherBrief teacherbrief;
    private String tenant_id;
    private String title;
    private String update_time;
    private int valid;
    private int live_type;
    private String lesson_state;
    /**
     * A long that is never set stays 0, and convertToLessonInfo then passes the string "0" on.
     */
    private long serialLessonId;
    /**
     * Neither conversion method reads or writes this field; it changes only through setLessonInfo.
     */
    private LessonInfo lessonInfo;

    /**
     * Builds a new GuideTeacherInfo from a brief, which must be non-null because its getters are
     * called straight away; convertToLessonInfo checks for null before calling this.
     */
    private static GuideTeacherInfo convertToGuideTeacherInfo(GootsTeacherBrief teacherbrief) {
        GuideTeacherInfo info = new GuideTeacherInfo();
        // TextUtils.isEmpty is true for both null and "", so each string is copied only when it
        // has content; a skipped property keeps whatever the new GuideTeacherInfo holds by
        // default.
        if (!TextUtils.isEmpty(teacherbrief.getId())) {
            info.setId(teacherbrief.getId());
        }
        if (!TextUtils.isEmpty(teacherbrief.getReal_name())) {
            info.setReal_name(teacherbrief.getReal_name());
        }
        if (!TextUtils.isEmpty(teacherbrief.getSchool_id())) {
            info.setSchool_id(teacherbrief.getSchool_id());
        }
        if (!TextUtils.isEmpty(teacherbrief.getSchool_name())) {
            info.setSchool_name(teacherbrief.getSchool_name());
        }
        if (!TextUtils.isEmpty(teacherbrief.getCourse())) {
            info.setCourse(teacherbrief.getCourse());
        }
        // Teaching years is copied without a check, unlike the string properties around it.
        info.setTeach_years(teacherbrief.getTeach_years());
        if (!TextUtils.isEmpty(teacherbrief.getProfessional_title())) {
            info.setProfessional_title(teacherbrief.getProfessional_title());
        }
        if (!TextUtils.isEmpty(teacherbrief.getSex())) {
            info.setSex(teacherbrief.getSex());
        }
        // The brief's area code is stored through the target's setArea.
        if (!TextUtils.isEmpty(teacherbrief.getArea_code())) {
            info.setArea(teacherbrief.getArea_code());
        }
        return info;
    }

    /**
     * Maps a lesson record onto a new LessonInfo. It throws NullPointerException for a null
     * argument, and it can modify the argument's teacher brief as a side effect.
     */
    public static LessonInfo convertToLessonInfo(GootsLessonInfo gootsLessonInfo) {
        LessonInfo retLessonInfo = new LessonInfo();
        if (!TextUtils.isEmpty(gootsLessonInfo.getLive_lesson_id())) {
            retLessonInfo.setLesson_id(gootsLessonInfo.getLive_lesson_id());
        }
        if (!TextUtils.isEmpty(gootsLessonInfo.getTitle())) {
            retLessonInfo.setName(gootsLessonInfo.getTitle());
        }
        if (!TextUtils.isEmpty(gootsLessonInfo.getCover_img())) {
            retLessonInfo.setCover_img(gootsLessonInfo.getCover_img());
        }
        // The cast requires the runtime list to be an ArrayList or a subclass of it; any other
        // List implementation makes it throw ClassCastException.
        if (gootsLessonInfo.getGrade() != null) {
            retLessonInfo.setGrades((ArrayList<String>) gootsLessonInfo.getGrade());
        }
        if (!TextUtils.isEmpty(gootsLessonInfo.getCourse())) {
            retLessonInfo.setSubject(gootsLessonInfo.getCourse());
        }
        // Primitive values such as live_type are copied unconditionally, so an unset value arrives
        // as 0.
        retLessonInfo.setCourse_type(gootsLessonInfo.getLive_type());
        // The nested teacher is built only when a brief exists; lesson-level teacher_id and
        // teacher_real_name are otherwise not carried over.
        if (gootsLessonInfo.getTeacherbrief() != null) {
            // Lesson-level values act only as fallbacks. For example, a brief id of "" with
            // teacher_id "t7" makes the brief id "t7", while a brief id of "t3" stays "t3"
            // whatever teacher_id holds.
            if (TextUtils.isEmpty(gootsLessonInfo.getTeacherbrief().getId())
                    && !TextUtils.isEmpty(gootsLessonInfo.getTeacher_id())) {
                gootsLessonInfo.getTeacherbrief().setId(gootsLessonInfo.getTeacher_id());
            }
            if (TextUtils.isEmpty(gootsLessonInfo.getTeacherbrief().getReal_name())
                    && !TextUtils.isEmpty(gootsLessonInfo.getTeacher_real_name())) {
                gootsLessonInfo.getTeacherbrief().setReal_name(gootsLessonInfo.getTeacher_real_name());
            }
            // The fallbacks are written into the brief before this call because
            // convertToGuideTeacherInfo reads only the brief.
            retLessonInfo.setTeacherbrief(convertToGuideTeacherInfo(gootsLessonInfo.getTeacherbrief()));
        }
        if (!TextUtils.isEmpty(gootsLessonInfo.getStart_time())) {
            retLessonInfo.setStart_time(gootsLessonInfo.getStart_time());
        }
        // The end time comes from actual_end_time, while the start time above comes from the
        // scheduled start_time, not actual_start_time.
        if (!TextUtils.isEmpty(gootsLessonInfo.getActual_end_time())) {
            retLessonInfo.setEnd_time(gootsLessonInfo.getActual_end_time());
        }
        // The member count is the enrolled count, not join_student_count or effective_student_num.
        retLessonInfo.setMember_count(gootsLessonInfo.getEnroll_student_count());
        retLessonInfo.setRecommend(gootsLessonInfo.isRecommend());
        retLessonInfo.setStudent_score(gootsLessonInfo.getScore_by_student());
        // Concatenating with an empty string renders the long in decimal, so 1024L becomes "1024".
        retLessonInfo.setSerialLessonId(gootsLessonInfo.getSerialLessonId() + "");
        return retLessonInfo;
    }

    public int getActual_duration() {
        return actual_duration;
    }

    public String getActual_end_time() {
        return actual_end_time;
    }

    public String getActual_start_time() {
        return actual_start_time;
    }

    public String getAttention() {
        return attention;
    }

    public double getAvg_score() {
        return avg_score;
    }


    public String getCourse() {
        return course;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getDuration() {
        return duration;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public int getEffective_student_num() {
        return effective_student_num;
    }

    public int getEnroll_student_count() {
        return enroll_student_count;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that modify it change this object.
     */
    public List<String> getGrade() {
        return grade;
    }

    public int getJoin_student_count() {
        return join_student_count;
    }

    public String getJoin_student_ids() {
        return join_student_ids;
    }

    public String getKnowledges() {
        return knowledges;
    }

    public String getLive_lesson_id() {
        return live_lesson_id;
    }

    public int getLive_limit() {
        return live_limit;
    }

    public Object getModify_point() {
        return modify_point;
    }

    public Object getModify_point_reason() {
        return modify_point_reason;
    }

    public int getPerformance_duration() {
        return performance_duration;
    }

    public double getPerformance_points() {
        return performance_points;
    }


    public Object getRecommend_reason() {
        return recommend_reason;
    }

    public String getRemark() {
        return remark;
    }

    public String getSchool_id() {
        return school_id;
    }

    public double getScore_by_student() {
        return score_by_student;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_real_name() {
        return teacher_real_name;
    }

    /**
     * May return null; convertToLessonInfo treats null as "no teacher" and skips the nested
     * conversion.
     */
    public GootsTeacherBrief getTeacherbrief() {
        return teacherbrief;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public int getValid() {
        return valid;
    }


    public boolean isDel() {
        return del;
    }


    public boolean isRecommend() {
        return recommend;
    }


    public void setActual_duration(int actual_duration) {
        this.actual_duration = actual_duration;
    }

    public void setActual_end_time(String actual_end_time) {
        this.actual_end_time = actual_end_time;
    }

    public void setActual_start_time(String actual_start_time) {
        this.actual_start_time = actual_start_time;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public void setAvg_score(double avg_score) {
        this.avg_score = avg_score;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }


    public void setDel(boolean del) {
        this.del = del;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public void setEffective_student_num(int effective_student_num) {
        this.effective_student_num = effective_student_num;
    }

    public void setEnroll_student_count(int enroll_student_count) {
        this.enroll_student_count = enroll_student_count;
    }

    /**
     * Stores the given reference as is. A list that is not an ArrayList is accepted here but makes
     * convertToLessonInfo throw when it casts.
     */
    public void setGrade(List<String> grade) {
        this.grade = grade;
    }

    public void setJoin_student_count(int join_student_count) {
        this.join_student_count = join_student_count;
    }

    public void setJoin_student_ids(String join_student_ids) {
        this.join_student_ids = join_student_ids;
    }

    public void setKnowledges(String knowledges) {
        this.knowledges = knowledges;
    }

    public void setLive_lesson_id(String live_lesson_id) {
        this.live_lesson_id = live_lesson_id;
    }

    public void setLive_limit(int live_limit) {
        this.live_limit = live_limit;
    }

    public void setModify_point(Object modify_point) {
        this.modify_point = modify_point;
    }

    public void setModify_point_reason(Object modify_point_reason) {
        this.modify_point_reason = modify_point_reason;
    }

    public void setPerformance_duration(int performance_duration) {
        this.performance_duration = performance_duration;
    }

    public void setPerformance_points(double performance_points) {
        this.performance_points = performance_points;
    }


    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public void setRecommend_reason(Object recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setScore_by_student(double score_by_student) {
        this.score_by_student = score_by_student;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setTeacher_real_name(String teacher_real_name) {
        this.teacher_real_name = teacher_real_name;
    }

    /**
     * A brief set here may later have its id and real name filled in by convertToLessonInfo.
     */
    public void setTeacherbrief(GootsTeacherBrief teacherbrief) {
        this.teacherbrief = teacherbrief;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public int getLive_type() {
        return live_type;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }

    public String getLesson_state() {
        return lesson_state;
    }

    public void setLesson_state(String lesson_state) {
        this.lesson_state = lesson_state;
    }

    /**
     * This field is independent of the result of convertToLessonInfo, which always builds a fresh
     * LessonInfo and does not store it here.
     */
    public LessonInfo getLessonInfo() {
        return lessonInfo;
    }

    public void setLessonInfo(LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
    }

    public long getSerialLessonId() {
        return serialLessonId;
    }

    /**
     * Unlike most setters here, this takes a long, which convertToLessonInfo passes on as a
     * decimal string.
     */
    public void setSerialLessonId(long serialLessonId) {
        this.serialLessonId = serialLessonId;
    }
}
