/*
 * Holds one material record: a String id, a materialName and three int ids. The String id and the
 * int ids are unrelated fields. The int ids default to 0 when never set, so 0 cannot be told apart
 * from an absent value.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class MaterialBean implements Serializable {
    private String id;
    private String materialName;
    private int gradeId;
    private int publisherId;
    private int semesterId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public int getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(int semesterId) {
        this.semesterId = semesterId;
    }
}
