/*
 * Carries one teacher_id string. It is set by the only constructor and can be replaced later
 * through setTeacher_id.
 */
package cn.edu.pellazo.aicfe.goots.bean.body;

import java.io.Serializable;

public class AddMasterCollectionBody implements Serializable {
    private String teacher_id;

    public AddMasterCollectionBody(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }
}
