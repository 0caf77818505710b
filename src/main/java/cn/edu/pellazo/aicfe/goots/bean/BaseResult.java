/*
 * The reply type of LessonApi's joinLesson and uploadFeedback: an int code, which reads 0 when
 * never set, and a message string.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class BaseResult implements Serializable {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
