/*
 * Describes one bookable time slot read from JSON: its start time as a string, a free flag as an
 * int and an occupy type, plus a client-side selection flag.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimePeriodBean implements Serializable {

    @SerializedName("is_free")
    private int isFree;
    @SerializedName("occupy_type")
    private String occupyType;
    @SerializedName("start_time")
    private String startTime;
    /**
     * isSelected has no SerializedName and starts false; it changes only through setSelected or a
     * JSON key named isSelected.
     */
    private boolean isSelected;//是否是选择时间

    public int getIsFree() {
        return isFree;
    }

    public String getOccupyType() {
        return occupyType;
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public void setOccupyType(String occupyType) {
        this.occupyType = occupyType;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
