/*
 * Wraps a payload of any type T with an int code and a msg String. Serializing succeeds only when
 * data is null or its runtime object is itself serializable.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LoginBaseResult<T> implements Serializable {
    private int code;
    private T data;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
