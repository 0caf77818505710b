/*
 * Serializable Gson pair holding an integer code and a double data value; a missing key leaves 0
 * or 0.0.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BadgeBankBean implements Serializable {
    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private double data;

    public int getCode() {
        return code;
    }

    public double getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(double data) {
        this.data = data;
    }
}
