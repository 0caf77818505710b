/*
 * Wraps a single String token, null until set and returned unchanged.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LoginTokenResult implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
