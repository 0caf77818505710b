package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class MessageInfo implements Serializable {
    private String from_id;
    private int id;

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
