/*
 * Searches teachers page by page through MasterApi and shows them in an XRecyclerView, filtered by
 * a keyword and by a ScreenInfo edited in a popup. Two ScreenInfo objects are kept: screenInfo
 * holds the filters that requests use, and popScreenInfo is the draft the popup edits. Confirm
 * copies the draft into screenInfo and refreshes; cancel and dismissPopupIfShowing copy screenInfo
 * back over the draft. Refresh loads offset 0 and replaces the list, while load-more appends from
 * offset until the list reaches total. A coach tap goes through CallTeacherPresenter, whose view
 * callbacks this fragment implements. startCoachCall keeps the teacher id so onResume can reload
 * that teacher's status.
 */
package cn.edu.pellazo.aicfe.goots.ui.search;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.ScreenPopAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.TeacherListAdapter;
import cn.edu.pellazo.aicfe.goots.listener.CoachSelectListener;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.ScreenInfo;
import cn.edu.pellazo.aicfe.goots.bean.TeacherListBean;
import cn.edu.pellazo.aicfe.goots.listener.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CallTeacherPresenter;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityUtils;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.ClearEditText;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends BaseFragment implements ScreenPopAdapter.ScreenPopListener,
        View.OnClickListener, XRecyclerView.LoadingListener, CoachSelectListener, CallTeacherPresenter.CallTeacherView {

    private ClearEditText searchEdit;
    private TextView searchButton;
    private TextView screenView;
    private TextView coachView;
    private ImageView screenIcon;
    private ImageView searchIcon;
    private PopupWindow popupWindow;
    private ScreenPopAdapter popAdapter;
    private XRecyclerView recyclerView;
    /**
     * These are the applied filters. loadTeachers reads only this object.
     */
    private ScreenInfo screenInfo = new ScreenInfo();
    /**
     * This is the draft bound to the popup adapter. onScreenChanged writes to it, and it only
     * reaches screenInfo on confirm.
     */
    private ScreenInfo popScreenInfo = new ScreenInfo();
    private TeacherListAdapter teacherAdapter;
    private List<GuideTeacherInfo> teachers = new ArrayList<>();
    /**
     * Start of the next page. Each successful response sets it to pageSize past the offset that
     * response answers. Load-more stops once the list holds total teachers.
     */
    private int offset = 0;
    /**
     * Sent as the limit of each request, and also the step by which offset advances.
     */
    private int pageSize = 10;
    /**
     * Updated from each successful response body. It starts at 0, so a load-more before any
     * response reports no more data.
     */
    private int total = 0;
    private LoadingDialog loadingDialog;
    private CallTeacherPresenter coachPresenter;
    private LoadingView loadingView;
    /**
     * Set in startCoachCall. onResume reads it once and then clears it.
     */
    private String pendingTeacherId;

    /**
     * Runs after every HTTP response, successful or not. An empty list shows the empty state and
     * anything else shows the content.
     */
    private void updateEmptyState() {
        if (loadingView == null) {
            return;
        }
        if (teachers.isEmpty()) {
            loadingView.showState(LoadingView.STATE_EMPTY);
        } else {
            loadingView.showContent();
        }
    }

    /**
     * Only a successful response with a body is used, and showTeacherInfo then updates the
     * matching row. A failure leaves the list unchanged.
     */
    private void loadTeacherById(String teacherId) {
        ApiClient.create(MasterApi.class)
                .getMasterInfo(teacherId)
                .enqueue(new Callback<GuideTeacherInfo>() {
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
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View toolBar = rootView.findViewById(R.id.toolbar);
            // The 25 is scaled by display density to get pixels. For example, at density 2.0 the
            // top padding is 50 px.
            toolBar.setPadding(0, (int) (25 * getResources().getDisplayMetrics().density), 0, 0);
        }

        coachView = rootView.findViewById(R.id.tv_coach);
        loadingView = rootView.findViewById(R.id.loading_view);
        searchEdit = rootView.findViewById(R.id.et_search);
        searchIcon = rootView.findViewById(R.id.iv_search);
        screenIcon = rootView.findViewById(R.id.iv_screen);
        searchButton = rootView.findViewById(R.id.tv_search);
        screenView = rootView.findViewById(R.id.tv_screen);
        searchIcon.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        screenView.setOnClickListener(this);
        screenIcon.setOnClickListener(this);

        // While the field has focus, the search icon takes the place of the text button.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchButton.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event != null) {
                    // Only ACTION_UP is handled, so one Enter press triggers one refresh instead
                    // of one for key-down and one for key-up. The listener returns false, so the
                    // key still reaches the field's own handling.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        KeyboardUtils.hideKeyboard(searchEdit, getActivity());
                        if (recyclerView != null) {
                            recyclerView.refresh();
                        }
                    }
                }
                return false;
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(this);
        teacherAdapter = new TeacherListAdapter(getActivity(), teachers);
        teacherAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The clicked position is used directly as an index into teachers, the same list
                // the adapter was built with.
                GuideTeacherInfo teacher = teachers.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("teacher_id", teacher.getId());
                ActivityUtils.startActivity(getActivity(), TeacherInfoActivity.class, bundle);
            }
        });
        teacherAdapter.setCoachSelectListener(this);
        recyclerView.setAdapter(teacherAdapter);

        coachPresenter = new CallTeacherPresenter(getActivity(),this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * The null check lets callers use this before initViews has assigned recyclerView.
     */
    public void onSearch() {
        if (recyclerView != null) {
            recyclerView.refresh();
        }
    }

    @Override
    public void onLoadMore() {
        // Worked example: with total 23 and 20 teachers listed, this loads from offset 20. Once 23
        // teachers are listed, the next call shows the no-more toast and stops the spinner without
        // a request.
        if (teachers.size() >= total) {
            ToastHelper.showToastRes(R.string.nomore_data);
            recyclerView.loadMoreComplete();
            return;
        }
        loadTeachers(offset);
    }

    @Override
    public void onRefresh() {
        // Always offset 0, so the response replaces the list instead of appending to it.
        loadTeachers(0);
    }

    @Override
    public void onScreenChanged(int type, int grade, String courseCode, List<String> honor) {
        // Type 4 carries the multi-select title list
        if (type != 4) {
            // This changes only the draft. Nothing is requested until confirm copies it into
            // screenInfo.
            popScreenInfo.setInfo(type, grade, courseCode);
        } else {
            popScreenInfo.setTitle(honor);
        }
    }

    @Override
    public void onCoachRequest(final GuideTeacherInfo guideInfo) {
        // A status of 20 ends the request with a toast before any dialog is shown.
        if (guideInfo.getGuide_status() == 20) {
            ToastHelper.showToastRes(R.string.teacher_busy);
            return;
        }

        // The dialog is created once and reused. startCoachCall, showMessage and showUnscoredCoach
        // dismiss it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        loadingDialog.setMessage("获取数据中...");

        coachPresenter.callTeacher(guideInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_screen:
            case R.id.iv_screen:
                KeyboardUtils.hideKeyboard(searchEdit, getActivity());
                showScreenPopup(v);
                break;

            case R.id.iv_search:
            case R.id.tv_search:
                KeyboardUtils.hideKeyboard(searchEdit, getActivity());
                if (recyclerView != null) {
                    recyclerView.refresh();
                }
                break;

            // tv_cancel and tv_confirm here are the popup's buttons, wired up in initPopupWindow.
            // Cancel reverts the draft, so the next popup shows the last confirmed filters.
            case R.id.tv_cancel:
                KeyboardUtils.hideKeyboard(searchEdit, getActivity());
                popupWindow.dismiss();
                popScreenInfo.setInfo(screenInfo);
                break;

            case R.id.tv_confirm:
                KeyboardUtils.hideKeyboard(searchEdit, getActivity());
                popupWindow.dismiss();
                // The draft is copied into the applied filters before the label and the reload
                // read them.
                screenInfo.setInfo(popScreenInfo);
                screenView.setText(screenInfo.show());
                if (recyclerView != null) {
                    recyclerView.refresh();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The window is built on first use. Each opening binds the current draft, and opening while it
     * already shows does nothing.
     */
    private void showScreenPopup(View v) {
        initPopupWindow();
        if (popupWindow.isShowing()) {
            return;
        }
        popAdapter.setScreenInfo(popScreenInfo);
        popupWindow.showAtLocation((View) rootView.findViewById(R.id.toolbar), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Only non-empty filter codes and a non-empty trimmed keyword are sent. Example: a refresh
     * with no filters and keyword "abc" sends offset "0", limit "10" and keyword "abc".
     */
    private void loadTeachers(final int pageOffset) {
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
        params.put("offset", "" + pageOffset);
        params.put("limit", "" + pageSize);
        String keyword = searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        MasterApi api = ApiClient.create(MasterApi.class);
        api.getMasterInfos(params).enqueue(new Callback<TeacherListBean>() {
            @Override
            public void onResponse(Call<TeacherListBean> call, Response<TeacherListBean> response) {
                // The spinner is stopped before the success check, so it ends on any HTTP
                // response.
                if (pageOffset == 0) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        TeacherListBean teacherListBean = response.body();
                        total = teacherListBean.getTotal();
                        if (pageOffset == 0) {
                            teachers.clear();
                        }
                        List<GuideTeacherInfo> items = teacherListBean.getItems();
                        if (items != null) {
                            // Skip teachers already listed from earlier pages
                            if (pageOffset != 0) {
                                // The i-- after a removal makes the loop re-check the index the
                                // next item shifted into. Example: with [A, B, C] where A is
                                // already listed, A is removed at 0, i returns to 0, and B is
                                // checked next. contains relies on GuideTeacherInfo.equals.
                                for (int i = 0; i < items.size(); i++) {
                                    if (teachers.contains(items.get(i))) {
                                        items.remove(i--);
                                    }
                                }
                            }
                            teachers.addAll(items);
                        }

                        // The next offset comes from the requested offset, not from how many items
                        // were kept. A page at 10 therefore moves offset to 20 even when
                        // duplicates were dropped.
                        offset = pageOffset + pageSize;
                        teacherAdapter.notifyDataSetChanged();
                    }
                }
                // This also runs for an unsuccessful response, which leaves the list as it was.
                updateEmptyState();
            }

            @Override
            public void onFailure(Call<TeacherListBean> call, Throwable t) {
                ToastHelper.showToastRes(R.string.connect_error);
                if (pageOffset == 0) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                // A failed request switches the loading view to its failure state, even when
                // earlier pages are still listed.
                hideLoading();
            }
        });
    }

    /**
     * Despite its name, this shows the failure state. The null check covers calls made before
     * initViews.
     */
    public void hideLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.showState(LoadingView.STATE_FAILURE);
    }

    /**
     * Built once and then reused. The adapter is bound to popScreenInfo, the popup buttons send
     * clicks to this fragment's onClick, and the window fills the screen with a transparent
     * background.
     */
    private void initPopupWindow() {
        if (popupWindow != null) {
            return;
        }
        popupWindow = new PopupWindow(getActivity());
        View customView = View.inflate(getActivity(), R.layout.pop_layout_search, null);
        customView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        customView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        popupWindow.setContentView(customView);
        RecyclerView recyclerView = customView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        popAdapter = new ScreenPopAdapter(getActivity(), popScreenInfo);
        popAdapter.setListener(this);
        recyclerView.setAdapter(popAdapter);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void startCoachCall(GuideTeacherInfo guideInfo, boolean subscribe, long duration) {
        // Stores the teacher id so the status can be refreshed when the fragment resumes after the
        // call. The teacher itself is passed as JSON in the params.
        dismissLoading();
        pendingTeacherId = guideInfo.getId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_CALL_TYPE", 0);
        params.put("KEY_SOURCE", 1);
        params.put("KEY_TEACHER_INFO", JsonUtils2.toJson(guideInfo));
        params.put("KEY_SUBSCRIBE", subscribe);
        params.put("KEY_DURATION", duration);
        CoachActivity.start(context, guideInfo.getId(), params);
    }

    @Override
    public void showMessage(String describe) {
        dismissLoading();
        ToastHelper.showToastText(describe);
    }

    @Override
    public void showTeacherInfo(GuideTeacherInfo guideInfo) {
        // indexOf uses equals, so the fetched teacher finds the listed row. Only guide_status is
        // copied into that row.
        int idx = teachers.indexOf(guideInfo);
        if (idx >= 0 && idx < teachers.size()) {
            if (teachers.get(idx) != null) {
                teachers.get(idx).setGuide_status(guideInfo.getGuide_status());
                teacherAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the status of the teacher called last
        if (!TextUtils.isEmpty(pendingTeacherId)) {
            loadTeacherById(pendingTeacherId);
            // Clearing the id makes later resumes skip the reload until another call is started.
            pendingTeacherId = "";
        }
    }

    /**
     * Returns true when a showing popup was closed. Like cancel, it reverts the draft to the
     * applied filters.
     */
    @Override
    public boolean dismissPopupIfShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popScreenInfo.setInfo(screenInfo);
            return true;
        }
        return false;
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showUnscoredCoach(String describe, CoachHistoryInfo coachHistoryInfo) {
        dismissLoading();
        ToastHelper.showToastText(describe);
        EvaluateWebActivity.startCoachHistoryEvaluate(getActivity(), coachHistoryInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and dropped so it does not outlive the fragment.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
