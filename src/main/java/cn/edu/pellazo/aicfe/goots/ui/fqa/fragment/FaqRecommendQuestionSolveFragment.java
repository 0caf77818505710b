/*
 * Fetches and shows a generated solution for a posted question. When the views are set up, it
 * sends the question's course, title and content, along with the stored grade and the period
 * derived from it, to FaqApi.generateSolvingApproach through an asynchronous Retrofit call. Three
 * text parts of the reply are joined into the content view. An empty reply shows the empty state,
 * and a failed call shows the failure state, whose retry runs the request again.
 * loadSolvingApproach needs questionInfo, which readArguments sets from the arguments that
 * newInstance stores.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.SolvingApproachBean;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaqRecommendQuestionSolveFragment extends BaseFragment{

    /**
     * Read from the arguments. loadSolvingApproach uses it without a null check, so the arguments
     * must carry it.
     */
    private QuestionPostInfo questionInfo;
    private LoadingView loadingView;
    private TextView contentView;


    /**
     * 加载答疑的解法
     */
    private void loadSolvingApproach() {

        Map<String, Object> params = new HashMap<>();
        // Course, title and ask_content are sent only when they are non-empty; grade and
        // edu_period are always sent.
        if (!TextUtils.isEmpty(questionInfo.getCourse())) {
            params.put("course", questionInfo.getCourse());
        }
        params.put("grade", AppPreferences.getInstance().getGrade());
        params.put("edu_period", StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade()));
        if (!TextUtils.isEmpty(questionInfo.getTitle())) {
            params.put("title", questionInfo.getTitle());
        }
        if (!TextUtils.isEmpty(questionInfo.getContent())) {
            params.put("ask_content", questionInfo.getContent());
        }

        showLoading();
        ApiClient.create(FaqApi.class)
                .generateSolvingApproach(params)
                .enqueue(new Callback<SolvingApproachBean>() {
                    @Override
                    public void onFailure(Call<SolvingApproachBean> call, Throwable throwable) {
                        // Retrofit calls this when the request could not complete, and the failure
                        // state lets the user retry.
                        showNetworkError();
                        hideLoading();
                    }

                    @Override
                    public void onResponse(Call<SolvingApproachBean> call, Response<SolvingApproachBean> result) {
                        // Retrofit gives a null body for unsuccessful HTTP responses, so those
                        // show the empty state, not the failure state.
                        if (result.body() != null) {
                            SolvingApproachBean item = result.body();
                            // Non-empty parts are joined in the order explanation, suggestion,
                            // answer, each followed by a newline. For example, only suggestion "S"
                            // and answer "A" give "S\nA\n".
                            StringBuilder builder = new StringBuilder();
                            if (!TextUtils.isEmpty(item.getKnowledgePointExplanation())) {
                                builder.append(item.getKnowledgePointExplanation());
                                builder.append("\n");
                            }
                            if (!TextUtils.isEmpty(item.getHeuristicSuggestion())) {
                                builder.append(item.getHeuristicSuggestion());
                                builder.append("\n");
                            }
                            if (!TextUtils.isEmpty(item.getAnswerContent())) {
                                builder.append(item.getAnswerContent());
                                builder.append("\n");
                            }
                            // The builder is empty only when all three parts were empty.
                            String content = TextUtils.isEmpty(builder.toString()) ? "" : builder.toString();
                            if (TextUtils.isEmpty(content)){
                                loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
                            }else {
                                contentView.setText(content);
                                loadingView.showContent();
                            }
                        }else {
                            loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
                        }
                        hideLoading();
                    }
                });

    }

    public FaqRecommendQuestionSolveFragment() {
        // Required empty public constructor
    }

    public static FaqRecommendQuestionSolveFragment newInstance(QuestionPostInfo questionPostInfo) {
        FaqRecommendQuestionSolveFragment fragment = new FaqRecommendQuestionSolveFragment();
        Bundle args = new Bundle();
        // The question info is stored under the key that readArguments reads, so it must be
        // Serializable.
        args.putSerializable("questionPostInfo", questionPostInfo);
        fragment.setArguments(args);
        return fragment;
    }

    private void showNetworkError() {
        // Returns quietly if the views are not set up yet.
        if (loadingView == null) {
            return;
        }

        loadingView.showState(LoadingView.STATE_FAILURE, R.string.no_network_tip);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_slp_faq_recommend_question_solving_problems;
    }

    @Override
    public void readArguments(Bundle arguments) {

        // Reads getArguments() rather than the arguments parameter.
        if (getArguments() != null) {
            questionInfo = (QuestionPostInfo) getArguments().getSerializable("questionPostInfo");
        }
    }

    @Override
    public void initViews() {

        contentView = rootView.findViewById(R.id.tv_content);
        loadingView = rootView.findViewById(R.id.loading_view);
        // The retry on the failure state sends the same request again, built from the same
        // questionInfo.
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSolvingApproach();
            }
        });

        // The first request starts as soon as the views exist.
        loadSolvingApproach();

    }

    @Override
    public void releaseResources() {

    }
}
