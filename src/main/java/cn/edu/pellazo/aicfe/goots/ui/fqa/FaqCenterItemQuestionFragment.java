/*
 * Pages question items from FaqApi.getMyQuestions into a list shown by QuestionAdapter, and opens
 * FaqQuestionDetail3Activity with a tapped item's question id. The base class sends refresh,
 * filter, search and visibility triggers to loadData(0) and end-of-list scrolling to loadMore,
 * which uses the current row count as the offset. A sequence counter bumped by each first-page
 * request drops replies that arrive after a newer one was sent. After each accepted reply or
 * failure, updateEmptyState stops the indicators, sets loaded and switches between the list and
 * the empty view.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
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

public class FaqCenterItemQuestionFragment extends FaqCenterItemBaseFragment {

    /**
     * Passed to the adapter in setupAdapter and changed only in place, each change followed by
     * refreshAdapter.
     */
    private final List<QuestionItemBean> questions = new ArrayList<>();

    private QuestionAdapter adapter;

    /**
     * Incremented only for first-page requests; load-more requests reuse it, so a later refresh
     * makes their replies stale.
     */
    private int requestSeq;

    public static FaqCenterItemQuestionFragment newInstance() {
        Bundle args = new Bundle();
        // Not 101, so the base hides the quality checkbox and this request sends no highQuality
        // field.
        args.putInt("type", 102);
        FaqCenterItemQuestionFragment fragment = new FaqCenterItemQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupAdapter() {
        adapter = new QuestionAdapter(context, questions);
        adapter.setMode(102);
        adapter.setOnQuestionClickListener((position, questionItem) -> onItemClicked(position, questionItem));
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
        if (offset > 0 && ClickGuard.isFastClick("FAQCenterItemFragment_loadData_" + "my_question")) {
            recyclerView.loadMoreComplete();
            return;
        }
        // Example: refreshes take seq 1 then 2; a reply tagged 1 arriving after that no longer
        // equals requestSeq and is dropped.
        final int seq = offset == 0 ? ++requestSeq : requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(pageSize));
        // Empty or "all" filter keys add no field, so only a concrete status or course narrows the
        // request.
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

        showLoading();
        ApiClient.create(FaqApi.class).getMyQuestions(params)
            .enqueue(new Callback<QuestionsBean>() {
                @Override
                public void onResponse(Call<QuestionsBean> call,
                                       Response<QuestionsBean> response) {
                    // Runs before the staleness check, so every reply closes the loading
                    // indicator.
                    dismissLoading();
                    if (seq != requestSeq) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        QuestionsBean result = response.body();
                        // A first page replaces the list, clearing it even when the reply holds no
                        // items.
                        if (offset == 0) {
                            recyclerView.refreshComplete();
                            questions.clear();
                            refreshAdapter();
                        } else {
                            recyclerView.loadMoreComplete();
                        }
                        if (result != null && result.getItems() != null && result
                            .getItems().size() > 0) {
                            questions.addAll(result.getItems());
                            refreshAdapter();
                            // Example with pageSize 10 and total 10: the first page leaves 10
                            // rows, which reaches the total, so further loading is turned off at
                            // once.
                            if (questions.size() >= result.getTotal()) {
                                recyclerView.loadMoreComplete();
                                if (recyclerView != null) {
                                    recyclerView.setNoMore(true);
                                }
                            }
                        }
                    }
                    // Also reached on an unsuccessful HTTP reply, which leaves the rows unchanged.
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
        // The offset is the number of rows held, so the next page follows the last received one.
        loadData(questions.size());
    }

    @Override
    public void searchByWord(String word) {
        // Resets loaded and restarts at offset 0 with the new word.
        searchWord = word;
        loaded = false;
        loadFirstPage();
    }

    public void updateEmptyState() {
        finishLoading();
        // Set on any finished request so setUserVisibleHint and loadIfNeeded stop reloading.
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

    private void onItemClicked(final int position, final QuestionItemBean questionItem) {
        // The detail screen is opened with the bean's question id as received from the server.
        FaqQuestionDetail3Activity.start(activity, questionItem.getQuestion_id());
    }
}
