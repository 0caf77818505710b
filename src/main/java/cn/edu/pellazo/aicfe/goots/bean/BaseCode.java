/*
 * Holds a code and a message, both Strings that stay null until set; unlike BaseResult, the code
 * here is text, not an int.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class BaseCode implements Serializable {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
