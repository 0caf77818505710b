/*
 * Describes one date in a claim-time choice: Gson fills date, length, open and the list of time
 * periods from JSON, and isSelected is a selection flag with no JSON name that callers set through
 * setSelected.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CoachClaimTimeBean implements Serializable
{
    @SerializedName("date")
    private String date;
    @SerializedName("length")
    private int length;
    @SerializedName("open")
    private int open;
    @SerializedName("time_period_list")
    private List<TimePeriodBean> timePeriodList;
    private boolean isSelected;//是否选中当前日期

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public CoachClaimTimeBean()
    {
    }

    public String getDate()
    {
        return date;
    }

    public int getLength()
    {
        return length;
    }

    public int getOpen()
    {
        return open;
    }

    public List<TimePeriodBean> getTimePeriodList()
    {
        return timePeriodList;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public void setOpen(int open)
    {
        this.open = open;
    }

    public void setTimePeriodList(List<TimePeriodBean> timePeriodList)
    {
        this.timePeriodList = timePeriodList;
    }

}
