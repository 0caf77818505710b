/*
 * Records an apply entry that links a student id to a serial lesson id, with its own id and create
 * time, mapped from snake_case JSON keys by Gson.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class SerialLessonApplyBean implements Serializable {
    /**
     * id and serialLessonId are boxed Long, so they stay null rather than 0 when the JSON omits
     * them; unboxing them without a check would throw.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("serial_lesson_id")
    private Long serialLessonId;
    @SerializedName("student_id")
    private String studentId;
    @SerializedName("create_time")
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public Long getId() {
        return id;
    }

    public Long getSerialLessonId() {
        return serialLessonId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSerialLessonId(Long serialLessonId) {
        this.serialLessonId = serialLessonId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
