/*
 * Wraps a LessonListBean under its own error_msg and code. The outer and inner pairs are separate
 * fields, so code here does not reflect lesson_map's code. lesson_map is null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LessonMapBean implements Serializable {
    private String error_msg;
    private int code;
    private LessonListBean lesson_map;

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public LessonListBean getLesson_map() {
        return lesson_map;
    }

    public void setLesson_map(LessonListBean lesson_map) {
        this.lesson_map = lesson_map;
    }
}
