/*
 * Carries a current_time as a long, together with teacher_id and student_id strings.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class VerifyParams implements Serializable {
    /**
     * This is a long rather than an int, so values above 2,147,483,647 (the int maximum) still fit
     * without overflow.
     */
    private long current_time;
    private String teacher_id;
    private String student_id;

    public long getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }
}
