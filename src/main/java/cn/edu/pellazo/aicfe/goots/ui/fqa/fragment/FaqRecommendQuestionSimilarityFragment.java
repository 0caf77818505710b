/*
 * Lists questions similar to the one asked, under a tip text. newInstance packs the questions
 * bean, a log id and the tip into the arguments, and initData unpacks them. initViews builds a
 * vertical list, wraps each question in a QuestionItemModel tagged with the log id, and opens
 * FaqQuestionDetail2Activity with the tapped question's id.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemModel;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqQuestionDetail2Activity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.QuestionListAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFaqRecommendQuestionsBean;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class FaqRecommendQuestionSimilarityFragment extends BaseFragment {

    private SlpFaqRecommendQuestionsBean questionsBean;
    /**
     * Falls back to 0 when the argument is missing, because getLong returns 0 for an absent key.
     */
    private long logId;
    private String tips;
    private TextView tipsView;
    private RecyclerView recyclerView;
    private QuestionListAdapter adapter;
    private final List<QuestionItemModel> questionModels = new ArrayList<>();

    public static FaqRecommendQuestionSimilarityFragment newInstance(SlpFaqRecommendQuestionsBean questionsBean, long logId, String tips) {
        FaqRecommendQuestionSimilarityFragment fragment = new FaqRecommendQuestionSimilarityFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("faqRecommendQuestionsBean", questionsBean);
        bundle.putLong("logId", logId);
        bundle.putString("tips", tips);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            questionsBean = (SlpFaqRecommendQuestionsBean) getArguments().getSerializable("faqRecommendQuestionsBean");
            // Copied onto every question model, so each detail page opened from this list carries
            // the same log id.
            logId = getArguments().getLong("logId");
            tips = getArguments().getString("tips");
        }
    }

    @Override
    public void initViews() {
        tipsView = rootView.findViewById(R.id.tv_tips);
        recyclerView = rootView.findViewById(R.id.rv_similar_question);
        LoadingView loadingView = rootView.findViewById(R.id.loading_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // The "recommend" tag and the listener pass the id and fromRecommend value straight
        // through to FaqQuestionDetail2Activity.start.
        adapter = new QuestionListAdapter(context, questionModels, "recommend", new QuestionListAdapter.OnQuestionActionListener() {
            @Override
            public void onQuestionClick(String id, int fromRecommend) {
                FaqQuestionDetail2Activity.start(activity, id, fromRecommend);
            }
        });
        recyclerView.setAdapter(adapter);
        tipsView.setText(tips);
        questionModels.clear();
        // A null bean or an empty question list leaves the list empty, with only the tip text
        // shown.
        if (questionsBean != null) {
            if (questionsBean.questions != null && questionsBean.questions.size() > 0) {
                for (QuestionItemBean bean : questionsBean.questions) {
                    // The type depends only on sameExist, so all models in one bean share it; for
                    // example, sameExist true with three questions gives three models, each of
                    // type 2.
                    int type = questionsBean.sameExist ? 2 : 1;
                    QuestionItemModel viewModel = new QuestionItemModel(getResources(), bean, type);
                    viewModel.setLogId(logId);
                    // questionModels is cleared at the start of each initViews before items are appended.
                    questionModels.add(viewModel);
                }
                // A single notify after the loop refreshes the whole list once instead of once per
                // item.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStartup() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_slp_faq_recommend_question_similarity_question;
    }
}
