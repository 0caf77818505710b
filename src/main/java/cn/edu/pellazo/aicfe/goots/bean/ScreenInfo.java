/*
 * Holds six selection values, five as display strings and the title as a list of strings, and
 * turns them into two other forms: codes for each value, mostly looked up by name through
 * CodeDBManager, and one joined label from show(). Values come in through the setters, through
 * setInfo by a numeric position, or all at once by copying another instance, and getData reads
 * them back by the same positions. isEmpty and show treat null and empty strings alike through
 * TextUtils.isEmpty.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;

import java.io.Serializable;
import java.util.List;

public class ScreenInfo implements Serializable {
    //年级
    private String grade;
    //学科
    private String subject;
    //性别
    private String gender;
    //地区
    private String area;
    //称号
    private List<String> title;
    //荣誉
    private String honor;

    public String getArea() {
        return area;
    }

    /**
     * A null or empty area is returned as is, so callers get back null or "" rather than a lookup
     * result; any other value is resolved by CodeDBManager.getCodeByName. getCourseCode,
     * getGradeCode and getHonorCode follow the same pattern.
     */
    public String getAreaCode() {
        if (TextUtils.isEmpty(area)) {
            return area;
        }
        return CodeDBManager.getManager().getCodeByName(area);
    }

    public String getCourseCode() {
        if (TextUtils.isEmpty(subject)) {
            return subject;
        }
        return CodeDBManager.getManager().getCodeByName(subject);
    }

    /**
     * Positions 0, 1, 2, 3 and 5 map to grade, subject, gender, area and honor, the same mapping
     * setInfo(int, int, String) uses; any other position returns null.
     */
    public String getData(int position) {
        String result = null;
        switch (position) {
            case 0:
                result = grade;
                break;
            case 1:
                result = subject;
                break;
            case 2:
                result = gender;
                break;
            case 3:
                result = area;
                break;
            case 5:
                result = honor;
                break;
        }
        return result;
    }

    public String getGender() {
        return gender;
    }

    /**
     * No database lookup here: "男" maps to "M" and every other non-empty value, e.g. "女", maps to
     * "F"; null or empty is returned unchanged.
     */
    public String getGenderCode() {
        if (TextUtils.isEmpty(gender)) {
            return gender;
        }
        return "男".equals(gender) ? "M" : "F";
    }

    public String getGrade() {
        return grade;
    }

    public String getGradeCode() {
        if (TextUtils.isEmpty(grade)) {
            return grade;
        }
        return CodeDBManager.getManager().getCodeByName(grade);
    }

    public String getHonor() {
        return honor;
    }

    public String getHonorCode() {
        if (TextUtils.isEmpty(honor)) {
            return honor;
        }
        return CodeDBManager.getManager().getCodeByName(honor);
    }

    public String getSubject() {
        return subject;
    }

    public List<String> getTitle() {
        return title;
    }

    /**
     * Looks up each title's code in list order and joins them with commas, e.g. two titles give
     * "codeA,codeB"; a null or empty list returns null, whereas getTitleShow returns an empty
     * string.
     */
    public String getTitleCode() {
        if (title == null || title.isEmpty()) {
            return null;
        }
        StringBuilder code = new StringBuilder("");
        for (int i = 0; i < title.size(); i++) {
            code.append(CodeDBManager.getManager().getCodeByName(title.get(i)));
            if (i != title.size() - 1) {
                code.append(",");
            }
        }
        return code.toString();
    }

    /**
     * Joins titles with "、"; returning "" when there are no titles lets show() skip the title
     * part.
     */
    public String getTitleShow() {
        if (title == null || title.isEmpty()) {
            return "";
        }
        StringBuilder titleStr = new StringBuilder("");
        for (int i = 0; i < title.size(); i++) {
            titleStr.append(title.get(i));
            if (i != title.size() - 1) {
                titleStr.append("、");
            }
        }
        return titleStr.toString();
    }

    /**
     * True only when all five string fields are null or empty and the title list is null or has no
     * entries.
     */
    public boolean isEmpty() {
        if (!TextUtils.isEmpty(subject)) return false;
        if (!TextUtils.isEmpty(grade)) return false;
        if (!TextUtils.isEmpty(gender)) return false;
        if (!TextUtils.isEmpty(area)) return false;
        if (!TextUtils.isEmpty(honor)) return false;
        return title == null || title.isEmpty();
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    /**
     * Writes data to the field picked by position, using the same mapping as getData; other
     * positions change nothing.
     */
    public void setInfo(int position, int index, String data) {
        switch (position) {
            case 0:
                setGrade(data);
                break;
            case 1:
                setSubject(data);
                break;
            case 2:
                setGender(data);
                break;
            case 3:
                setArea(data);
                break;
            case 5:
                setHonor(data);
                break;
        }
    }

    /**
     * info must not be null; the title field ends up as the same list object as in info, so later
     * edits to its entries affect both instances.
     */
    public void setInfo(ScreenInfo info) {
        this.grade = info.getGrade();
        this.subject = info.getSubject();
        this.gender = info.getGender();
        this.area = info.getArea();
        this.title = info.getTitle();
        this.honor = info.getHonor();
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTitle(List<String> title) {
        this.title = title;
    }

    /**
     * Builds a label from the non-empty values in the order subject, grade, gender, area, titles,
     * honor, each followed by "、".
     */
    public String show() {
        StringBuilder stringBuilder = new StringBuilder("");
        if (!TextUtils.isEmpty(subject)) {
            stringBuilder.append(subject + "、");
        }
        if (!TextUtils.isEmpty(grade)) {
            stringBuilder.append(grade + "、");
        }
        if (!TextUtils.isEmpty(gender)) {
            stringBuilder.append(gender + "、");
        }
        if (!TextUtils.isEmpty(area)) {
            stringBuilder.append(area + "、");
        }
        if (!TextUtils.isEmpty(getTitleShow())) {
            stringBuilder.append(getTitleShow() + "、");
        }
        if (!TextUtils.isEmpty(honor)) {
            stringBuilder.append(honor + "、");
        }
        // The last "、" found is always the trailing one just appended, so cutting there drops it:
        // subject "数学" and gender "男" give "数学、男、" and then "数学、男".
        String result = stringBuilder.toString();
        if (!TextUtils.isEmpty(stringBuilder)) {
            result = stringBuilder.substring(0, stringBuilder.lastIndexOf("、"));
        }
        // With no values set, the label falls back to "筛选".
        if (TextUtils.isEmpty(result)) {
            result = "筛选";
        }
        return result;
    }

    @Override
    public String
    toString() {
        return "ScreenInfo{" +
                "grade='" + grade + '\'' +
                ", subject='" + subject + '\'' +
                ", gender='" + gender + '\'' +
                ", area='" + area + '\'' +
                ", title='" + title + '\'' +
                ", honor='" + honor + '\'' +
                '}';
    }
}
