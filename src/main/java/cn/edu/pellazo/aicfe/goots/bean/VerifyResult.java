/*
 * Holds an integer code and a long duration, both 0 until their setters run.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class VerifyResult implements Serializable {
    private int code;
    private long duration;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
