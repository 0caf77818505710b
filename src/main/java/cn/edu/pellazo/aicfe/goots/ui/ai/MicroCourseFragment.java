/*
 * Shows a paged, pull-to-refresh list of video resources. The sort mode comes from the "type"
 * argument: modes 1 to 3 run a resource search with a sort key, and mode 4 lists course
 * collections from a second service. Filter setters, the failure-state click and the list's
 * refresh and load-more callbacks all end in loadData. loadData resets the offset on refresh and
 * picks the request. Both request paths share the resources list, which the adapter also renders,
 * along with offset and pageSize, and they advance offset by one page after each non-final page.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.MicroCourseAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsResourcesResult;
import cn.edu.pellazo.aicfe.goots.crop.util.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.LogReporter;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.ResourceApi;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MicroCourseFragment extends BaseFragment implements MicroCourseAdapter.OnItemClickListener, XRecyclerView.LoadingListener {
    private XRecyclerView recyclerView;
    private LoadingDialog progressDialog;
    private MicroCourseAdapter adapter;
    private LoadingView loadingView;
    /**
     * Set from the "type" argument in readArguments; any value outside 1 to 4 makes loadData send
     * no request at all.
     */
    private int sortMode = 1; //排序方式: 1 - 最新发布、2 - 播放最多、3 - 评价最高、4 - 资源合集

    /**
     * The adapter gets this same instance in initView, so it is only ever cleared and appended to
     * in place, never reassigned; each change is followed by notifyDataSetChanged.
     */
    private List<GootsResourcesBean> resources = new ArrayList<>();
    private String courseName = "全部";
    private String courseType = "全部";
    private String eduPeriod = "全部";
    private String keyword = "";
    // 分页大小根据屏幕尺寸自适应:常规屏 10、大屏平板 20
    private int pageSize = 10;
    // 分页偏移量
    private int offset = 0;
    private boolean excellentOnly = false;
    /**
     * Log URL built from the search parameters and passed to the detail screen on item click; it
     * is kept across load-more pages so every page of one search reports the same token.
     */
    private String searchToken = "";

    /**
     * onDestroy nulls this, so onRefresh and onLoadMore recreate it on demand.
     */
    private RefreshHandler handler = new RefreshHandler(this);
    /**
     * Start times used to throttle repeated refresh and load-more requests; see updateLoadTime.
     */
    private long lastRefreshTime = 0;
    private long lastLoadMoreTime = 0;

    /**
     * Builds the query from the current filters and the offset as it stands now, then applies the
     * reply: the first page replaces the list, later pages append. Paging example with pageSize 10
     * and total 25: offset 0 returns 10 items and moves offset to 10, offset 10 moves it to 20,
     * and at offset 20, since 20 + 10 >= 25, the list is marked as having no more pages and offset
     * stays 20.
     */
    private void loadResourceList(final boolean isLoadMore, String sortType) {
        Map<String, String> map = new HashMap<>();
        // 分页参数:limit 每页条数、offset 偏移量
        map.put("limit", pageSize + "");
        map.put("offset", offset + "");
        //关键字条件
        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword + "");
        }
        //学科条件,“全部”时表示取全部学科课程
        if (!TextUtils.isEmpty(courseName)) {
            String courseShortCode = CodeDBManager.getManager().getCodeByName(courseName);
            // The code lookup may return the name itself, for example for "全部". In that case no
            // course parameter is sent, so all subjects are searched.
            if (!TextUtils.isEmpty(courseShortCode) && !courseShortCode.equals(courseName)) {
                map.put("course", CodeDBManager.getManager().getCodeByName(courseName));
            }
        }
        //类型条件,“全部”为全部类型资源
        if (!TextUtils.isEmpty(courseType) && !TextUtils.isEmpty(getNoCourseType()) && !TextUtils.equals(courseType, "全部")) {
            map.put("no_course_type", getNoCourseType());
        }
        //学段条件,“全部”为全部学段
        if (!TextUtils.isEmpty(eduPeriod) && !TextUtils.equals(eduPeriod, "全部")) {
            // Only these two period names map to a code; any other non-"全部" value adds no
            // edu_period parameter.
            if (TextUtils.equals(eduPeriod, "初中")) {
                map.put("edu_period", "P2");
            } else if (TextUtils.equals(eduPeriod, "高中")) {
                map.put("edu_period", "P3");
            }
        }
        if (excellentOnly) {
            map.put("excellent", "true");
        }
        map.put("sort_type", sortType);
        map.put("asset_type", "video");
        // 刷新或尚无搜索标识时重新生成
        if (!isLoadMore || TextUtils.isEmpty(searchToken)) {
            searchToken = LogReporter.buildLogUrl(LogReporter.rssSearchUrl, map, "搜索标题/描述");
        }

        ResourceApi resourceApi = ApiClient.getResourceService(ResourceApi.class);
        resourceApi.searchResources(map).enqueue(new Callback<GootsResourcesResult>() {

            @Override
            public void onFailure(Call<GootsResourcesResult> call, Throwable throwable) {
                // On failure the spinner stops and the failure state is shown, but items already
                // loaded stay in the list.
                finishLoading(isLoadMore);
                showNetworkError();
            }

            @Override
            public void onResponse(Call<GootsResourcesResult> call, Response<GootsResourcesResult> response) {
                finishLoading(isLoadMore);
                if (response.isSuccessful() && response.body() != null) {
                    GootsResourcesResult result = response.body();

                    // offset is 0 only on the first page after a refresh, so old results are
                    // dropped before the new page is appended.
                    if (offset == 0) {
                        resources.clear();
                        adapter.notifyDataSetChanged();
                    }

                    if (result.getItems() != null) {
                        resources.addAll(result.getItems());
                        adapter.notifyDataSetChanged();

                        if (offset + pageSize >= result.getTotal()) {
                            if (recyclerView != null) {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            offset += pageSize;
                        }
                    }
                }
                // Runs for unsuccessful or empty replies too, so an error reply with no items
                // already loaded shows the empty state.
                updateEmptyState();
            }
        });
    }

    /**
     * Collection mode takes only the course and keyword filters; courseType, eduPeriod and
     * excellentOnly are not sent, and searchToken is not rebuilt. End of data is found from the
     * total count. With total 15 and pageSize 10, the first page makes 10 < 15 and moves offset to
     * 10. The second page brings the list to 15, which is not below 15, so the list is marked as
     * having no more pages.
     */
    private void loadCourses(final boolean isLoadMore) {
        Map<String, String> map = new HashMap<>();

        if (!TextUtils.isEmpty(courseName)) {
            String courseShortCode = CodeDBManager.getManager().getCodeByName(courseName);
            if (!TextUtils.isEmpty(courseShortCode) && !courseShortCode.equals(courseName)) {
                map.put("course", CodeDBManager.getManager().getCodeByName(courseName));
            }
        }
        map.put("limit", pageSize + "");
        map.put("offset", offset + "");
        map.put("resource_types", "course");
        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        }
        map.put("isHss", "1");
        GootsApi gootsApi = ApiClient.getGootsService(GootsApi.class);
        gootsApi.getBnuResources(map).enqueue(new Callback<GootsResourcesResult>() {

            @Override
            public void onFailure(Call<GootsResourcesResult> call, Throwable throwable) {
                // Unlike the search path, a failure here shows the empty state rather than the
                // network failure state.
                finishLoading(isLoadMore);
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<GootsResourcesResult> call, Response<GootsResourcesResult> response) {
                finishLoading(isLoadMore);
                if (response.isSuccessful() && response.body() != null) {
                    GootsResourcesResult result = response.body();

                    if (offset == 0) {
                        resources.clear();
                        adapter.notifyDataSetChanged();
                    }

                    if (result.getItems() != null) {
                        resources.addAll(result.getItems());
                        adapter.notifyDataSetChanged();

                        if (resources.size() < result.getTotal()) {
                            offset += pageSize;
                        } else if (recyclerView != null) {
                            recyclerView.setNoMore(true);
                        }
                    }
                }
                updateEmptyState();
            }
        });
    }

    /**
     * 将课程类型映射为接口的 no_course_type 参数值。
     * 未知类型返回空串。
     */
    private String getNoCourseType() {
        // The only caller checks courseType is non-empty first, so this String switch never
        // receives null, which would throw.
        switch (courseType) {
            case "高频知识点":
                return "HFCOACH";
            case "中考专题":
                return "MIDE";
            case "高考专题":
                return "HIGE";
            case "学科资源":
                return "NONE";
            case "体质健康资源":
                return "PHYSICAL";
            case "心理健康资源":
                return "PSYCHOLOGY";
            case "学生加油站":
                return "STUS";
            case "其他专题":
                return "OTHER";
            default:
                return "";
        }
    }

    /**
     * Does nothing until initView has found the list view. A refresh clears the list's no-more
     * flag and rewinds offset to 0 before the request is built from it.
     */
    private void loadData(final boolean isLoadMore) {
        if (recyclerView == null) {
            return;
        }
        if (!isLoadMore) {
            recyclerView.reset();
        }
        if (!isLoadMore) {
            offset = 0;
        }

        // The time is stored when the request starts, not when it finishes, so the throttle window
        // in onRefresh and onLoadMore counts from the start.
        updateLoadTime(isLoadMore);
        switch (sortMode) {
            case 1:
                //最新发布
                loadResourceList(isLoadMore, "newest");
                break;
            case 2:
                //播放最多
                loadResourceList(isLoadMore, "most_play");
                break;
            case 3:
                //评价最高
                loadResourceList(isLoadMore, "evaluate");
                break;
            case 4:
                //资源合集
                loadCourses(isLoadMore);
        }
    }

    /**
     * The type argument becomes sortMode in readArguments.
     */
    public static MicroCourseFragment newInstance(int type) {
        MicroCourseFragment fragment = new MicroCourseFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces all five filters and reloads from the first page.
     */
    public void applyFilters(String courseName, String courseType, String eduPeriod, String keyword, boolean excellentOnly) {
        this.courseName = courseName;
        this.courseType = courseType;
        this.eduPeriod = eduPeriod;
        this.keyword = keyword;
        this.excellentOnly = excellentOnly;
        loadData(false);
    }

    /**
     * Leaves courseType and eduPeriod as they were.
     */
    public void applySearch(String courseName, String keyword, boolean excellentOnly) {
        this.courseName = courseName;
        this.keyword = keyword;
        this.excellentOnly = excellentOnly;
        loadData(false);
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
     * Ends only the spinner matching the request that started it. It assumes recyclerView is set,
     * which loadData has already checked before any request.
     */
    private void finishLoading(boolean isLoadMore) {
        if (isLoadMore) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.refreshComplete();
        }
    }

    private void updateLoadTime(boolean isLoadMore) {
        if (isLoadMore) {
            lastLoadMoreTime = System.currentTimeMillis();
        } else {
            lastRefreshTime = System.currentTimeMillis();
            // Resetting this means the first load-more after a refresh is never throttled.
            lastLoadMoreTime = 0L;
        }
    }

    private void showNetworkError() {
        if (loadingView == null) {
            return;
        }
        loadingView.showState(LoadingView.STATE_FAILURE, R.string.no_network_tip);
    }

    @Override
    public void onRefresh() {
        long currentMillis = System.currentTimeMillis();
        // A refresh within connectTimeoutMs of the last one sends no request. Message 1001 stops
        // the refresh spinner after 500 ms instead. lastRefreshTime is not updated here, so the
        // window still counts from the last real refresh.
        if (currentMillis - lastRefreshTime < MyApplication.connectTimeoutMs) {
            if (handler == null) {
                handler = new RefreshHandler(this);
            }
            handler.sendEmptyMessageDelayed(1001, 500);
            return;
        }
        loadData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (handler != null) {
            // Drops pending throttle messages so the handler does not touch the list after the
            // fragment is destroyed.
            handler.removeMessages(1001);
            handler.removeMessages(1002);
            handler = null;
        }
    }

    @Override
    public void onLoadMore() {
        long currentMillis = System.currentTimeMillis();
        // A load-more within readTimeoutMs of the last one shows a toast and sends no request;
        // message 1002 clears the list's no-more flag after 500 ms.
        if (currentMillis - lastLoadMoreTime < MyApplication.readTimeoutMs) {
            ToastHelper.showToastRes(R.string.load_more_fast);
            if (handler == null) {
                handler = new RefreshHandler(this);
            }
            handler.sendEmptyMessageDelayed(1002, 500);
            return;
        }
        // 上拉加载更多
        loadData(true);
    }

    @Override
    public void onItemClick(int position) {
        try {
            // Without a keyword the token is emptied, so the detail screen receives an empty
            // token, and the next load-more rebuilds it.
            if (TextUtils.isEmpty(keyword)) {
                searchToken = "";
            }
            // An out-of-range position throws here and is caught below, so the tap is ignored.
            ActivityNavigator.openMicroCourseDetail(getActivity(), resources.get(position), false, searchToken, new ResourcePlayRecordBody("ai"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readArguments(Bundle arguments) {
        // 分页大小根据屏幕尺寸自适应:大屏设备(平板/pad)首屏 20 条，常规屏 10 条
        pageSize = ScreenUtils.isTablet(context) ? 20 : 10;
        // Relies on the arguments bundle that newInstance sets.
        sortMode = getArguments().getInt("type");
    }

    @Override
    public void initView() {
        loadingView = rootView.findViewById(R.id.loading_view);
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the failure state goes through onRefresh, so it is subject to the
                // same throttle.
                onRefresh();
            }
        });
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        progressDialog = new LoadingDialog(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        adapter = new MicroCourseAdapter(getActivity(), resources);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The first load uses the sortMode and pageSize set in readArguments.
        loadData(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_micro_course;
    }

    // 请求过于频繁时,延迟结束刷新或加载状态
    @SuppressLint("HandlerLeak")
    class RefreshHandler extends Handler {

        public RefreshHandler(Fragment fragment) {
            new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1001 comes from onRefresh and ends the refresh spinner; every other message, in
            // practice 1002 from onLoadMore, clears the no-more flag. recyclerView is read from
            // the enclosing fragment.
            if (msg.what == 1001) {
                recyclerView.refreshComplete();
            } else {
                recyclerView.setNoMore(false);
            }
        }
    }

    @Override
    public void onFirstShow() {
    }
}
