/*
 * Carries one teacher record as plain fields, with identity defined by id alone. equals and
 * hashCode look only at id, so two records with the same id count as the same even when every
 * other field differs. The rest of the class is pass-through getters and setters with no
 * validation, so lists are shared by reference and numbers default to 0 when never set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class GuideTeacherInfo implements Serializable {
    private String real_name;
    private String school_name;
    private String school_id;
    /**
     * id is the only field that equality and hashing use; it is a String separate from user_id and
     * school_id, which play no part in equals.
     */
    private String id;
    private String user_id;
    private String course;
    private String area;
    private String sex;
    private String professional_title;
    private String ico_url;
    private String teacher_name;
    private int guide_status;
    private int guide_times;
    private int teach_years;
    /**
     * guide_student_evaluate is a float with no range check and defaults to 0.0 when never set.
     */
    private float guide_student_evaluate;
    private int microCourseCount;
    private List<String> honorary_titles;
    private List<String> knowledges;
    private List<String> teach_grade;
    private List<AppointmentBean> subscribeRangeList;

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getId() {
        return id;
    }

    /**
     * Changing id on an instance already held in a HashSet, or used as a HashMap key, changes its
     * hash, so the collection can no longer find or remove it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getProfessional_title() {
        return professional_title;
    }

    public void setProfessional_title(String professional_title) {
        this.professional_title = professional_title;
    }

    public String getIco_url() {
        return ico_url;
    }

    public void setIco_url(String ico_url) {
        this.ico_url = ico_url;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public int getGuide_status() {
        return guide_status;
    }

    public void setGuide_status(int guide_status) {
        this.guide_status = guide_status;
    }

    public int getGuide_times() {
        return guide_times;
    }

    public void setGuide_times(int guide_times) {
        this.guide_times = guide_times;
    }

    public int getTeach_years() {
        return teach_years;
    }

    public void setTeach_years(int teach_years) {
        this.teach_years = teach_years;
    }

    public float getGuide_student_evaluate() {
        return guide_student_evaluate;
    }

    public void setGuide_student_evaluate(float guide_student_evaluate) {
        this.guide_student_evaluate = guide_student_evaluate;
    }

    public int getMicroCourseCount() {
        return microCourseCount;
    }

    public void setMicroCourseCount(int microCourseCount) {
        this.microCourseCount = microCourseCount;
    }

    public List<String> getHonorary_titles() {
        return honorary_titles;
    }

    public void setHonorary_titles(List<String> honorary_titles) {
        this.honorary_titles = honorary_titles;
    }

    public List<String> getKnowledges() {
        return knowledges;
    }

    public void setKnowledges(List<String> knowledges) {
        this.knowledges = knowledges;
    }

    public List<String> getTeach_grade() {
        return teach_grade;
    }

    public void setTeach_grade(List<String> teach_grade) {
        this.teach_grade = teach_grade;
    }

    public List<AppointmentBean> getSubscribeRangeList() {
        return subscribeRangeList;
    }

    public void setSubscribeRangeList(List<AppointmentBean> subscribeRangeList) {
        this.subscribeRangeList = subscribeRangeList;
    }

    /**
     * Uses instanceof, so null gives false and a subclass instance can equal a GuideTeacherInfo
     * with the same id. Objects.equals treats two null ids as equal, so all records without an id
     * compare equal to each other; for example, adding three id-less records to a HashSet leaves
     * one.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof GuideTeacherInfo && java.util.Objects.equals(id, ((GuideTeacherInfo) other).id);
    }

    /**
     * Consistent with equals: Objects.hashCode returns 0 for a null id and id.hashCode()
     * otherwise, so equal records always share a hash.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(id);
    }
}
