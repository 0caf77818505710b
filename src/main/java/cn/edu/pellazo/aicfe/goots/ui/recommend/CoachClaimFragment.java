/*
 * Shows a paged list of tutoring claims with pull-to-refresh, load-more and two drop-down filters.
 * reload resets offset to 0 and calls loadClaims, which sends offset, limit and any chosen status
 * and subject filters. Its callbacks drop responses from superseded requests by comparing against
 * requestSeq. A page fetched from offset 0 replaces the list, and later pages are appended, with
 * offset advanced to the list size and total stored. onLoadFinished then sets the no-more footer
 * and the empty or content state. Visibility callbacks show a guide highlighting the post-question
 * button, and a RESULT_OK activity result triggers a reload.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CoachClaimBean;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.CoachClaimApi;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;
import cn.edu.pellazo.aicfe.goots.view.AdaptiveRelativeGuide;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 辅导认领列表
 */
public class CoachClaimFragment extends BaseFragment {

    private XRecyclerView claimListView; // 认领列表
    private ClaimListAdapter claimAdapter;

    private LoadingView loadingView; // 加载界面

    private TextView subjectView; // 学科筛选
    private TextView statusView; // 状态筛选
    private PopupWindow subjectPopup;
    private PopupWindow statusPopup;
    /**
     * Null until the user picks a filter; loadClaims reads both to build its filter parameters.
     */
    public SortEntity subjectSort;
    public SortEntity statusSort;

    private TextView sendQuestionView;
    private LinearLayout filterLayout;

    private List<CoachClaimBean> claimList = new ArrayList<>();

