/*
 * Holds a student's placement (area, school district, school, class, grade, stage, entry year,
 * status and available courses) through plain getters and setters that store and return values
 * unchanged. The static getEduPeriod works on its own, turning a grade label into a period code
 * without touching any instance.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

public class StudentInfo {
    private String area_code;
    private String area_name;
    /**
     * The setter keeps the caller's list reference and the getter hands the same reference back,
     * so changes made through either are shared.
     */
    private List<String> available_courses;
    private String class_id;
    private String class_name;
    /**
     * Plain int, so it reads 0 when never set.
     */
    private int entry_year;
    private String grade;
    private String school_district_code;
    private String school_district_name;
    private String school_id;
    private String school_name;
    private String stage;
    private String student_status;

    /**
     * Maps a grade label to one of three codes. First to sixth grade and K1 to K6 give "P1"; 初一 to
     * 初三, seventh to ninth grade and K7 to K9 give "P2"; 高一 to 高三, tenth to twelfth grade and K10
     * to K12 give "P3". Matching is exact and case-sensitive, so "k1" or "K1 " falls to the
     * default. A null argument throws NullPointerException because switching on a String
     * dereferences it.
     */
    public static String getEduPeriod(String argument) {
        // Stays "" for any label the switch does not list.
        String switchResult = "";
        switch (argument) {
            case "一年级":
                // With no break here, control falls into the next group, which assigns "P1" again
                // and breaks, so "一年级" still yields "P1".
                switchResult = "P1";
            case "二年级":
            case "三年级":
            case "四年级":
            case "五年级":
            case "六年级":
            case "K1":
            case "K2":
            case "K3":
            case "K4":
            case "K5":
            case "K6":
                switchResult = "P1";
                break;
            case "初一":
            case "初二":
            case "初三":
            case "七年级":
            case "八年级":
            case "九年级":
            case "K7":
            case "K8":
            case "K9":
                switchResult = "P2";
                break;
            case "高一":
            case "高二":
            case "高三":
            case "十年级":
            case "十一年级":
            case "十二年级":
            case "K10":
            case "K11":
            case "K12":
                switchResult = "P3";
                break;
            default:
                break;
        }
        return switchResult;
    }

    public String getArea_code() {
        return area_code;
    }

    public String getArea_name() {
        return area_name;
    }

    public List<String> getAvailable_courses() {
        return available_courses;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public int getEntry_year() {
        return entry_year;
    }

    public String getGrade() {
        return grade;
    }


    public String getSchool_district_code() {
        return school_district_code;
    }

    public String getSchool_district_name() {
        return school_district_name;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getStage() {
        return stage;
    }

    public String getStudent_status() {
        return student_status;
    }



    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public void setAvailable_courses(List<String> available_courses) {
        this.available_courses = available_courses;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setEntry_year(int entry_year) {
        this.entry_year = entry_year;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }



    public void setSchool_district_code(String school_district_code) {
        this.school_district_code = school_district_code;
    }

    public void setSchool_district_name(String school_district_name) {
        this.school_district_name = school_district_name;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setStudent_status(String student_status) {
        this.student_status = student_status;
    }
}
