/*
 * Holds an integer code next to a lesson_count. Both start at 0, so an unset count cannot be told
 * apart from a count of zero.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class TeacherClosedCount implements Serializable {
    private int code;
    private int lesson_count;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getLesson_count() {
        return lesson_count;
    }

    public void setLesson_count(int lesson_count) {
        this.lesson_count = lesson_count;
    }
}
