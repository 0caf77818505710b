package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The reply to posting a question: the new question's id.
 */
public class QuestionPostResponse implements Serializable {
    @SerializedName("question_id")
    private String questionId;

    public String getQuestionId() {
        return questionId;
    }
}
