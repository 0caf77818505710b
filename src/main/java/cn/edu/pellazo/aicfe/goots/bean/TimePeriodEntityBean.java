/*
 * Holds a booked time period as read from JSON by Gson: an id, a code, the subscribe date, start
 * and end times as strings, and a record id that may be null.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimePeriodEntityBean implements Serializable {

    @SerializedName("code")
    private int code;
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("id")
    private int id;
    /**
     * recordId is a boxed Integer, unlike the int id and code, so it stays null when the JSON
     * omits it or sends null, and callers must check it before unboxing.
     */
    @SerializedName("record_id")
    private Integer recordId;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("subscribe_date")
    private String subscribeDate;

    public int getCode() {
        return code;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSubscribeDate() {
        return subscribeDate;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRecordId(Integer recordId) {
        this.recordId = recordId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSubscribeDate(String subscribeDate) {
        this.subscribeDate = subscribeDate;
    }
}
