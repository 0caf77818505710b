/*
 * Shows a paged, pull-to-refresh list of teachers in an XRecyclerView, fetched from one of three
 * endpoints picked by the "type" argument, with an optional course filter. loadData builds limit
 * and offset parameters and enqueues a Retrofit call, whose callback hands the body to
 * handleResult; that merges items into the teachers list the adapter displays, advances mOffset or
 * marks the end, and updates the empty state. An mOffset of zero means a first-page load, which
 * clears the list and bumps requestGeneration so replies to older requests are dropped. Refresh
 * and load-more gestures that come too soon after the previous load send no request; a
 * PagingHandler message just ends the spinner 500 ms later. Tapping a row opens a teacher detail
 * screen, and the coach button goes through CallTeacherPresenter, whose view callbacks close the
 * progress dialog.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.TeacherListAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.RecommendBean;
import cn.edu.pellazo.aicfe.goots.crop.util.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.listener.CoachSelectListener;
import cn.edu.pellazo.aicfe.goots.listener.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CallTeacherPresenter;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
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

public class One2OneItemFragment extends BaseFragment implements TeacherListAdapter.OnItemClickListener, ItemClickListener, CoachSelectListener, XRecyclerView.LoadingListener, CallTeacherPresenter.CallTeacherView {

    private XRecyclerView recyclerView;
    private LoadingView loadingView;
    private LoadingDialog progressDialog;
    private TeacherListAdapter adapter;
    /**
     * Same list instance the adapter is built with in initView; handleResult changes it in place
     * and then notifies the adapter, so replacing it also needs adapter.setData.
     */
    private List<GuideTeacherInfo> teachers = new ArrayList<>();
    /**
     * Set by startCoachCall and read back through getTeacherId.
     */
    private String teacherId;
    private CallTeacherPresenter presenter;
    /**
     * The default value means no filter, so the request carries no "course" parameter.
     */
    private String courseName = "全部";
    /**
     * Offset of the next page to ask for; zero marks a first-page load, which clears the list,
     * restarts the generation and drives the external loading indicator.
     */
    private int mOffset = 0;
    /**
     * Overwritten in initDataOnCreate: 20 on tablets, 10 otherwise.
     */
    private int mLimit = 10;
    /**
     * Chooses both the endpoint and the merge rule in handleResult: 1 uses getRecommendTeachers
     * with reordering and de-duplication, 2 getFilteredTeachers and 3 getMasterCollection with
     * plain appends.
     */
    private int type = 1;
    /**
     * Total reported by the last accepted response, compared with mOffset to decide whether more
     * pages remain.
     */
    private int total = 0;
    private PagingHandler handler = new PagingHandler(this);
    /**
     * Time of the last first-page load, used by onRefresh to hold back repeated pulls.
     */
    private long lastRefreshTime = 0L;
    /**
     * Time of the last load-more, used by onLoadMore; reset to 0 by each first-page load.
     */
    private long lastLoadMoreTime = 0L;
    private LoadingListener loadingListener;
    /**
     * Each request copies this value and its callbacks return early if it has changed, so a late
     * reply to an older refresh or filter can neither clear nor append to the current list.
     */
    private int requestGeneration = 0;

    /**
     * initDataOnCreate reads "type" from the arguments, so the fragment needs them; one made with
     * the plain constructor has getArguments() returning null.
     */
    public static One2OneItemFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        One2OneItemFragment fragment = new One2OneItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one2_one_item;
    }

    /**
     * Called after every handled result; does nothing until initView has found the view.
     */
    private void updateEmptyView(){
        if(loadingView == null){
            return;
        }
        if(teachers.isEmpty()) {
            loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
        }else{
            loadingView.showContent();
        }
    }

    @Override
    public void initView() {
        recyclerView = this.view.findViewById(R.id.xrv_one_2_one);
        loadingView = this.view.findViewById(R.id.loading_view);

        // Retry from the failure state goes through onRefresh, so it is held back like a pull.
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(this);


        // The adapter shares the teachers list rather than a copy, which is why
        // notifyDataSetChanged alone refreshes it.
        adapter = new TeacherListAdapter(getActivity(), teachers);
        adapter.setItemClickListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setCoachSelectListener(this);
        recyclerView.setAdapter(adapter);
        // The presenter reports back through the CallTeacherView methods below.
        presenter = new CallTeacherPresenter(getActivity(), this);
    }

    @Override
    public void initDataOnCreate(Bundle savedInstanceState) {
        mLimit = ScreenUtils.isTablet(context) ? 20 : 10;
        this.type = getArguments().getInt("type");
        GootsLog.logErrorMessage("initDataOnCreate mOffset = 0 type = " + this.type);
    }

    /**
     * Type picks the endpoint; a type other than 1, 2 or 3 sends no request. BaseFragment runs it
     * once right after initView.
     */
    @Override
    public void loadData() {
        if(this.teachers == null){
            this.teachers = new ArrayList<>();
            this.adapter.setData(teachers);
        }
        // Stamped before sending, so a second gesture arriving while this request is still in
        // flight is held back by the time checks.
        recordLoadTime();
        // Load-more requests keep the current generation, so they are dropped too once a new first
        // page starts.
        if (this.mOffset == 0) {
            requestGeneration++;
        }
        switch (this.type) {
            case 1:
                requestTeachers();
                break;
            case 2:
                requestFilteredTeachers();
                break;
            case 3:
                requestCoachHistory();
                break;

        }
    }

    /**
     * Only first-page loads drive the external indicator; load-more relies on the list footer, and
     * nothing happens while no listener is set.
     */
    private void setLoadingVisible(boolean visible){
        if(loadingListener != null && mOffset==0){
            if(visible)
                loadingListener.showLoading();
            else
                loadingListener.hideLoading();
        }
    }

    /**
     * Clearing lastLoadMoreTime lets the first load-more after a refresh go through without the
     * time check stopping it.
     */
    private void recordLoadTime(){
        if (this.mOffset == 0) {
            this.lastRefreshTime = System.currentTimeMillis();
            this.lastLoadMoreTime = 0;
        } else {
            this.lastLoadMoreTime = System.currentTimeMillis();
        }
    }

    /**
     * Example: with no filter, mOffset 20 and mLimit 10 the request carries limit=10 and
     * offset=20; with a filter the course code is looked up by name first.
     */
    private void requestTeachers() {
        setLoadingVisible(true);
        Map<String, String> params = new HashMap<>();
        if(!"全部".equals(courseName)) {
            String courseId = CodeDBManager.getManager().getCodeByName(courseName);
            params.put("course", courseId);
        }
        params.put("limit", mLimit+"");
        params.put("offset", mOffset+"");
        Call<RecommendBean> call = ApiClient.create(MasterApi.class).getRecommendTeachers(params);
        // Captured after loadData has bumped the counter for a first page, so the check below
        // compares against the value at send time.
        final int generation = requestGeneration;
        call.enqueue(new Callback<RecommendBean>() {
            @Override
            public void onFailure(Call<RecommendBean> call, Throwable t) {
                // A reply from an older generation must not touch the spinner or the list, since a
                // newer request owns them.
                if (generation != requestGeneration) return;
                setLoadingVisible(false);
                stopRefreshing();
                ToastHelper.showToastText("获取信息失败");
            }

            @Override
            public void onResponse(Call<RecommendBean> call, Response<RecommendBean> response) {
                if (generation != requestGeneration) return;
                setLoadingVisible(false);
                stopRefreshing();
                if (response.isSuccessful()) {
                    handleResult(response.body());
                } else {
                    ToastHelper.showToastText("获取信息失败");
                }
            }
        });
    }

    private void requestFilteredTeachers() {
        setLoadingVisible(true);
        Map<String, String> params = new HashMap<>();
        if(!"全部".equals(courseName)) {
            String courseId = CodeDBManager.getManager().getCodeByName(courseName);
            params.put("course", courseId);
        }
        params.put("limit", mLimit+"");
        params.put("offset", mOffset+"");
        Call<RecommendBean> call = ApiClient.create(MasterApi.class).getFilteredTeachers(params);
        final int generation = requestGeneration;
        call.enqueue(new Callback<RecommendBean>() {
            @Override
            public void onFailure(Call<RecommendBean> call, Throwable t) {
                if (generation != requestGeneration) return;
                setLoadingVisible(false);
                stopRefreshing();
                ToastHelper.showToastText("获取信息失败");
            }

            @Override
            public void onResponse(Call<RecommendBean> call, Response<RecommendBean> response) {
                if (generation != requestGeneration) return;
                setLoadingVisible(false);
                stopRefreshing();
                if (response.isSuccessful()) {
                    handleResult(response.body());
                } else {
                    ToastHelper.showToastText("获取信息失败");
                }
            }
        });
    }

    /**
     * Unlike the other two requests, this one never touches the external loading indicator and
     * builds its service with createService.
     */
    private void requestCoachHistory() {
        Map<String, String> params = new HashMap<>();
        if(!"全部".equals(courseName)) {
            String courseId = CodeDBManager.getManager().getCodeByName(courseName);
            params.put("course", courseId);
        }
        params.put("limit", mLimit+"");
        params.put("offset", mOffset+"");
        Call<RecommendBean> call = ApiClient.createService(GootsApi.class).getMasterCollection(params);
        final int generation = requestGeneration;
        call.enqueue(new Callback<RecommendBean>() {
            @Override
            public void onFailure(Call<RecommendBean> call, Throwable t) {
                if (generation != requestGeneration) return;
                stopRefreshing();
                ToastHelper.showToastText("获取信息失败");
            }

            @Override
            public void onResponse(Call<RecommendBean> call, Response<RecommendBean> response) {
                if (generation != requestGeneration) return;
                stopRefreshing();
                if (response.isSuccessful()) {
                    handleResult(response.body());
                } else {
                    ToastHelper.showToastText("获取信息失败");
                }
            }
        });
    }

    /**
     * stopRefreshing runs before this, so it still sees the offset of the request just answered;
     * only here does mOffset move on.
     */
    private void handleResult(RecommendBean result) {
        if(adapter == null){
            updateEmptyView();
            return;
        }
        // On a missing body or item list the list and offset stay as they were and only the empty
        // state is refreshed.
        if(result == null || result.getItems() == null){
            updateEmptyView();
            return;
        }
        total = result.getTotal();
        // A first page replaces the list instead of adding to it.
        if(this.mOffset==0){
            this.teachers.clear();
        }
        switch (type){
            case 1:
                // Idle teachers in the listed districts come first, everyone else after them
                List<GuideTeacherInfo> districtIdleTeachers = new ArrayList<>();
                List<GuideTeacherInfo> otherTeachers = new ArrayList<>();
                // A null area counts as outside the listed districts. The catch keeps what was
                // sorted so far, and the rest of this page is not added.
                try{
                    for (GuideTeacherInfo info : result.getItems()) {
                        if (info.getGuide_status() == 10) {
                            if ("东城区".equals(info.getArea()) || "西城区".equals(info.getArea()) || "朝阳区".equals(info.getArea())
                                    || "海淀区".equals(info.getArea()) || "石景山区".equals(info.getArea()) || "丰台区".equals(info.getArea())) {
                                districtIdleTeachers.add(info);
                            } else {
                                otherTeachers.add(info);
                            }
                        } else {
                            otherTeachers.add(info);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The two buckets keep the server order within each, so the result is a stable
                // partition.
                List<GuideTeacherInfo> sortedTeachers = new ArrayList<>();
                sortedTeachers.addAll(districtIdleTeachers);
                sortedTeachers.addAll(otherTeachers);
                // Later pages drop rows the list already holds, matched with equals through
                // contains; the i-- keeps the index on the element that slid into the removed
                // slot.
                if(this.mOffset != 0){
                    for(int i=0; i<sortedTeachers.size(); i++){
                        if(teachers.contains(sortedTeachers.get(i))){
                            sortedTeachers.remove(i);
                            i--;
                        }
                    }
                }
                teachers.addAll(sortedTeachers);
                break;
            case 2:
                // Types 2 and 3 append the page as delivered, with no reordering or
                // de-duplication.
                if(result.getItems() != null) {
                    teachers.addAll(result.getItems());
                }
                break;
            case 3:
                if(result.getItems() != null) {
                    teachers.addAll(result.getItems());
                }
                break;
        }
        adapter.notifyDataSetChanged();
        // Example with mLimit 10 and total 25: offset 0 gives 10 < 25 so mOffset becomes 10, then
        // 20 < 25 gives 20, then 30 is not below 25 so the list is marked as having no more and
        // mOffset stays 20.
        if(this.mOffset+mLimit < result.getTotal()) {
            this.mOffset += mLimit;
        }else{
            if(recyclerView != null)
                recyclerView.setNoMore(true);
        }
        updateEmptyView();
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            // The position indexes the teachers list directly, so it must match the adapter's
            // rows.
            GuideTeacherInfo teacherInfo = teachers.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("teacher_id", teacherInfo.getId());
            // Request code 0x11 makes onActivityResult reload the first page when the detail
            // screen returns.
            ActivityUtils.startActivityForResult(getActivity(), TeacherInfoActivity.class, bundle, 0x11);
        }catch (IndexOutOfBoundsException e){
            this.mOffset = 0;
            loadData();
        }
    }

    @Override
    public void startCoachCall(GuideTeacherInfo teacherInfo, boolean subscribe, long callTime) {
        // Closes the dialog shown by onCoachRequest before leaving for the call screen.
        dismissDialog();
        teacherId = teacherInfo.getId();
        Map<String, Object> roomInfoParam = new HashMap<>();
        roomInfoParam.put("KEY_CALL_TYPE", 0);
        roomInfoParam.put("KEY_SOURCE", 1);
        // The teacher travels as JSON in the room parameters, next to the call type, source,
        // subscribe flag and duration handed to CoachActivity.
        roomInfoParam.put("KEY_TEACHER_INFO", JsonUtils2.toJson(teacherInfo));
        roomInfoParam.put("KEY_SUBSCRIBE", subscribe);
        roomInfoParam.put("KEY_DURATION", callTime);
        CoachActivity.start(context, teacherInfo.getId(), roomInfoParam);
    }

    @Override
    public void showTeacherInfo(GuideTeacherInfo teacherInfo) {
        // indexOf matches by equals, so the presenter's instance finds the row even if it is
        // another object; only guide_status is copied onto that row.
        int position = teachers.indexOf(teacherInfo);
        if(position>=0 && position<teachers.size() && teachers.get(position)!=null) {
            teachers.get(position).setGuide_status(teacherInfo.getGuide_status());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showUnscoredCoach(String description, CoachHistoryInfo historyInfo) {
        dismissDialog();
        ToastHelper.showToastText(description);
        EvaluateWebActivity.startCoachHistoryEvaluate(getActivity(), historyInfo);
    }

    @Override
    public void showMessage(String message) {
        dismissDialog();
        ToastHelper.showToastText(message);
    }

    @Override
    public void onCoachRequest(GuideTeacherInfo teacherInfo) {
        // A teacher with status 20 gets a toast and no dialog, and the presenter is not called.
        if(teacherInfo.getGuide_status() == 20) {
            ToastHelper.showToastRes(R.string.teacher_busy);
            return;
        }
        // The dialog is created once and reused; the presenter callbacks dismiss it and onDestroy
        // drops it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
        progressDialog.show();
        progressDialog.setMessage("获取数据中...");
        presenter.callTeacher(teacherInfo);
    }

    private void stopRefreshing(){
        if(recyclerView != null) {
            // mOffset is still the offset of the request just answered, so zero ends a pull
            // refresh and anything else ends a load-more.
            if (this.mOffset == 0) {
                recyclerView.refreshComplete();
            } else {
                // While more rows remain the footer is re-enabled; otherwise loadMoreComplete ends
                // it.
                if (this.mOffset < this.total)
                    recyclerView.setNoMore(false);
                else
                    recyclerView.loadMoreComplete();
            }
        }
    }

    private void dismissDialog(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Pending handler messages are dropped here so none reach the views after destroy.
        releaseHandler();
    }

    @Override
    public void onRefresh() {
        Long currTime = System.currentTimeMillis();
        // Within connectTimeoutMs of the last first-page load no request is sent; the indicator is
        // shown and message 1001 ends the refresh 500 ms later.
        if(currTime - lastRefreshTime < MyApplication.connectTimeoutMs) {
            if(type == 1 || type == 2){
                setLoadingVisible(true);
            }
            // releaseHandler sets the handler to null, so it is rebuilt on demand here and in
            // onLoadMore.
            if(handler == null)
                handler = new PagingHandler(this);
            handler.sendEmptyMessageDelayed(1001, 500);
        }else {
            // A real refresh always restarts from offset zero, which also starts a new generation
            // in loadData.
            this.mOffset = 0;
            loadData();
        }
    }

    @Override
    public void onLoadMore() {
        Long currTime = System.currentTimeMillis();
        // A load-more within readTimeoutMs of the previous one only shows a toast and ends the
        // footer spinner through message 1002.
        if(currTime - lastLoadMoreTime < MyApplication.readTimeoutMs) {
            ToastHelper.showToastRes(R.string.load_more_fast);
            if(handler == null)
                handler = new PagingHandler(this);
            handler.sendEmptyMessageDelayed(1002, 500);
        }else {
            // mOffset is not reset here, so the request continues from where handleResult left it.
            loadData();
        }
    }

    /**
     * Drops pending 1001/1002 messages so none reach the views after destroy; onRefresh and onLoadMore
     * create a new handler when this is null.
     */
    public void releaseHandler(){
        if (null != handler) {
            handler.removeMessages(1001);
            handler.removeMessages(1002);
            handler = null;
        }
    }

    public String getTeacherId() {
        return teacherId;
    }

    /**
     * Being an inner class, it reads the fragment's fields directly.
     */
    @SuppressLint("HandlerLeak")
    class PagingHandler extends Handler {

        public PagingHandler(Fragment fragment) {
            WeakReference<Fragment> weakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                if (recyclerView != null) {
                    // 1001 ends a refresh; any other code is handled as the end of a load-more,
                    // using the same rule as stopRefreshing.
                    if(message.what == 1001){
                        if(type == 1 || type == 2){
                            One2OneItemFragment.this.setLoadingVisible(false);
                        }
                        recyclerView.refreshComplete();
                    }else {
                        if (mOffset < total)
                            recyclerView.setNoMore(false);
                        else
                            recyclerView.loadMoreComplete();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Changing the course restarts from the first page, and the new generation discards replies
     * still pending for the old course.
     */
    public void setCourseFilter(String courseName){
        this.mOffset = 0;
        this.courseName = courseName;
        loadData();
    }

    /**
     * The external indicator only runs for loads started after a listener is set here.
     */
    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Callbacks that setLoadingVisible calls around first-page requests for types 1 and 2.
     */
    public interface LoadingListener {
        void showLoading();
        void hideLoading();
    }

    public void onEmptyAction() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used by onItemClick, so returning from the teacher detail
        // screen reloads the list from the first page.
        if(requestCode == 0x11){
            this.mOffset = 0;
            loadData();
        }
    }
}
