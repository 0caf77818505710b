/*
 * Pairs a list of LiveChatInfo entries with an int code; the list is stored and returned by
 * reference and is null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class LiveChatBean implements Serializable {
    private List<LiveChatInfo> chat_list;
    private int code;

    public List<LiveChatInfo> getChat_list() {
        return chat_list;
    }

    public void setChat_list(List<LiveChatInfo> chat_list) {
        this.chat_list = chat_list;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
