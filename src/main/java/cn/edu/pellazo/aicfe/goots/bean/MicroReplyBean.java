/*
 * Holds one reply and, through replyList, the replies nested under it, forming a tree of the same
 * type with no depth limit. Each field passes through its getter and setter unchanged. Nothing
 * links the counters and flags to the list contents.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class MicroReplyBean implements Serializable {
    private String userName;
    private String commentId;
    private String userId;
    /**
     * openReply is a boolean that defaults to false; nothing in this class reads it or changes it
     * when replyList is filled.
     */
    private boolean openReply;
    private String role;
    private String createDate;
    private String content;
    private String targetUserName;
    /**
     * The target fields are independent of userId, userName and role; nothing here requires them
     * to be set together or checks that targetUserId differs from userId.
     */
    private String targetUserId;
    private String targetUserRole;
    private int id;
    /**
     * replyCount is stored separately from replyList, so it is not kept equal to replyList.size();
     * for example, setting a list of three replies leaves replyCount at whatever it was, 0 by
     * default.
     */
    private int replyCount;
    private List<MicroReplyBean> replyList;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isOpenReply() {
        return openReply;
    }

    public void setOpenReply(boolean openReply) {
        this.openReply = openReply;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetUserRole() {
        return targetUserRole;
    }

    public void setTargetUserRole(String targetUserRole) {
        this.targetUserRole = targetUserRole;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public List<MicroReplyBean> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<MicroReplyBean> replyList) {
        this.replyList = replyList;
    }
}
