/*
 * Pages questions from FaqApi.getStudentQuestions into QuestionItemModel rows shown by
 * QuestionListAdapter, and opens FaqQuestionDetail3Activity for a tapped row with a non-empty id.
 * Every request carries the shared offset, limit, filter and word fields, plus question_type
 * new_answer and the state of the quality checkbox that the base shows for type 101. A first-page
 * request bumps a sequence counter so older replies are dropped, a first page replaces the list,
 * and later pages append at an offset equal to the current row count. After each accepted reply or
 * failure, updateEmptyState stops the indicators, sets loaded and shows either the list or the
 * empty view.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionsBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaqCenterItemNewFragment extends FaqCenterItemBaseFragment {

    /**
     * Holds display models rather than raw beans; each QuestionItemBean is wrapped with the
     * activity's resources as it arrives.
     */
    private final List<QuestionItemModel> questions = new ArrayList<>();

    private QuestionListAdapter adapter;

    /**
     * Incremented only for first-page requests; load-more requests reuse the current value, so a
     * newer refresh turns every older reply stale.
     */
    private int requestSeq;

    public static FaqCenterItemNewFragment newInstance() {
        Bundle args = new Bundle();
        // 101 is the type for which the base shows the quality checkbox that loadData reads.
        args.putInt("type", 101);
        FaqCenterItemNewFragment fragment = new FaqCenterItemNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupAdapter() {
        adapter = new QuestionListAdapter(context, questions,
            new QuestionListAdapter.OnQuestionActionListener() {
                @Override
                public void onQuestionClick(String questionId, int fromRecommend) {
                    // Rows whose id is empty or null do not open the detail screen.
                    if (!TextUtils.isEmpty(questionId)) {
                        FaqQuestionDetail3Activity.start(activity, questionId);
                    }
                }
            });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData(final int offset) {
        // Views are bound in initViews; a call that comes earlier does nothing.
        if (recyclerView == null) {
            return;
        }
        // A blocked load-more call returns before showLoading. The key suffix is specific to this
        // list.
        if (offset > 0 && ClickGuard.isFastClick("FAQCenterItemFragment_loadData_" + "new_question")) {
            recyclerView.loadMoreComplete();
            return;
        }
        // Example: refreshes take seq 1 then 2; a reply tagged 1 arriving later fails the check
        // below and is dropped.
        final int seq = offset == 0 ? ++requestSeq : requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(pageSize));
        if (statusFilter != null && !TextUtils.isEmpty(statusFilter.getSort()) && !TextUtils
            .equals(statusFilter.getSort(), "all")) {
            params.put("status", statusFilter.getSort());
        }
        if (subjectFilter != null && !TextUtils.isEmpty(subjectFilter.getSort()) && !TextUtils
            .equals(subjectFilter.getSort(), "all")) {
            params.put("course", subjectFilter.getSort());
        }
        if (!TextUtils.isEmpty(searchWord)) {
            params.put("word", searchWord);
        }
        // Sent as 1 when checked and 0 otherwise on every page, so later pages use the same
        // quality setting as the first.
        params.put("highQuality", String.valueOf(qualityCheckBox.isChecked() ? 1 : 0));
        params.put("question_type", "new_answer");
        showLoading();
        ApiClient.create(FaqApi.class).getStudentQuestions(params)
            .enqueue(new Callback<QuestionsBean>() {
                @Override
                public void onResponse(Call<QuestionsBean> call,
                                       Response<QuestionsBean> response) {
                    // Runs before the staleness check, so even a dropped reply closes the loading
                    // indicator.
                    dismissLoading();
                    if (seq != requestSeq) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        QuestionsBean result = response.body();
                        // The list is cleared even when the reply has no items, so an empty first
                        // page ends in the empty state.
                        if (offset == 0) {
                            recyclerView.refreshComplete();
                            questions.clear();
                            refreshAdapter();
                        } else {
                            recyclerView.loadMoreComplete();
                        }
                        if (result != null && result.getItems() != null && result
                            .getItems().size() > 0) {
                            // One model per received item, so the row count matches the number of
                            // items the server has sent and serves directly as the next offset.
                            for (QuestionItemBean item : result.getItems()) {
                                questions
                                    .add(new QuestionItemModel(activity.getResources(),
                                        item, 0));
                            }
                            if (adapter != null) {
                                refreshAdapter();
                            }
                            // Example with pageSize 10 and total 15: offsets 0 and 10 leave 10
                            // then 15 rows, and only the second reaches the total and turns off
                            // further loading.
                            if (questions.size() >= result.getTotal()) {
                                recyclerView.loadMoreComplete();
                                if (recyclerView != null) {
                                    recyclerView.setNoMore(true);
                                }
                            }
                        }
                    }
                    // Also reached on an unsuccessful HTTP reply, which leaves the rows as they
                    // were.
                    updateEmptyState();
                }

                @Override
                public void onFailure(Call<QuestionsBean> call, Throwable t) {
                    dismissLoading();
                    if (seq != requestSeq) {
                        return;
                    }
                    // A failed request keeps the current rows; with none, the empty state is
                    // shown.
                    updateEmptyState();
                }
            });
    }

    @Override
    public void loadMore() {
        // The next page starts right after the rows already held.
        loadData(questions.size());
    }

    @Override
    public void searchByWord(String word) {
        // Resets loaded and restarts at offset 0; the quality and filter settings stay as they
        // are.
        searchWord = word;
        loaded = false;
        loadFirstPage();
    }

    public void updateEmptyState() {
        finishLoading();
        // Marked loaded on any finished request, so visibility changes no longer trigger a
        // first-page load.
        loaded = true;
        if (loadingView == null) {
            return;
        }
        if (questions.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadFirstPage() {
        loadData(0);
    }
}
