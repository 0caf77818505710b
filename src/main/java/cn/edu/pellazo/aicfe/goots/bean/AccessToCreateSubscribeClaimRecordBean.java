/*
 * Carries a permission-check reply whose count, date and flag Gson fills from JSON keys of the
 * same names, while the getters and setters only read and write the fields.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @description 权限校验
 */
public class AccessToCreateSubscribeClaimRecordBean implements Serializable
{
    /**
     * A key absent from the JSON leaves its field at the Java default, so count reads 0, date null
     * and flag false.
     */
    @SerializedName("count")
    private int count;
    @SerializedName("date")
    private String date;
    @SerializedName("flag")
    private boolean flag;

    public int getCount()
    {
        return count;
    }

    public String getDate()
    {
        return date;
    }

    public boolean isFlag()
    {
        return flag;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }
}
