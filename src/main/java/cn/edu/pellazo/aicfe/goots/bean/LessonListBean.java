/*
 * Holds an error_msg String, an int code, a page number and a list of LessonInfo, all passed
 * through unchanged.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class LessonListBean implements Serializable {
    private String error_msg;
    private int code;
    private List<LessonInfo> lesson_list;
    /**
     * page is an int with no bounds check and defaults to 0, so an unset instance reports page 0.
     */
    private int page;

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

    public List<LessonInfo> getLesson_list() {
        return lesson_list;
    }

    public void setLesson_list(List<LessonInfo> lesson_list) {
        this.lesson_list = lesson_list;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
