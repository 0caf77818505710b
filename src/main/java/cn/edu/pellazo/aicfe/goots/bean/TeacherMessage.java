/*
 * Pairs a userid string with an integer type. The type stays 0 until setType runs.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class TeacherMessage implements Serializable {
    private String userid;
    private int type;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
