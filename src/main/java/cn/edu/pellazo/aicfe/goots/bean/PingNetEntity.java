/*
 * Groups the settings and outcome of one ping run. The target ip, the count, pingWtime and a
 * result buffer are given at construction, while pingTime and the boolean result start as null and
 * false until their setters run.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class PingNetEntity implements Serializable {
    private String pingTime;
    private String ip;
    private int pingCount;
    private int pingWtime;
    /**
     * The buffer is held by reference, not copied, so text appended through getResultBuffer or by
     * the caller who passed it in shows up in both places.
     */
    private StringBuffer resultBuffer;
    private boolean result;

    public PingNetEntity(String ip, int pingCount, int pingWtime, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.pingWtime = pingWtime;
        this.resultBuffer = resultBuffer;
    }

    public String getPingTime() {
        return pingTime;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPingCount() {
        return pingCount;
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    public int getPingWtime() {
        return pingWtime;
    }

    public void setPingWtime(int pingWtime) {
        this.pingWtime = pingWtime;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public void setResultBuffer(StringBuffer resultBuffer) {
        this.resultBuffer = resultBuffer;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
