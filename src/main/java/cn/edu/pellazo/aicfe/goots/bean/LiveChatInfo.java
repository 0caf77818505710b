/*
 * Holds one chat entry: a name, an int id, content text and a create_time. Because create_time is
 * a String, nothing here parses or orders entries by time, and comparing it compares text rather
 * than instants.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LiveChatInfo implements Serializable {
    private String name;
    private int id;
    private String content;
    private String create_time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