    private Controller createGuide;
    /**
     * Index of the next item to request; after a successful non-empty page it equals the number of
     * items held.
     */
    private int offset = 0;
    private int limit = 10;
    /**
     * Item count reported by the server for the current filters; compared with offset to decide
     * whether more pages exist.
     */
    private int total = 0;
    /**
     * Incremented for each request; a callback whose captured id no longer matches belongs to a
     * superseded request.
     */
    private int requestSeq = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coach_claim;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        reload();
    }

    @Override
    public void initView() {
        claimListView = rootView.findViewById(R.id.rv_coach_claim);
        loadingView = rootView.findViewById(R.id.loading_view);

        subjectView = rootView.findViewById(R.id.tv_subject);
        statusView = rootView.findViewById(R.id.tv_status);

        sendQuestionView = rootView.findViewById(R.id.tv_send_coach_question);
        filterLayout = rootView.findViewById(R.id.ll_filter);

        // Retry calls loadClaims with the current offset, without resetting it, so a failed later
        // page is fetched again rather than the first.
        loadingView.setFailureOnClickListener(view -> onRetryClick(view));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(claimListView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        claimListView.setLayoutManager(linearLayoutManager);
        //设置XRecyclerView的ProgressStyle
        claimListView.setRefreshProgressStyle(22);
        claimListView.setLaodingMoreProgressStyle(7);

        claimListView.setLoadingMoreEnabled(true);
        claimListView.setPullRefreshEnabled(true);
        //设置XRecyclerView的刷新和加载更多监听
        claimListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                reload();
            }

            @Override
            public void onLoadMore() {
                loadClaims();
            }
        });

        // A tapped row hands its bean to the router, which opens the detail screen.
        claimAdapter = new ClaimListAdapter(context, claimList, (item, position) -> onItemClick(item, position));
        claimListView.setAdapter(claimAdapter);

        subjectView.setOnClickListener(filterClickListener);
        statusView.setOnClickListener(filterClickListener);
        sendQuestionView.setOnClickListener(filterClickListener);

        // Runs before any data arrives, so the empty-state view shows and no-more is set from
        // offset 0 and total 0 until the first response.
        onLoadFinished();
    }

    private void onRetryClick(View view) {
        loadClaims();
    }

    private void onItemClick(CoachClaimBean item, int position) {
        CoachClaimRouter.toDetail(context, item);
    }

    private View.OnClickListener filterClickListener = view -> onViewClick(view);

    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_coach_question: // 发问答疑
                // Repeated taps within the guard's window under this key are ignored, so the
                // create screen opens once.
                if(ClickGuard.isFastClick("one2one_new_fragment_send_coach_question")){
                    break;
                }
                CoachClaimRouter.toCreate(context);
                break;
            case R.id.tv_subject: // 学科筛选
                showSubjectFilter();
                break;
            case R.id.tv_status: // 状态筛选
                showStatusFilter();
                break;
        }

    }

    public static CoachClaimFragment newInstance() {
        return new CoachClaimFragment();
    }

    @Override
    public void initListener() {

    }

    /**
     * 刷新数据
     */
    public void reload() {
        // Resetting offset also makes the response callback clear the list, because the request is
        // captured with offset 0.
        offset = 0;
        loadClaims();
    }

    private void loadClaims() {
        // If a filter change fires request 2 while request 1 is in flight, request 1's late
        // callback sees 1 != 2 and returns without touching the list.
        final int requestId = ++requestSeq;
        // Captured because the offset field can change before this request's callback runs.
        final int requestOffset = offset;
        Map<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        params.put("limit", limit);

        // A type-220 entry sends is_claimed plus status 1, and a type-218 entry sends status.
        // "待认领" sends is_claimed "0" with status 1, "已结束" sends status "2", and "all" sends
        // nothing.
        if (statusSort != null && !TextUtils.isEmpty(statusSort.getSort()) && !TextUtils.equals(statusSort.getSort(), "all")) {
            if (statusSort.getType() == 220) {
                params.put("is_claimed", statusSort.getSort());
                params.put("status", 1);
            } else if (statusSort.getType() == 218) {
                params.put("status", statusSort.getSort());
            }
        }

        // The subject's sort value, a code looked up when the popup was built, is sent as course.
        if (subjectSort != null && !TextUtils.isEmpty(subjectSort.getSort()) && !TextUtils.equals(subjectSort.getSort(), "all")) {
            params.put("course", subjectSort.getSort());
        }

        ApiClient.create(CoachClaimApi.class).getList(params)
                .enqueue(new Callback<GootsBaseResult<CoachClaimBean>>() {
                    @Override
                    public void onFailure(Call<GootsBaseResult<CoachClaimBean>> call, Throwable t) {
                        if (requestId != requestSeq) {
                            return;
                        }
                        // On failure the list is kept as it was, and only the loading state and
                        // footer are updated.
                        ToastUtils.show("获取辅导认领列表信息失败，请稍后重试。");
                        onLoadFinished();
                    }

                    @Override
                    public void onResponse(Call<GootsBaseResult<CoachClaimBean>> call, Response<GootsBaseResult<CoachClaimBean>> response) {
                        if (requestId != requestSeq) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            // The list is cleared only when this request started from offset 0.
                            if (requestOffset == 0) {
                                claimList.clear();
                                claimAdapter.notifyDataSetChanged();
                            }
                            // total is updated even when the page is empty.
                            total = response.body().getTotal();
                            // An empty page leaves offset unchanged, so only total decides the
                            // footer state.
                            if (response.body().getItems() != null && response.body().getItems().size() > 0) {
                                claimList.addAll(response.body().getItems());
                                claimAdapter.notifyDataSetChanged();
                                // After two full pages of 10, offset becomes 20 and the next
                                // load-more asks from 20.
                                offset = claimList.size();
                            }
                        }
                        // Also runs for a non-2xx or empty response, ending the refresh spinner
                        // without changing the list.
                        onLoadFinished();
                    }
                });
    }

    private void onLoadFinished() {
        refreshLoadMoreState();

        if (loadingView != null) {
            if (claimList.isEmpty()) {
                loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
            } else {
                loadingView.showContent();
            }
        }
    }

    private void refreshLoadMoreState() {
        if (claimListView != null) {
            claimListView.refreshComplete();
            // With offset 20 and total 25, load-more stays enabled; at 25 of 25 the footer shows
            // no more.
            if (offset < total) {
                claimListView.setNoMore(false);
            } else {
                claimListView.setNoMore(true);
            }
        }
    }

    private void showCreateGuide() {
        // The guide is built once, under a fixed label, highlighting the post-question button.
        if (createGuide == null) {
            Builder builder = NewbieGuide.with(context);
            builder.setLabel("coach_claim_create");
            GuidePage page = GuidePage.newInstance();
            page.addHighLight(sendQuestionView,
                    HighLight.Shape.ROUND_RECTANGLE,
                    DensityUtils.dp2px(6.0F),
                    DensityUtils.dp2px(6.0F),
                    new AdaptiveRelativeGuide(R.layout.guide_coach_claim_create,
                            Gravity.BOTTOM, DensityUtils.dp2px(10.0F), AdaptiveRelativeGuide.Align.RIGHT, 200));
            builder.addGuidePage(page);
            createGuide = builder.build();
        }

        if (createGuide != null) {
            // Shown only while the fragment is visible and the button is on screen.
            if (isVisible() && sendQuestionView != null && sendQuestionView.getVisibility() == View.VISIBLE) {
                createGuide.show();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showCreateGuide();
        }
        LogUtils.e("CoachClaimFragment", "onHiddenChanged: " + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            if (!isHidden()) {
                showCreateGuide();
            }
        }
        LogUtils.e("CoachClaimFragment", "onResume getUserVisibleHint: " + getUserVisibleHint());
        LogUtils.e("CoachClaimFragment", "onResume isHidden: " + isHidden());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showCreateGuide();
        }
    }

    /**
     * 显示状态筛选框
     */
    private void showStatusFilter() {
        // The popup and its entries are built once; "all" is the first entry, and the others carry
        // the type that loadClaims uses to pick its parameters.
        if (statusPopup == null) {
            // 状态筛选
            List<SortEntity> statusList = new ArrayList<>();
            statusList.add(new SortEntity("全部状态", "all", 218, true));
            statusList.add(new SortEntity("已认领", "1", 220));
            statusList.add(new SortEntity("待认领", "0", 220));
            statusList.add(new SortEntity("已结束", "2", 218));
            statusPopup = PopupUtils.show(context, statusList, new PopupUtils.OnSelectListener() {
                @Override
                public void onSelect(int position, SortEntity sort) {
                    if (sort != null && !TextUtils.isEmpty(sort.getName())) {
                        // Picking the entry already shown in the header returns early, so it
                        // causes no extra reload.
                        if (TextUtils.equals(statusView.getText().toString(), sort.getName())) {
                            return;
                        }
                        statusView.setText(sort.getName());
                        statusSort = sort;
                        reload();
                    }
                }

                @Override
                public void onDismiss() {
                    // Clears the header's selected highlight that was set when the popup opened.
                    statusView.setSelected(false);
                }
            });
        }

        // An already showing popup is not shown again.
        if (statusPopup.isShowing()) {
            return;
        }

        PopupUtils.showAsDropDown(context, statusPopup, filterLayout, 0, 0);
        statusView.setSelected(true);
    }

    /**
     * 显示学科筛选框
     */
    private void showSubjectFilter() {
        if (subjectPopup == null) {
            // 学科筛选
            List<SortEntity> subjectList = new ArrayList<>();
            subjectList.add(new SortEntity("全部学科", "all", 217, true));
            // Each subject name becomes an entry whose sort value is that name's code from
            // CodeDBManager.
            List<String> subjects = CodeListUtils.getTypeList(activity, "course_hss", R.array.screen_subject);
            for (int i = 0; i < subjects.size(); i++) {
                subjectList.add(new SortEntity(subjects.get(i), CodeDBManager.getManager().getCodeByName(subjects.get(i)), 217));
            }

            subjectPopup = PopupUtils.show(context, subjectList, new PopupUtils.OnSelectListener() {
                @Override
                public void onSelect(int position, SortEntity sort) {
                    if (sort != null && !TextUtils.isEmpty(sort.getName())) {
                        if (TextUtils.equals(subjectView.getText().toString(), sort.getName())) {
                            return;
                        }
                        subjectView.setText(sort.getName());
                        subjectSort = sort;
                        reload();
                    }
                }

                @Override
                public void onDismiss() {
                    subjectView.setSelected(false);
                }
            });
        }

        if (subjectPopup.isShowing()) {
            return;
        }

        PopupUtils.showAsDropDown(context, subjectPopup, filterLayout, 0, 0);
        subjectView.setSelected(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from a started screen, such as the detail screen after a cancel or delete,
        // reloads from the first page.
        if (resultCode == Activity.RESULT_OK) {
            reload();
        }
    }
}
