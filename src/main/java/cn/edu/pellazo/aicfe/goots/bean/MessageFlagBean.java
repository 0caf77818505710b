/*
 * Holds three ints, code, message_count and message_flag, all defaulting to 0. message_count and
 * message_flag are set independently, and nothing keeps one consistent with the other.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class MessageFlagBean implements Serializable {
    private int code;
    private int message_count;
    private int message_flag;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getMessage_count() {
        return message_count;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    public int getMessage_flag() {
        return message_flag;
    }

    public void setMessage_flag(int message_flag) {
        this.message_flag = message_flag;
    }
}
