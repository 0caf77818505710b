package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LiveChatInfo implements Serializable {
    private String name;
    private int id;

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
}
