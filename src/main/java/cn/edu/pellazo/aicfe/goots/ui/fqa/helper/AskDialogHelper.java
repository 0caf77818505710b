/*
 * Starts the question screens with Intents. A new question and an edit both open
 * FaqAskModifyQuestion2Activity, told apart by the question_operate_type extra ("post" or
 * "modify"). The step before posting opens SlpFaqRecommendQuestion2Activity with the draft
 * question, the chapter and the recommended questions and resources. Only the edit waits for a
 * result, under REQUEST_EDIT.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.helper;

import android.app.Activity;
import android.content.Intent;

import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqAskModifyQuestion2Activity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFaqRecommendQuestion2Activity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFaqRecommendQuestionsBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceListBean;

/**
 * Opens the ask screen, to post a new question or to edit one, and the recommendations shown
 * before a new question is posted.
 */
public class AskDialogHelper {

    /** Request code of an edit; the detail page reloads the question on RESULT_OK. */
    public static final int REQUEST_EDIT = 2002;

    // 提问
    public static void show(Activity activity) {
        Intent intent = new Intent(activity, FaqAskModifyQuestion2Activity.class);
        // A new question carries only the operate type, with no question_detail_info extra, so the
        // ask screen starts empty.
        intent.putExtra("question_operate_type", "post");
        activity.startActivity(intent);
    }

    // 修改问题
    public static void showEditDialog(Activity activity, AnswerItemModel question) {
        Intent intent = new Intent(activity, FaqAskModifyQuestion2Activity.class);
        intent.putExtra("question_operate_type", "modify");
        // The question travels as an Intent extra, so AnswerItemModel has to be Serializable or
        // Parcelable for this putExtra overload to compile.
        intent.putExtra("question_detail_info", question);
        // The outcome comes back to the calling activity's onActivityResult under request code
        // REQUEST_EDIT.
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }

    // 提问前的相似问题与推荐资源
    public static void showRecommendDialog(Activity activity, SlpFaqRecommendQuestionsBean questions, QuestionPostInfo postInfo,
                                           ResourceListBean resources, RoleMaterialBean.ClassBookChapter chapter,
                                           String ability, long operationLogId) {
        Intent intent = new Intent(activity, SlpFaqRecommendQuestion2Activity.class);
        // The log id is stored as a long, so the receiving screen has to read it with
        // getLongExtra.
        intent.putExtra("logid", operationLogId);
        intent.putExtra("post_question", postInfo);
        intent.putExtra("chapter", chapter);
        intent.putExtra("recommed_res_list", resources);
        intent.putExtra("recommed_question_list", questions);
        activity.startActivity(intent);
    }
}
