/*
 * Serializable record of one transfer task: identity, type and status codes, byte counts, local,
 * temporary and remote paths, and sign and auth values, each with a plain getter and setter. No
 * setter checks its argument, so nothing here keeps processedLength within totalLength or status
 * within a fixed set of codes.
 */
package com.nd.smartcan.content.obj.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes it, and instances serialized before such a change can no longer be
 * read back.
 */
public class TaskInfo implements Serializable {
    private String taskId;            // 分配给任务的唯一ID，程序内唯一
    private int taskType;
    private int status;               // 上传任务状态
    private long totalLength;         // 上传文件大小
    private long processedLength;     // 已处理的长度
    private String serviceName;
    private String tag;
    private String localFilePath;
    /**
     * Public as well as having a getter and setter, so code can read or change it directly without
     * going through setLocalTmpFilePath.
     */
    public String localTmpFilePath;   // 上传任务缓存文件路径
    // 远程路径
    private String remotePath;
    private long lastModify;
    private String errorInfo;
    private String dentryId;
    private int scope;
    private String sign;
    private String signType;
    private int authType;
    private long thumbSize;
    /**
     * Leaves every numeric field at 0 and every reference field null until the setters fill them.
     */
    public TaskInfo() {
    }

    public int getAuthType() {
        return authType;
    }

    public String getDentryId() {
        return dentryId;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public long getLastModify() {
        return lastModify;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getLocalTmpFilePath() {
        return localTmpFilePath;
    }

    public long getProcessedLength() {
        return processedLength;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public int getScope() {
        return scope;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getSign() {
        return sign;
    }

    public String getSignType() {
        return signType;
    }

    public int getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public long getThumbSize() {
        return thumbSize;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setDentryId(String dentryId) {
        this.dentryId = dentryId;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setLocalTmpFilePath(String localTmpFilePath) {
        this.localTmpFilePath = localTmpFilePath;
    }

    /**
     * Stored exactly as given, with no bound against totalLength; both start at 0 after
     * construction.
     */
    public void setProcessedLength(long processedLength) {
        this.processedLength = processedLength;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setThumbSize(long thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }
}
