/*
 * Gson-mapped reply of the credential request: both uploaders check that accessId and accessKey
 * are non-empty and then build their storage credentials from them; the other fields have no
 * getters.
 */
package cn.edu.pellazo.aicfe.goots.net.qcloud;

import com.google.gson.annotations.SerializedName;

public class QCloudAuthResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("time")
    private String time;
    @SerializedName("error_msg")
    private String errorMsg;
    @SerializedName("access_id")
    private String accessId;
    @SerializedName("access_key")
    private String accessKey;

    public String getAccessId() {
        return accessId;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
