/*
 * Holds one message as six String fields and one int type, each stored and returned unchanged
 * through its getter and setter, with no validation.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class CoachMessage implements Serializable {
    private String fromid;
    private String userid;
    /**
     * im_type is a String and is independent of the int type field; setting one never changes the
     * other.
     */
    private String im_type;
    private String name;
    private String role;
    private String message;
    /**
     * type is an int and defaults to 0, while the String fields default to null, so an unset
     * message reads as type 0 rather than as missing.
     */
    private int type;

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getIm_type() {
        return im_type;
    }

    public void setIm_type(String im_type) {
        this.im_type = im_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
