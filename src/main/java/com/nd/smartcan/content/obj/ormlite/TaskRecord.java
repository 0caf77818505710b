/*
 * Holds one persisted transfer task as a row of the TaskTable, with one column per field and plain
 * getters and setters around them. TaskOrmDao stores and looks up these rows. taskId with taskType
 * decides whether create inserts or updates, and sign with taskType 2 finds keys by md5. status,
 * tag, dentryId and remotePath act as query filters.
 */
package com.nd.smartcan.content.obj.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Field names double as column names, which is why the DAO queries use the same strings, such as
 * taskId, sign and status, as map keys.
 */
@DatabaseTable(tableName = "TaskTable")
public final class TaskRecord {

    /**
     * Primary key generated by the database on insert; TaskOrmDao deletes rows by this value.
     */
    @DatabaseField(generatedId = true)
    private Integer saveId;

    /**
     * 授权类型
     */
    @DatabaseField
    private int authType;

    /**
     * 资源id
     */
    @DatabaseField
    private String dentryId;

    /**
     * 资源Json
     */
    @DatabaseField
    private String dentryInfo;

    /**
     * 错误信息
     */
    @DatabaseField
    private String errorInfo;

    /**
     * 文件最后修改时间
     */
    @DatabaseField
    private long lastModify;

    /**
     * 本地文件路径
     */
    @DatabaseField
    private String localFilePath;

    /**
     * 本地文件临时路径
     */
    @DatabaseField
    public String localTmpFilePath;

    /**
     * 任务的作用域
     */
    @DatabaseField
    private int scope;

    /**
     * 当前已处理的长度
     */
    @DatabaseField
    private long processedLength;

    /**
     * 远程地址
     */
    @DatabaseField
    private String remotePath;

    /**
     * 密钥信息(Json)
     */
    @DatabaseField
    private String secretkey;

    /**
     * app server service name
     */
    @DatabaseField
    private String serviceName;

    /**
     * MD5码
     */
    @DatabaseField
    private String sign;

    /**
     * MD5码 的类型
     */
    @DatabaseField
    private String signType;

    /**
     * 任务状态
     */
    @DatabaseField
    private int status;

    /**
     * 状态信息
     */
    @DatabaseField
    private String statusInfo;

    /**
     * 业务方自定义tag，用于标记自有业务触发的任务
     */
    @DatabaseField
    private String tag;

    /**
     * 任务id
     */
    @DatabaseField
    private String taskId;

    /**
     * 任务类型
     */
    @DatabaseField
    private int taskType;

    /**
     * 临时下载地址
     */
    @DatabaseField
    private String tempUrl;

    /**
     * 缩略图大小
     */
    @DatabaseField
    private long thumbSize;

    /**
     * 资源大小
     */
    @DatabaseField
    private long totalLength;

    public int getAuthType() {
        return authType;
    }

    /**
     * Matched against the dentryId column by queryDownloadTaskByDentryId.
     */
    public String getDentryId() {
        return dentryId;
    }

    public String getDentryInfo() {
        return dentryInfo;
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

    /**
     * Matched against the remotePath column by queryDownloadTaskByRemotePath.
     */
    public String getRemotePath() {
        return remotePath;
    }

    public Integer getSaveId() {
        return saveId;
    }

    public int getScope() {
        return scope;
    }

    /**
     * Holds JSON text that TaskOrmDao.getSecretkeyByMd5 parses into a Secretkey; if the text fails
     * to parse, that row is skipped.
     */
    public String getSecretkey() {
        return secretkey;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Compared with the md5 argument by the md5 lookups in TaskOrmDao, which also require taskType
     * 2.
     */
    public String getSign() {
        return sign;
    }

    public String getSignType() {
        return signType;
    }

    /**
     * The download lookups filter on status 2, and queryTasks filters on it only when the
     * requested status is above zero.
     */
    public int getStatus() {
        return status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    /**
     * Optional filter in both queryTasks overloads; an empty requested tag adds no filter on this
     * column.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Every taskId query passes the value through sqliteEscape first, so quotes in the matched
     * value are doubled.
     */
    public String getTaskId() {
        return taskId;
    }

    /**
     * Together with taskId, identifies the row that create updates; queryTasks skips this filter
     * when given -1.
     */
    public int getTaskType() {
        return taskType;
    }

    public String getTempUrl() {
        return tempUrl;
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

    public void setDentryInfo(String dentryInfo) {
        this.dentryInfo = dentryInfo;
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

    public void setProcessedLength(long processedLength) {
        this.processedLength = processedLength;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setSaveId(Integer saveId) {
        this.saveId = saveId;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setSecretkey(String secretkey) {
        this.secretkey = secretkey;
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

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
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

    public void setTempUrl(String tempUrl) {
        this.tempUrl = tempUrl;
    }

    public void setThumbSize(long thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    @Override
    public String toString() {
        // Always returns an empty string, so printing or logging a record shows none of its
        // fields.
        return "";
    }
}
