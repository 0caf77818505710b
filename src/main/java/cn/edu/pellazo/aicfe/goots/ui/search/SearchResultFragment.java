/*
 * Shows teacher search results in a pull-to-refresh, paged list and lets the user change sorting,
 * filters and an appointment-only flag, each of which restarts the list from the first page.
 * loadTeacherList builds the request from the keyword, the ScreenInfo filter, the sort key and the
 * checkbox. It sends the current offset and limit, and on success either replaces or extends
 * teacherList, which the adapter shares. The first load needs initViews to have run, and refresh
 * and load-more are throttled by load timestamps. Tapping a teacher's coach action goes through
 * CallTeacherPresenter, and on return onResume refreshes that teacher's status in place.
 */
package cn.edu.pellazo.aicfe.goots.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.TeacherListAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.ScreenInfo;
import cn.edu.pellazo.aicfe.goots.bean.TeacherListBean;
import cn.edu.pellazo.aicfe.goots.listener.CoachSelectListener;
import cn.edu.pellazo.aicfe.goots.listener.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CallTeacherPresenter;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityUtils;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchResultFragment extends BaseFragment
    implements View.OnClickListener, XRecyclerView.LoadingListener, ItemClickListener, TeacherListAdapter.OnItemClickListener, CoachSelectListener, CallTeacherPresenter.CallTeacherView {
    /**
     * Host activity from the deprecated onAttach(Activity); used to start other screens, to build
     * the presenter and the dialog, and for the SearchActivity cast in initViews.
     */
    private Activity activity;
    private PopupWindow popupWindow;
    private TextView orderText;
    private CheckBox onlyAppointmentCheck;
    private TextView onlineText;
    private TextView filterText;
    private FrameLayout dividerLayout;
    private XRecyclerView recyclerView;
    private LoadingView loadingView;

    /**
     * Search text set through setKeyword; sent as "keyword" only when not empty.
     */
    private String keyword;
    /**
     * Toggled by the sort popup and the online label; in this class it changes only the online
     * label's colour and is not added to the request parameters.
     */
    private boolean onlineOnly;

    /**
     * String resource shown on the sort label; kept in step with orderBy by the popup's radio
     * group.
     */
    private int orderResId;
    /**
     * Server sort key; empty means default order, and the "orderby" parameter is then left out.
     */
    private String orderBy = "";
    /**
     * The same list object is handed to TeacherListAdapter, so it is mutated in place and must
     * never be reassigned after initViews.
     */
    private List<GuideTeacherInfo> teacherList;
    private ResultHandler messageHandler = new ResultHandler(this);

    /**
     * offset is the start index of the next page, limit the page size (10), and total the server's
     * full count, which onLoadMore compares against the list size.
     */
    private int offset, limit, total;
    private Context context;
    private ScreenInfo screenInfo;
    private TeacherListAdapter adapter;
    private CallTeacherPresenter presenter;
    /**
     * Id of the teacher a coach call was started for; onResume uses it once to refetch that
     * teacher's status, then clears it.
     */
    private String pendingTeacherId;
    private LoadingDialog loadingDialog;

    /**
     * Start times of the last refresh and load-more requests, used by onRefresh and onLoadMore to
     * throttle repeated requests.
     */
    private long lastRefreshTime = 0;
    private long lastLoadMoreTime = 0;

    @SuppressLint("HandlerLeak")
    class ResultHandler extends Handler {
        public ResultHandler(Fragment target) {
            new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
        }
    }

    /**
     * Runs after a successful response. An empty list shows the empty state and leaves offset
     * alone; otherwise offset moves one page forward.
     */
    private void finishLoading() {
        if (loadingView == null) return;
        if (teacherList.isEmpty()) {
            loadingView.showState(LoadingView.STATE_EMPTY);
        } else {
            // For example, after the first page loads, offset is reset to 0 and then becomes 10,
            // so the next load-more asks for items 10 to 19.
            offset += limit;
            loadingView.showContent();
        }
    }

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    /**
     * Builds the sort popup once; repeated calls return early, so the listeners are attached only
     * once.
     */
    private void initOrderPopup() {
        if (popupWindow != null) return;
        popupWindow = new PopupWindow();
        View popupView = LayoutInflater.from(context).inflate(R.layout.view_search_order, null, false);
        RadioGroup group = popupView.findViewById(R.id.order_group);
        FrameLayout cancel = popupView.findViewById(R.id.fl_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.order_default:
                        // The default order clears the sort key and disables the online toggle;
                        // every other choice sets a sort key and enables it.
                        orderResId = R.string.order_result_default;
                        orderBy = "";
                        onlineOnly = false;
                        onlineText.setClickable(false);
                        break;
                    case R.id.order_score:
                        orderResId = R.string.order_result_score;
                        orderBy = "guide_student_evaluate_desc";
                        onlineOnly = true;
                        onlineText.setClickable(true);
                        break;
                    case R.id.order_guide_count:
                        orderResId = R.string.order_result_guide_count;
                        orderBy = "guide_student_count_desc";
                        onlineText.setClickable(true);
                        onlineOnly = true;
                        break;
                    case R.id.order_position:
                        orderResId = R.string.order_result_position;
                        orderBy = "professional_title_desc";
                        onlineOnly = true;
                        onlineText.setClickable(true);
                        break;
                    default:
                        break;
                }
                // Dismisses before reloading; updateOrderUi refreshes the label and restarts the
                // list from offset 0.
                popupWindow.dismiss();
                updateOrderUi();
            }
        });

        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    /**
     * Both arguments are ignored; the checkbox state is read again inside loadTeacherList, and the
     * list restarts at offset 0.
     */
    private void onOnlyAppointmentChanged(CompoundButton buttonView, boolean isChecked) {
        offset = 0;
        loadTeacherList();
    }

    /**
     * Sends one page request built from the current state. Each filter code is added only when not
     * empty, offset and limit are sent as strings, and only_subscribe is sent only when the
     * checkbox is ticked.
     */
    private void loadTeacherList() {
        recordLoadTime();

        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(screenInfo.getCourseCode())) {
            params.put("course", screenInfo.getCourseCode());
        }
        if (!TextUtils.isEmpty(screenInfo.getGradeCode())) {
            params.put("grade", screenInfo.getGradeCode());
        }
        if (!TextUtils.isEmpty(screenInfo.getGenderCode())) {
            params.put("sex", screenInfo.getGenderCode());
        }
        if (!TextUtils.isEmpty(screenInfo.getAreaCode())) {
            params.put("area", screenInfo.getAreaCode());
        }
        if (!TextUtils.isEmpty(screenInfo.getTitleCode())) {
            params.put("professional_title", screenInfo.getTitleCode());
        }
        if (!TextUtils.isEmpty(screenInfo.getHonorCode())) {
            params.put("honorary_titles", screenInfo.getHonorCode());
        }
        params.put("offset", "" + offset);
        params.put("limit", "" + limit);
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        if (!TextUtils.isEmpty(orderBy)) {
            params.put("orderby", orderBy);
        }

        if (onlyAppointmentCheck.isChecked()) {
            params.put("only_subscribe", true);
        }

        // The offset is captured now so the callback knows whether this was a refresh (0) or a
        // page append, even if offset changes before the reply arrives.
        final int requestOffset = offset;
        ApiClient.create(MasterApi.class).getMasterInfos(params).enqueue(new Callback<TeacherListBean>() {
            @Override
            public void onResponse(Call<TeacherListBean> call, Response<TeacherListBean> response) {
                if (requestOffset == 0) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                if (response.isSuccessful() && response.body() != null) {
                    TeacherListBean bean = response.body();
                    total = bean.getTotal();
                    // A first-page reply replaces the list; later pages append only items the
                    // list's contains check does not find, so overlapping pages add no duplicates.
                    if (requestOffset == 0) {
                        teacherList.clear();
                    }

                    List<GuideTeacherInfo> list = bean.getItems();
                    if (list != null) {
                        if (requestOffset != 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if (!teacherList.contains(list.get(i))) {
                                    teacherList.add(list.get(i));
                                }
                            }
                        } else {
                            teacherList.addAll(list);
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // Offset advances only after a successful response, from the page requested.
                    offset = requestOffset;
                    finishLoading();
                } else {
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Call<TeacherListBean> call, Throwable t) {
                // A network failure shows a toast, ends whichever animation matches the current
                // offset, and switches the loading view to the failure state.
                ToastHelper.showToastRes(R.string.connect_error);
                if (offset == 0) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                showLoadError();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Resets sorting and paging to defaults and creates the shared list and an empty filter; it
     * must run before the adapter is built, and after onlineText is looked up.
     */
    private void initState() {
        onlineOnly = false;
        orderResId = R.string.order_result_default;
        onlineText.setClickable(false);

        teacherList = new ArrayList<>();

        offset = 0;
        limit = 10;
        total = 0;

        screenInfo = new ScreenInfo();
    }

    /**
     * Updates the sort label and the online label colour, then always reloads, so every sort or
     * toggle change and every onStart fetches the first page again.
     */
    private void updateOrderUi() {
        orderText.setText(getString(orderResId));
        if (onlineOnly) {
            onlineText.setTextColor(getResources().getColor(R.color.base_color));
        } else {
            onlineText.setTextColor(getResources().getColor(R.color.color_cc));
        }
        reload();
    }

    /**
     * A refresh clears the load-more time, so the first load-more after a refresh is never
     * throttled.
     */
    private void recordLoadTime() {
        if (offset == 0) {
            lastRefreshTime = System.currentTimeMillis();
            lastLoadMoreTime = 0;
        } else {
            lastLoadMoreTime = System.currentTimeMillis();
        }
    }

    private void showLoadError() {
        if (loadingView == null) return;
        loadingView.showState(LoadingView.STATE_FAILURE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order:
                showOrderPopup();
                break;
            case R.id.tv_online:
                // Flips onlineOnly, then restyles the labels and reloads.
                if (onlineOnly) {
                    onlineOnly = false;
                } else {
                    onlineOnly = true;
                }
                updateOrderUi();
                break;
            case R.id.tv_filter:
                SearchFilterActivity.start(context, screenInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the popup if needed and shows it below the divider; a second tap while it is showing
     * does nothing.
     */
    private void showOrderPopup() {
        initOrderPopup();
        if (popupWindow.isShowing()) return;
        PopupUtils.showAsDropDown((Activity) mContext, popupWindow, dividerLayout, 0, 0);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void startCoachCall(GuideTeacherInfo info, boolean subscribe, long duration) {
        dismissLoadingDialog();
        pendingTeacherId = info.getId();

        Map<String, Object> param = new HashMap<>();
        param.put("KEY_CALL_TYPE", 0);
        param.put("KEY_SOURCE", 1);
        param.put("KEY_TEACHER_INFO", JsonUtils2.toJson(info));
        param.put("KEY_SUBSCRIBE", subscribe);
        param.put("KEY_DURATION", duration);
        CoachActivity.start(activity, info.getId(), param);
    }

    @Override
    public void showTeacherInfo(GuideTeacherInfo info) {
        int position = teacherList.indexOf(info);
        if (position < 0 || position >= teacherList.size()) return;
        if (teacherList.get(position) == null) return;
        teacherList.get(position).setGuide_status(info.getGuide_status());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showUnscoredCoach(String msg, CoachHistoryInfo info) {
        dismissLoadingDialog();
        ToastHelper.showToastText(msg);
        EvaluateWebActivity.startCoachHistoryEvaluate(activity, info);
    }

    @Override
    public void showMessage(String msg) {
        dismissLoadingDialog();
        ToastHelper.showToastText(msg);
    }

    /**
     * Restarts paging from the first page with the default limit of 10, and clears total until the
     * reply arrives.
     */
    public void reload() {
        offset = 0;
        limit = 10;
        total = 0;
        loadTeacherList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    public void onItemClick(View view, int position) {
        GuideTeacherInfo info = teacherList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("teacher_id", info.getId());
        ActivityUtils.startActivity(activity, TeacherInfoActivity.class, bundle);
    }

    /**
     * Stores the keyword and resets to the first page; the request is sent now only if the
     * fragment is added and visible, otherwise the next load uses it.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        offset = 0;
        if (isAdded() && isVisible()) {
            loadTeacherList();
        }
    }

    @Override
    public void onCoachRequest(GuideTeacherInfo info) {
        if (info.getGuide_status() == 20) {
            ToastHelper.showToastRes(R.string.teacher_busy);
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        loadingDialog.setMessage("获取数据中...");
        presenter.callTeacher(info);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getScreenInfo(ScreenInfo info) {
        this.screenInfo = info;
        if (null == screenInfo.getGrade() &&
            null == screenInfo.getSubject() &&
            null == screenInfo.getGender() &&
            null == screenInfo.getArea() &&
            null == screenInfo.getTitle() &&
            null == screenInfo.getHonor()) {
            filterText.setTextColor(getResources().getColor(R.color.color_33));
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_screen_default);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            filterText.setCompoundDrawables(null, null, drawable, null);
        } else {
            filterText.setTextColor(getResources().getColor(R.color.base_color));
            Drawable d = getResources().getDrawable(R.mipmap.icon_screen_green);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            filterText.setCompoundDrawables(null, null, d, null);
        }
    }

    @Override
    public void onDataReady() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (messageHandler != null) {
            messageHandler.removeMessages(1001);
            messageHandler.removeMessages(1002);
            messageHandler = null;
        }
    }

    @Override
    public void onRefresh() {
        if (System.currentTimeMillis() - lastRefreshTime < MyApplication.connectTimeoutMs) {
            if (messageHandler == null) {
                messageHandler = new ResultHandler(SearchResultFragment.this);
            }
            messageHandler.sendEmptyMessageDelayed(1001, 500);
            return;
        }

        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pendingTeacherId)) {
            loadTeacherInfo(pendingTeacherId);
            pendingTeacherId = "";
        }
    }

    private void loadTeacherInfo(String teacherId) {
        // On success the reply is merged through showTeacherInfo; failures are ignored, and the
        // old status stays.
        ApiClient.create(MasterApi.class).getMasterInfo(teacherId).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    showTeacherInfo(response.body());
                }
            }

            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        updateOrderUi();
    }

    @Override
    public void registerBus(Bundle arguments) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        orderText = rootView.findViewById(R.id.tv_order);
        onlyAppointmentCheck = rootView.findViewById(R.id.cb_only_appointment);
        onlineText = rootView.findViewById(R.id.tv_online);
        filterText = rootView.findViewById(R.id.tv_filter);
        dividerLayout = rootView.findViewById(R.id.divider);
        recyclerView = rootView.findViewById(R.id.search_recycler);
        loadingView = rootView.findViewById(R.id.view_loading);
        // 添加按钮事件
        filterText.setOnClickListener(this);
        orderText.setOnClickListener(this);
        onlineText.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingListener(this);

        // 适配器
        initState();
        adapter = new TeacherListAdapter(context, teacherList);
        adapter.setOnItemClickListener(this);
        adapter.setItemClickListener(this);
        adapter.setCoachSelectListener(this);
        recyclerView.setAdapter(adapter);
        initOrderPopup();
        presenter = new CallTeacherPresenter(activity, this);
        onlyAppointmentCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onOnlyAppointmentChanged(buttonView, isChecked));

        loadTeacherList();

        try{
            if(((SearchActivity)activity).searchType == SearchActivity.TYPE_TEACHER_FILTER){
                SearchFilterActivity.start(context, screenInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        if (teacherList.size() < total) {
            if (System.currentTimeMillis() - lastLoadMoreTime < MyApplication.readTimeoutMs) {
                ToastHelper.showToastRes(R.string.load_more_fast);

                if (messageHandler == null) {
                    messageHandler = new ResultHandler(SearchResultFragment.this);
                }
                messageHandler.sendEmptyMessageDelayed(1002, 500);
                return;
            }

            loadTeacherList();
        } else {
            ToastHelper.showToastRes(R.string.nomore_data);
            recyclerView.loadMoreComplete();
        }
    }
}
