/*
 * Pairs an int code with a list of CourseFiles; the list is kept and returned by reference and is
 * null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class LessonCourseFiles implements Serializable {
    private int code;
    private List<CourseFiles> files;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<CourseFiles> getFiles() {
        return files;
    }

    public void setFiles(List<CourseFiles> files) {
        this.files = files;
    }
}
