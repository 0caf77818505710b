/*
 * Holds an edit to a question: title, content, questionType and new_attachments, a list of
 * AttachUploadInfo. All fields are null until set, and the list is stored and returned as given,
 * so callers share it.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;
import java.util.List;

public class QuestionModifyInfo implements Serializable {
    private String title;
    private String content;
    private String questionType;
    private List<AttachUploadInfo> new_attachments;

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

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public List<AttachUploadInfo> getNew_attachments() {
        return new_attachments;
    }

    public void setNew_attachments(List<AttachUploadInfo> new_attachments) {
        this.new_attachments = new_attachments;
    }

}
