/*
 * Plain data holder whose five string fields are filled from JSON keys named by Gson's
 * @SerializedName, so the Java names can differ from snake_case keys such as app_id and
 * show_words; the getters and setters only read and write the fields.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SensitiveWordsConfigResult implements Serializable {
    @SerializedName("app_id")
    private String appId;
    @SerializedName("app_name")
    private String appName;
    @SerializedName("scene")
    private String scene;
    @SerializedName("show_words")
    private String showWords;
    /**
     * Kept as a string here, whereas SolvingApproachBean reads its status key as an int.
     */
    @SerializedName("status")
    private String status;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getScene() {
        return scene;
    }

    public String getShowWords() {
        return showWords;
    }

    public String getStatus() {
        return status;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setShowWords(String showWords) {
        this.showWords = showWords;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
