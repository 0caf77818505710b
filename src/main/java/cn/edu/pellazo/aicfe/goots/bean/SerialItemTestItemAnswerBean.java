package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class SerialItemTestItemAnswerBean implements Serializable {
    private String questionId;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
