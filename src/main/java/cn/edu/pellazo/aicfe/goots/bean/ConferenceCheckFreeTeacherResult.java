/*
 * Holds a boolean flag and an int code; they default to false and 0, so an instance never
 * populated reads as a false flag with code 0.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class ConferenceCheckFreeTeacherResult implements Serializable {
    private boolean has_free_teacher;
    private int code;

    public boolean isHas_free_teacher() {
        return has_free_teacher;
    }

    public void setHas_free_teacher(boolean has_free_teacher) {
        this.has_free_teacher = has_free_teacher;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
