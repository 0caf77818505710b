/*
 * Serializable Gson record of a badge held by a user: badge type and level, academic year code and
 * semester, record id, user id and creation date.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class BadgeUserBean implements Serializable {

    @SerializedName("badge_type")
    private String badgeType;
    /**
     * Gson builds the Date with its configured date adapter, so the JSON text must match that
     * format or parsing fails.
     */
    @SerializedName("create_date")
    private Date createDate;
    @SerializedName("id")
    private int id;
    @SerializedName("level")
    private int level;
    @SerializedName("semester")
    private int semester;
    /**
     * A boxed Long, so it stays null when the key is missing. The int fields id, level and
     * semester default to 0 instead.
     */
    @SerializedName("user_id")
    private Long userId;
    @SerializedName("year_code")
    private String yearCode;

    public String getBadgeType() {
        return badgeType;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getSemester() {
        return semester;
    }

    public Long getUserId() {
        return userId;
    }

    public String getYearCode() {
        return yearCode;
    }

    public void setBadgeType(String badgeType) {
        this.badgeType = badgeType;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSemester(int semester) {
        this.semester = semester;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setYearCode(String yearCode) {
        this.yearCode = yearCode;
    }
}
