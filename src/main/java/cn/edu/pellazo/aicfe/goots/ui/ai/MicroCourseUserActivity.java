/*
 * Lists the video resources of one user, identified by the "user_id" extra that start puts in the
 * intent. Refresh and the failure-state retry request offset 0, and load-more requests from the
 * current list size. The first page replaces the shared resources list, which the adapter renders,
 * and later pages are appended to it. Tapping an item opens its detail screen with an empty search
 * token.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.MicroCourseAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.crop.util.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.ResourceApi;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MicroCourseUserActivity extends BaseActivity {

    private MicroCourseAdapter adapter;
    private XRecyclerView recyclerView;
    private List<GootsResourcesBean> resources = new ArrayList<>();
    private LoadingView loadingView;
    private String userId;
    /**
     * 20 on tablets, 10 otherwise; set in initViews before the first request.
     */
    private int pageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_course_user);
        initViews();
    }

    private void initViews() {
        // 分页大小根据屏幕尺寸自适应:大屏设备(平板/pad)首屏 20 条，常规屏 10 条
        pageSize = ScreenUtils.isTablet(context) ? 20 : 10;
        userId = getIntent().getStringExtra("user_id");
        setTitleText("微课");
        recyclerView = findViewById(R.id.recycler_view);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserResources(0);
            }
        });
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadUserResources(0);
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of items already shown, so 10 loaded items request the
                // page starting at 10.
                loadUserResources(resources.size());
            }
        });
        adapter = new MicroCourseAdapter(activity, resources);
        adapter.setOnItemClickListener(position -> openResource(position));
        recyclerView.setAdapter(adapter);
        loadUserResources(0);
    }

    private void loadUserResources(int offset) {
        // Without a user id no request is made; the spinners stop and the empty state is shown.
        if (TextUtils.isEmpty(userId)) {
            ToastHelper.showToastText("无法获取用户信息，请重试");
            finishLoading();
            updateEmptyState();
            return;
        }
        // The fast-click guard applies only when the offset equals the list size, that is on
        // load-more, or on offset 0 while the list is empty. A refresh with 10 items shown passes
        // offset 0, which differs from 10, so it skips the guard.
        if (offset == resources.size() && ClickGuard.isFastClick("get_user_micro_course_list")) {
            finishLoading();
            updateEmptyState();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("limit", this.pageSize);
        map.put("offset", offset);
        map.put("user_id", userId);
        map.put("asset_type", "video");
        // Shown before the request starts and dismissed in both callbacks.
        showLoading();
        ApiClient.getResourceService(ResourceApi.class).getMicroCourseList(map).enqueue(new Callback<GootsBaseResult<GootsResourcesBean>>() {
            @Override
            public void onFailure(Call<GootsBaseResult<GootsResourcesBean>> call, Throwable throwable) {
                dismissLoading();
                finishLoading();
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<GootsBaseResult<GootsResourcesBean>> call, Response<GootsBaseResult<GootsResourcesBean>> response) {
                dismissLoading();
                finishLoading();
                if (response.isSuccessful() && response.body() != null) {
                    GootsBaseResult<GootsResourcesBean> result = response.body();
                    // Uses the requested offset rather than the current list size, so only a
                    // request for offset 0 clears the old items.
                    if (offset == 0) {
                        resources.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (result.getItems() != null) {
                        resources.addAll(result.getItems());
                        adapter.notifyDataSetChanged();
                    }
                }
                updateEmptyState();
            }
        });
    }

    private void openResource(int position) {
        try {
            // No search context exists here, so the token is empty. An out-of-range position is
            // caught below and the tap is ignored.
            ActivityNavigator.openMicroCourseDetail(activity, resources.get(position), false, "", new ResourcePlayRecordBody("ai"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateEmptyState() {
        if (loadingView == null) {
            return;
        }
        if (resources == null || resources.isEmpty()) {
            loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
        } else {
            loadingView.showContent();
        }
    }

    /**
     * Shared by refresh and load-more, so it calls both loadMoreComplete and refreshComplete
     * without tracking which one started.
     */
    private void finishLoading() {
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
    }

    /**
     * 跳转至用户微课列表页
     *
     * @param activity 调用方 Activity
     * @param userId   用户 ID
     */
    public static void start(Activity activity, String userId) {
        Intent intent = new Intent(activity, MicroCourseUserActivity.class);
        intent.putExtra("user_id", userId);
        activity.startActivity(intent);
    }
}
