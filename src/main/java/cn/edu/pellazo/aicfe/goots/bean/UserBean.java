/*
 * Data holder for a user record: flat fields for account, profile, teaching and online-time data,
 * plus two nested types, one for weekly lists of start and end ranges and one for a student's
 * area, school and class. The fields carry no @SerializedName, so any mapping by field name uses
 * the snake_case names exactly as declared. Every accessor reads or writes its field directly
 * except getReal_name, which passes the stored value through NameUtils.decodeName on each read.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import cn.edu.pellazo.aicfe.goots.utils.NameUtils;

import java.io.Serializable;
import java.util.List;

public class UserBean implements Serializable {
    private String area;
    /**
     * A double, so fractional scores are kept; 0.0 when never set.
     */
    private double avg_score;
    /**
     * Status flags such as this one and guide_status are plain ints that default to 0; no allowed
     * values are defined or checked here.
     */
    private int conference_status;
    private String course;
    private String createtime;
    private int guide_status;
    /**
     * Numeric id, held apart from the string user_id and login_name; nothing here ties these
     * fields together.
     */
    private int id;
    /**
     * Time-like values such as this one, createtime and last_login are stored as plain strings
     * with no parsing, so their format is whatever was set.
     */
    private String keep_alive_time;
    /**
     * List fields such as this one, online_range and teach_grade are held by reference: the getter
     * returns the stored list itself and the setter keeps the caller's list, so edits through
     * either side show in this object; they are null until set.
     */
    private List<String> knowledges;
    private String last_login;
    private String login_name;
    private String nick_name;
    private List<OnlineRangeBean> online_range;
    /**
     * A long, unlike the int counters beside it; it defaults to 0.
     */
    private long online_totaltime;
    private String professional_title;
    private String real_name;
    private String role;
    private String school_id;
    private String school_name;
    private String sex;
    /**
     * Nested object for student-side details; null until set, so callers must check it before
     * reading its fields.
     */
    private StudentInfoBean student_info;
    private List<String> teach_grade;
    private int teach_years;
    private String user_id;
    private String yx_token;

    public String getArea() {
        return area;
    }

    public double getAvg_score() {
        return avg_score;
    }

    public int getConference_status() {
        return conference_status;
    }

    public String getCourse() {
        return course;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getGuide_status() {
        return guide_status;
    }

    public int getId() {
        return id;
    }

    public String getKeep_alive_time() {
        return keep_alive_time;
    }

    public List<String> getKnowledges() {
        return knowledges;
    }

    public String getLast_login() {
        return last_login;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public List<OnlineRangeBean> getOnline_range() {
        return online_range;
    }

    public long getOnline_totaltime() {
        return online_totaltime;
    }

    public String getProfessional_title() {
        return professional_title;
    }

    /**
     * Returns NameUtils.decodeName of the stored value rather than the raw field, so copying a
     * user with setReal_name(getReal_name()) stores an already decoded value that is decoded again
     * on the next read.
     */
    public String getReal_name() {
        return NameUtils.decodeName(real_name);
    }

    public String getRole() {
        return role;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getSex() {
        return sex;
    }

    public StudentInfoBean getStudent_info() {
        return student_info;
    }

    public List<String> getTeach_grade() {
        return teach_grade;
    }

    public int getTeach_years() {
        return teach_years;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getYx_token() {
        return yx_token;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAvg_score(double avg_score) {
        this.avg_score = avg_score;
    }

    public void setConference_status(int conference_status) {
        this.conference_status = conference_status;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setGuide_status(int guide_status) {
        this.guide_status = guide_status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKeep_alive_time(String keep_alive_time) {
        this.keep_alive_time = keep_alive_time;
    }

    public void setKnowledges(List<String> knowledges) {
        this.knowledges = knowledges;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setOnline_range(List<OnlineRangeBean> online_range) {
        this.online_range = online_range;
    }

    public void setOnline_totaltime(long online_totaltime) {
        this.online_totaltime = online_totaltime;
    }

    public void setProfessional_title(String professional_title) {
        this.professional_title = professional_title;
    }

    /**
     * Stores the value unchanged; decoding happens only in getReal_name.
     */
    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStudent_info(StudentInfoBean student_info) {
        this.student_info = student_info;
    }

    public void setTeach_grade(List<String> teach_grade) {
        this.teach_grade = teach_grade;
    }

    public void setTeach_years(int teach_years) {
        this.teach_years = teach_years;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setYx_token(String yx_token) {
        this.yx_token = yx_token;
    }

    /**
     * Groups a list of time ranges under one int week value; no ordering or overlap rule is
     * enforced on the ranges.
     */
    public static class OnlineRangeBean implements Serializable {
        private List<RangesBean> ranges;
        private int week;

        public List<RangesBean> getRanges() {
            return ranges;
        }

        public int getWeek() {
            return week;
        }

        public void setRanges(List<RangesBean> ranges) {
            this.ranges = ranges;
        }

        public void setWeek(int week) {
            this.week = week;
        }

        /**
         * One range, with start and end as strings; nothing checks that start comes before end or
         * that either one is set.
         */
        public static class RangesBean implements Serializable {
            private String end;
            private String start;

            public String getEnd() {
                return end;
            }

            public String getStart() {
                return start;
            }

            public void setEnd(String end) {
                this.end = end;
            }

            public void setStart(String start) {
                this.start = start;
            }
        }
    }

    /**
     * Student details held as code and name pairs for area and school district, plus ids and names
     * for school and class; school_id and school_name here are separate from the fields of the
     * same names on UserBean.
     */
    public static class StudentInfoBean implements Serializable {
        private String area_code;
        private String area_name;
        private String class_id;
        private String class_name;
        private String school_district_code;
        private String school_district_name;
        private String school_id;
        private String school_name;

        public String getArea_code() {
            return area_code;
        }

        public String getArea_name() {
            return area_name;
        }

        public String getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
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

        public void setArea_code(String area_code) {
            this.area_code = area_code;
        }

        public void setArea_name(String area_name) {
            this.area_name = area_name;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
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
    }
}
