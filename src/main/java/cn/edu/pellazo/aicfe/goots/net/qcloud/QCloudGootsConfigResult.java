/*
 * Gson-mapped reply of the upload-signature request that QCloudGootsUploader sends for each file.
 * It is Serializable, so it can be passed on as it is. QCloudGootsUploader reads bucket and key to
 * address the uploaded object, and it writes path with the local file path before the transfer
 * starts. That same object then goes back to the caller in onSuccess. All other fields are only
 * carried through the getters and setters for whoever receives the result.
 */
package cn.edu.pellazo.aicfe.goots.net.qcloud;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field except path is filled from the JSON key named in its annotation; a key missing from
 * the reply leaves the field null or 0.
 */
public class QCloudGootsConfigResult implements Serializable {

    @SerializedName("bucket")
    private String bucket;
    @SerializedName("cdn_domain")
    private String cdnDomain;
    @SerializedName("expired_time")
    private int expiredTime;
    @SerializedName("key")
    private String key;
    /**
     * No annotation, so Gson would match a JSON key literally named "path"; the uploader
     * overwrites it with the local file path in any case.
     */
    private String path;
    @SerializedName("region")
    private String region;
    @SerializedName("session_token")
    private String sessionToken;
    @SerializedName("start_time")
    private int startTime;
    @SerializedName("tmp_secret_id")
    private String tmpSecretId;
    @SerializedName("tmp_secret_key")
    private String tmpSecretKey;
    @SerializedName("url")
    private String url;

    /**
     * Together with getKey, decides where the upload goes: if either is empty the uploader reports
     * an address error and transfers nothing.
     */
    public String getBucket() {
        return bucket;
    }

    public String getCdnDomain() {
        return cdnDomain;
    }

    public int getExpiredTime() {
        return expiredTime;
    }

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    public String getRegion() {
        return region;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getUrl() {
        return url;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setCdnDomain(String cdnDomain) {
        this.cdnDomain = cdnDomain;
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setTmpSecretId(String tmpSecretId) {
        this.tmpSecretId = tmpSecretId;
    }

    public void setTmpSecretKey(String tmpSecretKey) {
        this.tmpSecretKey = tmpSecretKey;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
