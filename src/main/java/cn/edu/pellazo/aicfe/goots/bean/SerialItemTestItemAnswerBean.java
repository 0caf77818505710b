/*
 * Pairs a content string with a questionId string. The id is text rather than a number, so
 * comparisons need equals, not ==.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class SerialItemTestItemAnswerBean implements Serializable {
    private String content;
    private String questionId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
