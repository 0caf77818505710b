/*
 * Jackson bean for the token response: a success flag, error_code, message and a data object.
 * CSTokenUploadDao reads host, path, policy, token and date_time from that data object to build
 * the upload URL and form fields.
 */
package com.nd.apm.cs.bean;

import android.net.Uri;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class GetTokenEntity extends MarsNetEntity {

    @JsonProperty("data")
    private DataBean data;
    @JsonProperty("error_code")
    private int error_code;
    @JsonProperty("message")
    private String message;
    @JsonProperty("success")
    private boolean success;

    /**
     * Never returns null. When data is missing, a fresh empty DataBean is returned but not stored,
     * so its fields are null and setters on it leave this entity unchanged.
     */
    public DataBean getData() {
        return data == null ? new DataBean() : data;
    }

    public int getError_code() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Keep
    public static class DataBean implements Serializable{
        @JsonProperty("date_time")
        private String date_time;
        @JsonProperty("host")
        private String host;
        @JsonProperty("path")
        private String path;
        @JsonProperty("policy")
        private String policy;
        @JsonProperty("token")
        private String token;

        /**
         * Returns date_time percent-encoded by Uri.encode so it can sit in the upload URL's query.
         * If encoding throws, an empty string is returned instead.
         */
        public String getDate_time() {
            try {
                return Uri.encode(date_time, "UTF-8");
            } catch (Exception ignore) {
                return "";
            }
        }

        public String getHost() {
            return host;
        }

        public String getPath() {
            return path;
        }

        public String getPolicy() {
            return policy;
        }

        /**
         * Returns the same host field as getHost. CSTokenUploadDao uses it as the base of the
         * upload URL.
         */
        public String getServer() {
            return host;
        }

        public String getToken() {
            return token;
        }

        public void setDate_time(String date_time) {
            this.date_time = date_time;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }

        public void setToken(String token) {
            this.token = token;
        }

    }
}
