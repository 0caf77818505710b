/*
 * Pairs an int code with a list of MessageInfo entries; the list is stored and returned by
 * reference and is null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class MessageBean implements Serializable {
    private int code;
    private List<MessageInfo> messages;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<MessageInfo> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageInfo> messages) {
        this.messages = messages;
    }
}
