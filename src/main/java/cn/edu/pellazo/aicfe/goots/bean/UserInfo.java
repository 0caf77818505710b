/*
 * Serializable account record holding identifiers, login and display names, role and role list,
 * avatar URL, time stamps, push and token strings, two int status fields and nested StudentInfo
 * details. Getters return the stored values as they are, null included. The one exception is
 * getReal_name, which decodes the stored name through NameUtils on every call.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import cn.edu.pellazo.aicfe.goots.utils.NameUtils;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
    /**
     * The numeric id and the string user_id are separate fields with separate setters; nothing
     * here derives one from the other.
     */
    private int id;
    private String user_id;
    private String login_name;//用户名字母登录名
    private String role;//用户角色
    private List<String> roles;//用户角色
    private String real_name;//编码后的用户名
    private String sex;
    private String ico_url;
    private String nick_name;
    /**
     * Creation, update and last-login times are kept as strings and never parsed in this class.
     */
    private String createtime;
    private String updatetime;
    private String lastlogin;
    private String jpushid;//用户推送id
    private String yx_token;
    private StudentInfo student_info;//学生信息对象
    /**
     * Both int fields read 0 until their setters run.
     */
    private int conference_status;
    private int push;

    public int getConference_status() {
        return conference_status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getIco_url() {
        // Unlike PersonInfo.getIco_url, this returns null when no URL was set.
        return ico_url;
    }

    public int getId() {
        return id;
    }

    public String getJpushid() {
        return jpushid;
    }

    public String getLastlogin() {
        return lastlogin;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getPush() {
        return push;
    }

    public String getReal_name() {
        // No null check comes before the call, unlike PersonInfo.getReal_name. An unset name is
        // therefore passed to decodeName as null, and the outcome depends on that method.
        return NameUtils.decodeName(real_name);
    }

    public String getRole() {
        return role;
    }

    public List<String> getRoles() {
        return roles;
    }

    public String getSex() {
        return sex;
    }

    public StudentInfo getStudent_info() {
        return student_info;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getYx_token() {
        return yx_token;
    }

    public void setConference_status(int conference_status) {
        this.conference_status = conference_status;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setIco_url(String ico_url) {
        this.ico_url = ico_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJpushid(String jpushid) {
        this.jpushid = jpushid;
    }

    public void setLastlogin(String lastlogin) {
        this.lastlogin = lastlogin;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setPush(int push) {
        this.push = push;
    }

    /**
     * Takes the encoded form; the decoded name is only produced on read.
     */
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

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setYx_token(String yx_token) {
        this.yx_token = yx_token;
    }
}
