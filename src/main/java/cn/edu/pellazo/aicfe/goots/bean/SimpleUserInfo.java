/*
 * Gathers a user's profile in one mutable object. It holds identity (id, name, headImg, sex),
 * schooling (school, school_id, grade, grade_id), area (area_code, area_name) and platform,
 * drawing and messaging fields. Each getter and setter touches only its own field, so keeping
 * paired values such as school and school_id consistent is up to the code that sets them.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class SimpleUserInfo implements Serializable {
    private String id;
    /**
     * grade_id and the grade field at the end are kept separately. Setting one leaves the other as
     * it was.
     */
    private String grade_id;
    private String headImg;
    private String name;
    private String school;
    private String school_id;
    private String area_code;
    private String area_name;
    private String sex;
    private String platform;
    private String drawing_id;
    private String im_type;
    /**
     * type is the only int here and starts at 0. Every other field, ids included, is a String and
     * starts null.
     */
    private int type;
    private String grade;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDrawing_id() {
        return drawing_id;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public String getIm_type() {
        return im_type;
    }

    public void setIm_type(String im_type) {
        this.im_type = im_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
