package cn.edu.pellazo.aicfe.goots.ui.fqa;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;

/**
 * Questions like the one being asked. sameExist tells that one of them is the same question;
 * operationLogId names the server's log of this look-up, to which the asker's choice is reported.
 */
public class SlpFaqRecommendQuestionsBean implements Serializable {
    public List<QuestionItemBean> questions;
    @SerializedName("same_exist")
    public boolean sameExist;
    @SerializedName("operation_log_id")
    public long operationLogId;

    public List<QuestionItemBean> getQuestions() {
        return questions;
    }
}
