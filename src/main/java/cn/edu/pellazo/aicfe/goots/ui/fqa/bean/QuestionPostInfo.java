/*
 * Holds a question to post: title, content, course, target_range, terminal, attachments and
 * operationLogId. Strings and the list are null until set, while operationLogId is a primitive
 * long that stays 0.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;
import java.util.List;

public class QuestionPostInfo implements Serializable {
    private String title;
    private String content;
    private String course;
    private String target_range;
    private String terminal;
    /**
     * Same name and long type as the operationLogId field of SlpFaqRecommendQuestionsBean.
     */
    private long operationLogId;
    /**
     * Stored and returned as given, not copied, so changes the caller makes to the list show in
     * the post.
     */
    private List<AttachUploadInfo> attachments;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getTarget_range() {
        return target_range;
    }

    public void setTarget_range(String target_range) {
        this.target_range = target_range;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public long getOperationLogId() {
        return operationLogId;
    }

    public void setOperationLogId(long operationLogId) {
        this.operationLogId = operationLogId;
    }

    public List<AttachUploadInfo> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachUploadInfo> attachments) {
        this.attachments = attachments;
    }

}
