/*
 * Holds a yx_token string with an integer code. The token stays null until setYx_token runs.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class YXTokenBean implements Serializable {
    private String yx_token;
    private int code;

    public String getYx_token() {
        return yx_token;
    }

    public void setYx_token(String yx_token) {
        this.yx_token = yx_token;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
