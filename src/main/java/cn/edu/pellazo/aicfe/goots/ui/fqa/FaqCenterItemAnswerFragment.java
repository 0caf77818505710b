/*
 * Pages answer items from FaqApi.getMyAnswers into a list shown by MyAnswerAdapter, and opens
 * FaqQuestionDetail3Activity with an item's question id when a row is tapped. The base class sends
 * pull-to-refresh, filter choices, search and first visibility to loadData(0), which starts over
 * and replaces the list when the reply arrives. loadMore passes the current list size as the next
 * offset. A sequence counter drops replies from superseded requests, and updateEmptyState runs
 * after every accepted reply or failure to stop the indicators, mark the list loaded and switch
 * between the list and the empty view.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.FaqMyAnswerItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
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

public class FaqCenterItemAnswerFragment extends FaqCenterItemBaseFragment {

    /**
     * Passed to the adapter in setupAdapter; it is only changed in place with clear and addAll,
     * each followed by refreshAdapter.
     */
    private final List<FaqMyAnswerItemBean> answers = new ArrayList<>();

    private MyAnswerAdapter adapter;

    /**
     * Incremented only when a first page is requested; load-more requests reuse the current value,
     * so a later refresh or filter change makes any reply still in flight stale.
     */
    private int requestSeq;

    public static FaqCenterItemAnswerFragment newInstance() {
        Bundle args = new Bundle();
        // Read back into type by the base readArguments; since it is not 101, the quality checkbox
        // stays hidden for this list.
        args.putInt("type", 103);
        FaqCenterItemAnswerFragment fragment = new FaqCenterItemAnswerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupAdapter() {
        adapter = new MyAnswerAdapter(context, answers);
        adapter.setMode(103);
        adapter.setOnAnswerClickListener(new MyAnswerAdapter.OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position, FaqMyAnswerItemBean myAnswer) {
                FaqQuestionDetail3Activity.start(activity, myAnswer.getQuestionId());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void finishLoading() {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void loadData(final int offset) {
        // Views are bound in initViews; a call that comes earlier, for example from
        // setUserVisibleHint, does nothing.
        if (recyclerView == null) {
            return;
        }
        // A blocked load-more call returns before showLoading. The key suffix is specific to this
        // list.
        if (offset > 0 && ClickGuard.isFastClick("FAQCenterItemFragment_loadData_" + "my_answer")) {
            recyclerView.loadMoreComplete();
            return;
        }
        // Example: two refreshes take seq 1 then 2; if the first reply arrives after the second
        // request, 1 != 2 and it is dropped, while a load-more issued after the second refresh
        // carries 2 and is accepted.
        final int seq = offset == 0 ? ++requestSeq : requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(pageSize));
        // A filter whose sort key is empty or "all" adds no status field, so the request carries
        // no status constraint.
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
        ApiClient.create(FaqApi.class).getMyAnswers(params).enqueue(new Callback<GootsBaseResult<FaqMyAnswerItemBean>>() {
            @Override
            public void onResponse(Call<GootsBaseResult<FaqMyAnswerItemBean>> call,
                Response<GootsBaseResult<FaqMyAnswerItemBean>> response) {
                // Runs before the staleness check, so every reply, stale or not, closes the
                // loading indicator.
                dismissLoading();
                if (seq != requestSeq) {
                    return;
                }
                if (response.isSuccessful()) {
                    GootsBaseResult<FaqMyAnswerItemBean> result = response.body();
                    // A first page replaces the list: it is cleared even when the reply has no
                    // items, so an empty result ends in the empty state.
                    if (offset == 0) {
                        recyclerView.refreshComplete();
                        answers.clear();
                        refreshAdapter();
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    if (result != null && result.getItems() != null && result.getItems().size() > 0) {
                        answers.addAll(result.getItems());
                        refreshAdapter();
                        // Example with pageSize 10 and total 23: offsets 0, 10 and 20 leave 10, 20
                        // and 23 rows; only the last reaches the total and turns off further
                        // loading.
                        if (answers.size() >= result.getTotal()) {
                            recyclerView.loadMoreComplete();
                            if (recyclerView != null) {
                                recyclerView.setNoMore(true);
                            }
                        }
                    }
                }
                // Also reached on an unsuccessful HTTP reply, which leaves the rows as they were.
                updateEmptyState();
            }

            @Override
            public void onFailure(Call<GootsBaseResult<FaqMyAnswerItemBean>> call, Throwable t) {
                dismissLoading();
                if (seq != requestSeq) {
                    return;
                }
                // A failed request leaves the rows unchanged; if there are none, the empty state
                // is shown.
                updateEmptyState();
            }
        });
    }

    @Override
    public void loadMore() {
        // The next offset is the number of rows already held, so each page starts right after the
        // last received row.
        loadData(answers.size());
    }

    @Override
    public void searchByWord(String word) {
        // Resets loaded and starts over at offset 0; an empty word drops the word field from this
        // and later requests.
        searchWord = word;
        loaded = false;
        loadFirstPage();
    }

    public void updateEmptyState() {
        finishLoading();
        // Set on every accepted reply or failure, so setUserVisibleHint and loadIfNeeded stop
        // reloading once one request has finished.
        loaded = true;
        if (loadingView == null) {
            return;
        }
        if (answers.size() > 0) {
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
