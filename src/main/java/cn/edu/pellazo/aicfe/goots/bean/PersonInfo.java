/*
 * Holds a person's profile: names, contact details, avatar URL, role and role list, binding flags,
 * and nested student and teacher details, each read and written through a getter and setter pair.
 * Several string getters (ico_url, login_name, nick_name, role, sex, real_name) return "" in place
 * of null. Email, mobile, id, roles and the nested objects come back exactly as stored.
 * getReal_name also runs the stored value through NameUtils.decodeName, so what it returns need
 * not match what setReal_name was given.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import cn.edu.pellazo.aicfe.goots.utils.NameUtils;

import java.util.List;

public class PersonInfo {
    private String real_name;
    private String sex;
    private String mobile;
    private String ico_url;
    private String id;
    private String email;
    private String nick_name;
    /**
     * Binding state appears twice, as booleans here and as ints below. Each has its own setter,
     * and nothing keeps the two pairs in step.
     */
    private boolean bind_mobile;
    private boolean bind_email;
    private String role;
    private String login_name;
    private List<String> roles;
    private StudentInfo student_info;
    private int isbind_mobile;
    private int isbind_email;
    /**
     * Teacher details reuse the StudentInfo type, so they carry the same school and class fields
     * as student_info.
     */
    private StudentInfo teacher_info;

    public String getEmail() {
        return email;
    }

    public String getIco_url() {
        return ico_url == null ? "" : ico_url;
    }

    public String getId() {
        return id;
    }

    public int getIsbind_email() {
        return isbind_email;
    }

    public int getIsbind_mobile() {
        return isbind_mobile;
    }

    public String getLogin_name() {
        return login_name == null ? "" : login_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNick_name() {
        return nick_name == null ? "" : nick_name;
    }

    public String getReal_name() {
        // Null is turned into "" before the call, so decodeName is never handed null from here.
        // The decoded result is computed on every call, not cached.
        return NameUtils.decodeName(real_name == null ? "" : real_name);
    }

    public String getRole() {
        return role == null ? "" : role;
    }

    public List<String> getRoles() {
        return roles;
    }

    public String getSex() {
        return sex == null ? "" : sex;
    }

    public StudentInfo getStudent_info() {
        return student_info;
    }

    public StudentInfo getTeacher_info() {
        return teacher_info;
    }

    public boolean isBind_email() {
        return bind_email;
    }

    public boolean isBind_mobile() {
        return bind_mobile;
    }

    public void setBind_email(boolean bind_email) {
        this.bind_email = bind_email;
    }

    public void setBind_mobile(boolean bind_mobile) {
        this.bind_mobile = bind_mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIco_url(String ico_url) {
        this.ico_url = ico_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsbind_email(int isbind_email) {
        this.isbind_email = isbind_email;
    }

    public void setIsbind_mobile(int isbind_mobile) {
        this.isbind_mobile = isbind_mobile;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStudent_info(StudentInfo student_info) {
        this.student_info = student_info;
    }

    /**
     * Writes teacher_info even though the parameter is named student_info; the student_info field
     * is left untouched.
     */
    public void setTeacher_info(StudentInfo student_info) {
        this.teacher_info = student_info;
    }
}
