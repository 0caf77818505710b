/*
 * Serializable list entry pairing a display name with its sort letter, plus a type code, a
 * semester number, a year code and a selection flag. The constructors cover combinations of name,
 * sort, type and checked. None of them sets the semester fields, which stay 0 and null until their
 * setters run.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class SortEntity implements Serializable {
    private String name;//显示的数据
    private String sort;//排序用的字母首字母
    private int semester;
    private String semesterYearCode;
    /**
     * Left at 0 by the constructors that take no type.
     */
    private int type;
    /**
     * Starts false, so every constructor that takes no flag leaves the entry unselected.
     */
    private boolean isChecked=false;//是否被选中

    public SortEntity() {
    }

    public SortEntity(String name, String sort) {
        this.name = name;
        this.sort = sort;
    }

    public SortEntity(String name, String sort, int type) {
        this.name = name;
        this.sort = sort;
        this.type = type;
    }

    public SortEntity(String name, String sort, boolean isChecked) {
        this.name = name;
        this.sort = sort;
        this.isChecked = isChecked;
    }

    public SortEntity(String name, String sort, int type, boolean isChecked) {
        this.name = name;
        this.sort = sort;
        this.type = type;
        this.isChecked = isChecked;
    }

    public String getName() {
        return name;
    }

    public int getSemester() {
        return semester;
    }

    public String getSemesterYearCode() {
        return semesterYearCode;
    }

    public String getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    /**
     * The accessor pair is isChecked/setChecked, while the field itself is also named isChecked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSemester(int semester) {
        this.semester = semester;
    }

    public void setSemesterYearCode(String semesterYearCode) {
        this.semesterYearCode = semesterYearCode;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }
}
