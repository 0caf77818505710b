/*
 * Represents one discussion post read from JSON, with Gson mapping each snake_case key in
 * @SerializedName to a camelCase field. The accessors only store and return values, except
 * isDel(), which turns the integer deletion marker into a boolean.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SerialItemDiscussionBean implements Serializable
{

    /**
     * commentAndReplyCount is a single total taken from the JSON; the class does not count
     * comments or replies itself.
     */
    @SerializedName("comment_and_reply_count")
    private int commentAndReplyCount;//评论和回复的总数
    @SerializedName("content")
    private String content;
    /**
     * createDate and updateDate stay as raw strings, so parsing or comparing them is left to
     * callers.
     */
    @SerializedName("create_date")
    private String createDate;
    @SerializedName("id")
    private int id;
    /**
     * An absent is_del key leaves isDel at 0, which isDel() reports as not deleted.
     */
    @SerializedName("is_del")
    private int isDel;//是否已经删除：0未删除，1已删除
    @SerializedName("module")
    private String module;//所属功能模块，预留字段
    @SerializedName("pic")
    private String pic;//帖子图片
    @SerializedName("target_id")
    private String targetId;//预留字段
    @SerializedName("title")
    private String title;//帖子标题
    @SerializedName("update_date")
    private String updateDate;

    public int getCommentAndReplyCount()
    {
        return commentAndReplyCount;
    }

    public String getContent()
    {
        return content;
    }

    public String getCreateDate()
    {
        return createDate;
    }

    public int getId()
    {
        return id;
    }

    public int getIsDel()
    {
        return isDel;
    }

    public String getModule()
    {
        return module;
    }

    public String getPic()
    {
        return pic;
    }

    public String getTargetId()
    {
        return targetId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUpdateDate()
    {
        return updateDate;
    }

    /**
     * Returns true only when isDel equals 1. A stored 0 gives false, and so does any other value
     * such as 2 or -1, while getIsDel() still returns the raw number.
     */
    public boolean isDel()
    {
        return isDel == 1 ? true : false;
    }

    public void setCommentAndReplyCount(int commentAndReplyCount)
    {
        this.commentAndReplyCount = commentAndReplyCount;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setCreateDate(String createDate)
    {
        this.createDate = createDate;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setIsDel(int isDel)
    {
        this.isDel = isDel;
    }

    public void setModule(String module)
    {
        this.module = module;
    }

    public void setPic(String pic)
    {
        this.pic = pic;
    }

    public void setTargetId(String targetId)
    {
        this.targetId = targetId;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUpdateDate(String updateDate)
    {
        this.updateDate = updateDate;
    }
}
