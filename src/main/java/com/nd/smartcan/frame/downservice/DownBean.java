/*
 * Mutable record of one download: source URL, local path, the task id used as the map key, the id
 * returned by DataTransfer for later stop calls, whether mobile-data download is allowed, and the
 * current status. A new instance starts in WAIT with mobile download off.
 */
package com.nd.smartcan.frame.downservice;

public class DownBean {

    /**
     * CommonDownServiceHelper sets DOWNING on start, START_FAIL when start throws, AUTO_PAUSE on
     * network-triggered pauses, MANUAL_PAUSE on pause orders and STOP on stop orders.
     */
    public enum DOWN_STATUS {
        DOWNING,        //正在下载
        WAIT,           //等待线程下载
        AUTO_PAUSE,     //系统暂停
        MANUAL_PAUSE,   //手动暂停
        STOP,           //停止下载
        START_FAIL           //下载启动失败
    }

    /**
     * Stays null until DataTransfer.downFile returns an id in startTask.
     */
    private String downManagerId;
    private String downUrl;
    private String localPath;
    private String taskId;
    private boolean isDownInNotWifi = false;
    private DOWN_STATUS status = DOWN_STATUS.WAIT;

    public boolean getDownInNotWifi() {
        return isDownInNotWifi;
    }

    public String getDownManagerId() {
        return downManagerId;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public DOWN_STATUS getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Returns the same field as getDownInNotWifi.
     */
    public boolean isDownInNotWifi() {
        return isDownInNotWifi;
    }

    public void setDownInNotWifi(boolean isDownInNotWifi) {
        this.isDownInNotWifi = isDownInNotWifi;
    }

    public void setDownManagerId(String downManagerId) {
        this.downManagerId = downManagerId;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setStatus(DOWN_STATUS status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        // downManagerId is left out of this text.
        return "DownBean{" +
                "downUrl='" + downUrl + '\'' +
                ", localPath='" + localPath + '\'' +
                ", taskId='" + taskId + '\'' +
                ", isDownInNotWifi=" + isDownInNotWifi +
                ", status=" + status +
                '}';
    }
}
