/*
 * Wraps a single String value, null until set and stored unchanged.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LoginConfigBean implements Serializable {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
