/*
 * Holds an integer code with a list of LessonInfo entries. The list is null, not empty, until
 * setLessons assigns one.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class UnScoredLessonBean implements Serializable {
    private int code;
    private List<LessonInfo> lessons;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<LessonInfo> getLessons() {
        return lessons;
    }

    public void setLessons(List<LessonInfo> lessons) {
        this.lessons = lessons;
    }
}
