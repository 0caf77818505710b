/*
 * Holds configuration values as plain fields: three Strings, several int settings and three String
 * lists. Getters and setters pass values through unchanged. No field is derived from another, and
 * nothing checks ranges or consistency between fields.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class ConfigResult implements Serializable {
    private String stu_non_service_message;
    private String stu_all_down_message;
    private String stu_questionnaire;
    /**
     * The int settings default to 0 when never set, so a reader cannot tell an absent value from
     * an explicit 0.
     */
    private int alldown;
    private int service;
    /**
     * refresh_interval and hot_refresh_interval carry no unit or lower bound here; a 0 or negative
     * value is stored as given.
     */
    private int refresh_interval;
    private int hot_refresh_interval;
    /**
     * allow_area_code and deny_area_code are separate lists with no check that they are disjoint;
     * a code may appear in both, and either may be null.
     */
    private List<String> allow_area_code;
    private List<String> deny_area_code;
    private int deny_high_school;
    private int deny_same_school;
    private int stu_login_access;
    private List<String> valid_grade;

    public String getStu_non_service_message() {
        return stu_non_service_message;
    }

    public void setStu_non_service_message(String stu_non_service_message) {
        this.stu_non_service_message = stu_non_service_message;
    }

    public String getStu_all_down_message() {
        return stu_all_down_message;
    }

    public void setStu_all_down_message(String stu_all_down_message) {
        this.stu_all_down_message = stu_all_down_message;
    }

    public String getStu_questionnaire() {
        return stu_questionnaire;
    }

    public void setStu_questionnaire(String stu_questionnaire) {
        this.stu_questionnaire = stu_questionnaire;
    }

    public int getAlldown() {
        return alldown;
    }

    public void setAlldown(int alldown) {
        this.alldown = alldown;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getRefresh_interval() {
        return refresh_interval;
    }

    public void setRefresh_interval(int refresh_interval) {
        this.refresh_interval = refresh_interval;
    }

    public int getHot_refresh_interval() {
        return hot_refresh_interval;
    }

    public void setHot_refresh_interval(int hot_refresh_interval) {
        this.hot_refresh_interval = hot_refresh_interval;
    }

    public List<String> getAllow_area_code() {
        return allow_area_code;
    }

    public void setAllow_area_code(List<String> allow_area_code) {
        this.allow_area_code = allow_area_code;
    }

    public List<String> getDeny_area_code() {
        return deny_area_code;
    }

    public void setDeny_area_code(List<String> deny_area_code) {
        this.deny_area_code = deny_area_code;
    }

    public int getDeny_high_school() {
        return deny_high_school;
    }

    public void setDeny_high_school(int deny_high_school) {
        this.deny_high_school = deny_high_school;
    }

    public int getDeny_same_school() {
        return deny_same_school;
    }

    public void setDeny_same_school(int deny_same_school) {
        this.deny_same_school = deny_same_school;
    }

    public int getStu_login_access() {
        return stu_login_access;
    }

    public void setStu_login_access(int stu_login_access) {
        this.stu_login_access = stu_login_access;
    }

    /**
     * Returns the stored list itself, so changes a caller makes through it are visible to every
     * holder of this ConfigResult.
     */
    public List<String> getValid_grade() {
        return valid_grade;
    }

    public void setValid_grade(List<String> valid_grade) {
        this.valid_grade = valid_grade;
    }
}
