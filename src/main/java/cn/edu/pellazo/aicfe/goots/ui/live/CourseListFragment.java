/*
 * Shows one of many lesson lists, chosen by the int "type" argument held in listType. That value
 * picks the adapter, the visible toolbar controls, the loader that loadData dispatches to, and
 * what a row tap does in onItemClick. Loaders build a parameter map from the shared filter state
 * (subject, grade, area, keyword and the excellent and apply toggles) and enqueue Retrofit calls.
 * Their callbacks fill lessons or notStartLessons, notify the matching adapter, end the spinner
 * through setRefreshState and switch between content and empty views in updateEmptyState.
 * Depending on the endpoint, paging uses offset and pageSize, a page number, or the last row's id
 * or start time. Entering a live lesson chains several network checks and a microphone permission
 * request before the player opens, and refresh and load-more are rate-limited through timestamps
 * and RefreshHandler.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.FilterAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.LessonAdapter2;
import cn.edu.pellazo.aicfe.goots.adapter.NotStartLessonAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.SortAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonBaseInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonKickOutBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonListBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMapBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMemberCountBean;
import cn.edu.pellazo.aicfe.goots.bean.SearchFilterItem;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.UnScoredLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsLessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsNotStartLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsTeacherBrief;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.SpecialResult;
import cn.edu.pellazo.aicfe.goots.crop.util.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;
import cn.edu.pellazo.aicfe.goots.listener.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import com.permissionx.guolindev.PermissionX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseListFragment extends BaseFragment implements ItemClickListener, XRecyclerView.LoadingListener {
    /**
     * Rows per request for offset-paged endpoints, and the step that offset advances by.
     * onRestoreState sets it to 20 on tablets and 10 otherwise.
     */
    private int pageSize = 10;
    /**
     * Backing list of LessonAdapter2. A fresh load replaces its contents and load-more appends to
     * it. Several loaders read its last element as the paging cursor, so the order of its rows
     * matters.
     */
    private List<LessonInfo> lessons = new ArrayList<>();
    /**
     * Holds one page of collected lessons from loadGootsLessonList and is cleared on each reply.
     * fillTeacherInfo attaches a LessonInfo to each entry, and addCollectedLessons then copies
     * those into lessons.
     */
    private List<GootsLessonInfo> gootsLessons = new ArrayList<>();
    /**
     * Backing list of NotStartLessonAdapter. For types 200–203 and 207 it is also the second list
     * given to LessonAdapter2, so the apply toggle can show these rows there. It is paged by
     * offset.
     */
    private List<GootsNotStartLessonBean> notStartLessons = new ArrayList<>();
    /**
     * Backing list of the horizontal recommend header built by addRecommendHeader.
     * updateEmptyState also checks it for types 204, 205, 210 and 216.
     */
    private List<GootsNotStartLessonBean> recommendLessons = new ArrayList<>();
    private LessonAdapter2 lessonAdapter;
    private NotStartLessonAdapter notStartAdapter;
    private XRecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * An empty value means no keyword parameter is sent. It is set from the search screen's result
     * in onActivityResult, cleared by clearSearch, and replaced by applyFilters when given a
     * non-null keyword.
     */
    private String keyword = "";
    /**
     * Set through search(status) and sent as lesson_status only by loadGootsLessons. The other
     * loaders derive their status from listType through getLessonStatus.
     */
    private String lessonStatus = "";
    /**
     * Next page number for loadLessonsPaged. A fresh load resets it to 1, and each successful
     * reply sets it to the server's page plus one. For example, a reply for page 1 makes the next
     * load-more send page 2.
     */
    private int page = 1;
    /**
     * Set by updateEmptyState once a result, empty or not, has been shown. initView and
     * setUserVisibleHint skip their first load while it is true, and applyFilters clears it so the
     * next visible moment loads again.
     */
    private boolean loaded = false;
    /**
     * Start index for offset-paged endpoints. It is reset to 0 for fresh loads and moves forward
     * by pageSize after each page. Callbacks read it when the reply arrives to decide whether to
     * clear, so it must not change between request and reply. Example with pageSize 10 and a total
     * of 25: offset goes 0, 10, 20, 30, and after the third page 25 rows reach the total, so
     * setNoMore stops further loading.
     */
    private int offset = 0;
    /**
     * Countdown of lesson-detail requests still outstanding in fillTeacherInfo.
     * addCollectedLessons does nothing until it reaches zero.
     */
    private int pendingCount;
    private SpecialBannerAdapter bannerAdapter;
    private ImageView specialIconView;
    /**
     * Defaults to 200 and is replaced from the "type" argument in onRestoreState. The sort popup
     * can change it at run time, which switches the loader, the sort parameter and the click
     * handling together.
     */
    private int listType = 200;
    /**
     * Created in initView. Each ending branch of the lesson-entry request chains dismisses it
     * through dismissProgress, and onDestroy releases it.
     */
    private LoadingDialog progressDialog;

    /**
     * Posts the delayed messages that end spinners when a refresh or load-more is rate-limited.
     * onDestroy clears its messages and nulls it, and onRefresh and onLoadMore create a new one
     * when it is null.
     */
    private RefreshHandler refreshHandler = new RefreshHandler(this);
    private long lastRefreshTime = 0;       // 最后一次刷新时间
    private long lastLoadMoreTime = 0;      // 最后一次加载更多时间

    /**
     * Comes from the "teacher_id" argument given by newTeacherInstance. loadTeacherLessons refuses
     * to load without it, and loadNotStartLessons sends it for type 213.
     */
    private String teacherId;

    private TextView allSpecialView;
    private Banner bannerView;
    private RelativeLayout searchLayout;
    private TextView searchEdit;
    private ImageView searchDelView;
    private LinearLayout filterLayout;
    private TextView sortView;
    private TextView filterView;
    private TextView excellentView;
    private TextView applyView;
    private RecyclerView recommendRecycler;
    private RecommendAdapter recommendAdapter;

    private PopupWindow sortPopup;
    private PopupWindow filterPopup;
    /**
     * Each filter starts at "全部". The loaders treat that value, an empty string and null alike as
     * no filter, and omit the parameter.
     */
    private String subjectFilter = "全部";
    private String gradeFilter = "全部";
    private String areaFilter = "全部";
    /**
     * Choices picked in the filter popup but not yet applied. A choice is null when its chip was
     * unchecked, and the popup's confirm button copies these into the live filters.
     */
    private String pendingSubject;
    private String pendingGrade;
    private String pendingArea;
    /**
     * The lesson_state of the last row tapped in type 216. openLessonByTeacher reads it later,
     * after its network replies, to choose between the kick-out chain and the replay page.
     */
    private String lastLessonState = "";

    /**
     * Shared by reference with bannerAdapter, which setupBanner creates once over this list.
     * showSpecials therefore clears and refills it in place, and a new list would not reach the
     * adapter.
     */
    private List<SpecialBean> specials = new ArrayList<>();

    /**
     * The banner and the "all specials" text follow the given visibility, while the special icon
     * takes the opposite. A VISIBLE banner hides the icon, and a GONE banner shows it.
     */
    private void setBannerVisibility(int visibility) {
        bannerView.setVisibility(visibility);
        allSpecialView.setVisibility(visibility);
        specialIconView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Stamps the time that onRefresh and onLoadMore compare against. A refresh also zeroes
     * lastLoadMoreTime, so the first load-more after a refresh is not rate-limited.
     */
    private void recordLoadTime(boolean isLoadMore) {
        if (isLoadMore) {
            lastLoadMoreTime = System.currentTimeMillis();
        } else {
            lastRefreshTime = System.currentTimeMillis();
            lastLoadMoreTime = 0L;
        }
    }

    /**
     * Returns early when loadingView is null, because that field is only assigned in initView and
     * this can run from a network callback.
     */
    private void showNoNetwork() {
        if (loadingView == null) {
            return;
        }
        loadingView.showState(LoadingView.STATE_FAILURE, R.string.no_network_tip);
    }

    /**
     * The popup is built lazily on first use and reused afterward. A second tap while it is open
     * does nothing. filterView stays selected until the popup's dismiss listener clears it.
     */
    private void showFilterPopup(View view) {
        setupFilterPopup();
        if (filterPopup.isShowing()) {
            return;
        }
        PopupUtils.showAsDropDown((Activity) context, filterPopup, filterLayout, 0, 0);
        filterView.setSelected(true);
    }

    /**
     * Chooses which list decides between content and empty. Types 204, 205, 210 and 216 show
     * content if either notStartLessons or recommendLessons has rows, and 213 checks
     * notStartLessons alone. Otherwise, with the apply toggle on, notStartLessons is checked, and
     * in all remaining cases lessons is. applyView is read for the remaining types, so initView
     * must already have run.
     */
    private void updateEmptyState() {
        if (loadingView == null) {
            return;
        }
        if (listType == 204 || listType == 205 || listType == 210 || listType == 216) {
            if (notStartLessons != null && !notStartLessons.isEmpty()) {
                loadingView.showContent();
            } else if (recommendLessons != null && !recommendLessons.isEmpty()) {
                loadingView.showContent();
            } else {
                loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
            }
        } else if (listType == 213) {
            if (notStartLessons != null && !notStartLessons.isEmpty()) {
                loadingView.showContent();
            } else {
                loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
            }
        } else if (applyView.isSelected()) {
            if (notStartLessons != null && !notStartLessons.isEmpty()) {
                loadingView.showContent();
            } else {
                loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
            }
        } else if (lessons != null && !lessons.isEmpty()) {
            loadingView.showContent();
        } else {
            loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
        }
        // Set even when the empty state is shown, so a failed or empty first load still counts as
        // loaded and a later visibility change does not repeat it.
        loaded = true;
    }

    /**
     * Same lazy build and re-tap guard as showFilterPopup. Both popups drop down under
     * filterLayout.
     */
    private void showSortPopup(View view) {
        setupSortPopup();
        if (sortPopup.isShowing()) {
            return;
        }
        PopupUtils.showAsDropDown((Activity) context, sortPopup, filterLayout, 0, 0);
        sortView.setSelected(true);
    }

    /**
     * First step of entering a live lesson. The chain is checkKickOut, then checkEvaluation, then
     * checkMemberLimit, then playVideo or startLive. A failed call or an unusable reply still
     * moves on to checkEvaluation. The chain stops here only when the server reports if_kickout ==
     * 1, which dismisses the dialog and shows a toast.
     */
    private void checkKickOut(final LessonInfo lesson) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lesson.getId());
        LessonConferenceApi service = ApiClient.create(LessonConferenceApi.class);
        Call<LessonKickOutBean> call = service.checkKickOut(params);
        call.enqueue(new Callback<LessonKickOutBean>() {
            @Override
            public void onFailure(Call<LessonKickOutBean> call, Throwable t) {
                checkEvaluation(lesson);
            }

            @Override
            public void onResponse(Call<LessonKickOutBean> call, Response<LessonKickOutBean> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    checkEvaluation(lesson);
                    return;
                } else if (response.body().getIf_kickout() == 1) {
                    dismissProgress();
                    ToastHelper.showToastRes(R.string.join_live_kickoff);
                    return;
                } else {
                    checkEvaluation(lesson);
                }

            }
        });
    }

    /**
     * If position falls inside notStartLessons, that row opens. Otherwise a row of lessons opens
     * by its lesson_id. Because LessonAdapter2 for type 200 holds both lists, a non-empty
     * notStartLessons takes precedence, and an out-of-range position opens nothing.
     */
    private void openOngoingLesson(int position) {
        if (notStartLessons != null && position < notStartLessons.size()) {
            CourseOnGoing2Activity.launch(getActivity(), notStartLessons.get(position), true);
        } else if (lessons != null && position < lessons.size() && lessons.get(position) != null && !TextUtils.isEmpty(lessons.get(position).getLesson_id())) {
            CourseOnGoing2Activity.launchById(getActivity(), lessons.get(position).getLesson_id(), true);
        }
    }

    /**
     * Third step of the entry chain. The dialog is dismissed on any reply. A lesson with
     * course_type 1 goes straight to playVideo without a capacity check.
     */
    private void checkMemberLimit(LessonInfo lesson) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lesson.getId());
        LessonConferenceApi service = ApiClient.create(LessonConferenceApi.class);
        Call<LessonMemberCountBean> call = service.getLessonMemberCount(params);
        call.enqueue(new Callback<LessonMemberCountBean>() {
            @Override
            public void onFailure(Call<LessonMemberCountBean> call, Throwable t) {
                dismissProgress();
                ToastHelper.showToastRes(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<LessonMemberCountBean> call, Response<LessonMemberCountBean> response) {
                dismissProgress();
                if (!response.isSuccessful() || response.body() == null) {
                    ToastHelper.showToastRes(R.string.connect_error);
                    return;
                }
                if (lesson.getCourse_type() == 1) {
                    playVideo(lesson);
                    return;
                }
                LessonMemberCountBean bean = response.body();
                // The lesson's own limit applies, and the general limit replaces it only when it
                // is 0. Example: max_lesson_supported 0, max_supported 50 and member_count 50 give
                // 50 >= 50, so the "full" toast shows and startLive is not reached.
                int max_supported = bean.getMax_lesson_supported();
                if (max_supported == 0) {
                    max_supported = bean.getMax_supported();
                }
                if (bean.getMember_count() >= max_supported) {
                    ToastHelper.showToastRes(R.string.course_member_max);
                    return;
                }
                startLive(lesson);
            }
        });
    }

    /**
     * Second step of the entry chain. It asks for the user's lessons that have not been scored. If
     * there are none, the chain continues to checkMemberLimit. Otherwise the evaluation page for
     * the first unscored lesson opens instead of the requested lesson.
     */
    private void checkEvaluation(final LessonInfo lesson) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        // The preference defaults to true here. When it is false the school id is sent, and
        // otherwise the fixed "bjdts" value is sent.
        if (!AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        } else {
            params.put("suitable_area", "bjdts");
        }
        LessonConferenceApi service = ApiClient.create(LessonConferenceApi.class);
        Call<UnScoredLessonBean> call = service.getUnscoredLessons(params);
        call.enqueue(new Callback<UnScoredLessonBean>() {
            @Override
            public void onFailure(Call<UnScoredLessonBean> call, Throwable t) {
                dismissProgress();
                ToastHelper.showToastRes(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<UnScoredLessonBean> call, Response<UnScoredLessonBean> response) {
                // A non-zero code or a missing lessons list counts as a connection error and ends
                // the chain. An empty list counts as "nothing to score".
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 0
                        || response.body().getLessons() == null) {
                    dismissProgress();
                    ToastHelper.showToastRes(R.string.connect_error);
                    return;
                }
                // This local list shadows the lessons field. It holds only the unscored lessons
                // from this reply.
                List<LessonInfo> lessons = response.body().getLessons();
                if (lessons == null || lessons.isEmpty()) {
                    checkMemberLimit(lesson);
                } else {
                    dismissProgress();
                    EvaluateWebActivity.startLessonEvaluate(getActivity(), lessons.get(0));
                }
            }
        });
    }

    /**
     * Null-checked because onDestroy nulls progressDialog and callbacks may still arrive
     * afterward.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loader for type 216. It is offset-paged into notStartLessons through notStartAdapter. The
     * subject name is turned into a code through CodeDBManager, and lesson_status carries the
     * value stored by search(status).
     */
    private void loadGootsLessons(boolean isLoadMore) {
        if (!isLoadMore) {
            offset = 0;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(subjectFilter) && !subjectFilter.equals("全部")) {
            params.put("course", CodeDBManager.getManager().getCodeByName(subjectFilter));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);
        params.put("lesson_status", lessonStatus);
        MasterApi service = ApiClient.createMaster(MasterApi.class);
        Call<GootsNotStartLessonResult> call = service.getAppliedLessons(params);
        call.enqueue(new Callback<GootsNotStartLessonResult>() {
            @Override
            public void onFailure(Call<GootsNotStartLessonResult> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                setRefreshState(isLoadMore);
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<GootsNotStartLessonResult> call, Response<GootsNotStartLessonResult> response) {
                setRefreshState(isLoadMore);
                if (response.isSuccessful()) {
                    GootsNotStartLessonResult result = response.body();
                    if (result == null) {
                        showNoNetwork();
                        return;
                    }
                    // Offset 0 here means this reply answers a fresh load, so the old rows are
                    // dropped before the new ones are added.
                    if (offset == 0) {
                        notStartLessons.clear();
                        notStartAdapter.notifyDataSetChanged();
                    }
                    if (result.getItems() != null) {
                        notStartLessons.addAll(result.getItems());
                        notStartAdapter.notifyDataSetChanged();
                        // The offset advances only while it is below the server total. Example:
                        // with total 15 and pageSize 10, it goes 0 to 10 to 20 and then stops.
                        if (offset < result.getTotal()) {
                            offset += pageSize;
                        }
                        // Once the rows held reach the reported total, XRecyclerView is told there
                        // is nothing more, so it stops triggering onLoadMore.
                        if (notStartLessons.size() >= result.getTotal()) {
                            if (recyclerView != null) {
                                recyclerView.setNoMore(true);
                            }
                        }
                    }
                    updateEmptyState();
                }
                updateEmptyState();
            }
        });
    }

    /**
     * Loader for types 201 and 207. With the apply toggle on it hands off to loadNotStartLessons.
     * The subject is sent as its name, not as a code. Load-more pages by the start_time of the
     * last row held.
     */
    private void loadLessonsByFilter(boolean isLoadMore) {
        if (applyView.isSelected()) {
            loadNotStartLessons(isLoadMore);
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();

        if (!TextUtils.isEmpty(subjectFilter) && !"全部".equals(subjectFilter)) {
            params.put("subject", subjectFilter);
        }
        // getGradeCode returns "" for "全部", null or an unknown name, so the grade is sent only for
        // a specific grade.
        if (!TextUtils.isEmpty(getGradeCode())) {
            params.put("grade", getGradeCode());
        }
        // The area is sent as a code, and only when CodeDBManager resolves the name to a non-empty
        // code.
        if (!TextUtils.isEmpty(areaFilter) && !TextUtils.equals(areaFilter, "全部")
                && !TextUtils.isEmpty(CodeDBManager.getManager().getCodeByName(areaFilter))) {
            params.put("area_code", CodeDBManager.getManager().getCodeByName(areaFilter));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (isLoadMore && lessons != null && !lessons.isEmpty()) {
            params.put("start_time", lessons.get(lessons.size() - 1).getStart_time());
        }
        // Types 201–203 send the fixed "bjdts" value and 207 sends the user's school id. Other
        // types send no suitable_area.
        if (listType == 201 || listType == 202 || listType == 203) {
            params.put("suitable_area", "bjdts");
        } else if (listType == 207) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }
        // The selected state of the excellent toggle is the only record of that filter. The click
        // listener flips it before reloading.
        if (excellentView.isSelected()) {
            params.put("high_quality", "1");
        }

        LessonConferenceApi service = ApiClient.create(LessonConferenceApi.class);
        Call<LessonListBean> call = service.getClosedLessons(params);
        call.enqueue(new Callback<LessonListBean>() {
            @Override
            public void onFailure(Call<LessonListBean> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                setRefreshState(isLoadMore);
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                setRefreshState(isLoadMore);
                if (response.isSuccessful() && response.body() != null) {
                    handleLessonList(response.body(), isLoadMore);
                }
                updateEmptyState();
            }
        });
    }

    /**
     * Loader for types 202 and 203, paged by page number. With the apply toggle on it hands off to
     * loadNotStartLessons. The sort is "members" for 202 and "score" for 203, and an empty sort is
     * sent for any other type.
     */
    private void loadLessonsPaged(boolean isLoadMore) {
        if (applyView.isSelected()) {
            loadNotStartLessons(isLoadMore);
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();

        if (!TextUtils.isEmpty(subjectFilter) && !"全部".equals(subjectFilter)) {
            params.put("subject", subjectFilter);
        }
        if (!TextUtils.isEmpty(getGradeCode())) {
            params.put("grade", getGradeCode());
        }
        if (!TextUtils.isEmpty(areaFilter) && !TextUtils.equals(areaFilter, "全部")
                && !TextUtils.isEmpty(CodeDBManager.getManager().getCodeByName(areaFilter))) {
            params.put("area_code", CodeDBManager.getManager().getCodeByName(areaFilter));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // 点击筛选按钮或下拉刷新时，第一页获取数据
        if (isLoadMore && lessons != null && !lessons.isEmpty()) {
            params.put("page", "" + page);
        } else {
            page = 1;
            params.put("page", "" + page);
        }

        String sort = "";
        if (listType == 202) {
            sort = "members";
        } else if (listType == 203) {
            sort = "score";
        }
        params.put("sort", sort);

        if (listType == 201 || listType == 202 || listType == 203) {
            params.put("suitable_area", "bjdts");
        } else if (listType == 207) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }
        if (excellentView.isSelected()) {
            params.put("high_quality", "1");
        }

        LessonConferenceApi service = ApiClient.create(LessonConferenceApi.class);
        Call<LessonMapBean> call = service.getClosedLessonsSorted(params);
        call.enqueue(new Callback<LessonMapBean>() {
            @Override
            public void onFailure(Call<LessonMapBean> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                setRefreshState(isLoadMore);
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<LessonMapBean> call, Response<LessonMapBean> response) {
                setRefreshState(isLoadMore);
                if (response.isSuccessful() && response.body() != null) {
                    LessonMapBean bean = response.body();
                    // A code other than 0 shows the server's error_msg and leaves the list
                    // unchanged.
                    if (response.body().getCode() == 0) {
                        if (!isLoadMore) {
                            lessons.clear();
                            lessonAdapter.notifyDataSetChanged();
                        }
                        if (bean.getLesson_map() != null && bean.getLesson_map().getLesson_list() != null) {
                            // The next page is derived from the page the server reports, not from
                            // a local counter. A reply whose lesson_map or list is missing leaves
                            // page as it was.
                            page = bean.getLesson_map().getPage() + 1;
                            lessons.addAll(bean.getLesson_map().getLesson_list());
                            lessonAdapter.setHasMore(false);
                            lessonAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastHelper.showToastText(bean.getError_msg());
                    }
                }
                updateEmptyState();
                // On tablets, a fresh load is followed at once by a load-more, so the first screen
                // shows two pages.
                if (!isLoadMore && ScreenUtils.isTablet(context)) {
                    loadData(true);
                }
            }
        });
    }

    /**
     * Loader for type 209. Rows need a second round of detail requests in fillTeacherInfo before
     * they appear. offset is not reset here, while onRefresh and applyFilters set it to 0 before a
     * fresh load. The subject is sent as a code.
     */
    private void loadGootsLessonList(boolean isLoadMore) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(subjectFilter) && !"全部".equals(subjectFilter)) {
            params.put("course", CodeDBManager.getManager().getCodeByName(subjectFilter));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);
        GootsApi service = ApiClient.createGoots(GootsApi.class);
        Call<GootsLessonResult> call = service.findCollectLesson(params);
        call.enqueue(new Callback<GootsLessonResult>() {
            @Override
            public void onFailure(Call<GootsLessonResult> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                setRefreshState(isLoadMore);
                showNoNetwork();
            }

            @Override
            public void onResponse(Call<GootsLessonResult> call, Response<GootsLessonResult> response) {
                setRefreshState(isLoadMore);
                if (response.isSuccessful() && response.body() != null) {
                    GootsLessonResult result = response.body();
                    // gootsLessons holds only the page being resolved, so it is cleared for every
                    // reply. lessons is cleared only on a fresh load and gets its new rows later
                    // from addCollectedLessons.
                    gootsLessons.clear();
                    if (!isLoadMore) {
                        lessons.clear();
                        lessonAdapter.notifyDataSetChanged();
                    }
                    gootsLessons.addAll(result.getItems());
                    // The countdown must be set before fillTeacherInfo enqueues anything, or a
                    // fast reply could find the count at zero and add rows early.
                    pendingCount = gootsLessons.size();
                    // A fresh load with zero items shows the empty state and leaves offset alone.
                    // A load-more still advances offset by pageSize even when its page is empty.
                    if (isLoadMore || gootsLessons.size() > 0) {
                        loadingView.showContent();
                        fillTeacherInfo();
                        offset += pageSize;
                    } else {
                        loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
                    }
                }
                // This runs before any detail reply arrives, so it judges lessons as it stands
                // now. addCollectedLessons calls it again once the rows are added.
                updateEmptyState();
            }
        });
    }

    /**
     * Shared handler for the LessonListBean loaders of types 201, 207, 212, 214 and 215. A code of
     * 0 replaces or appends rows, and any other code shows the server's error_msg. On tablets a
     * fresh load also fetches the next page.
     */
    private void handleLessonList(final LessonListBean bean, boolean isLoadMore) {
        setRefreshState(isLoadMore);
        if (bean == null) {
            updateEmptyState();
            return;
        }
        if (bean.getCode() == 0) {
            if (!isLoadMore) {
                lessons.clear();
            }
            if (bean.getLesson_list() != null) {
                lessons.addAll(bean.getLesson_list());
            }
            lessonAdapter.setHasMore(false);
            lessonAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.showToastText(bean.getError_msg());
        }
        updateEmptyState();
        if (!isLoadMore && ScreenUtils.isTablet(context)) {
            loadData(true);
        }
    }

    /**
     * This handles not-started results for list types that show them through the LessonAdapter2
     * built with notStartLessons (200–203 and 207 when the apply toggle is on). Because of that it
     * notifies lessonAdapter, not notStartAdapter.
     */
    private void handleNotStartResult(GootsNotStartLessonResult result, boolean isLoadMore) {
        setRefreshState(isLoadMore);
        // Both lists are cleared because LessonAdapter2 shows rows from both, and old rows of
        // either kind must not remain after a fresh load.
        if (offset == 0) {
            lessons.clear();
            notStartLessons.clear();
            lessonAdapter.notifyDataSetChanged();
        }
        if (result == null) {
            updateEmptyState();
            return;
        }
        if (result.getItems() != null) {
            notStartLessons.addAll(result.getItems());
            lessonAdapter.setHasMore(true);
            lessonAdapter.notifyDataSetChanged();
            // Same offset rule as the other offset-paged loaders: it moves forward while below the
            // total, and loading stops once the rows held reach the total.
            if (offset < result.getTotal()) {
                offset += pageSize;
            }
            if (notStartLessons.size() >= result.getTotal()) {
                if (recyclerView != null) {
                    recyclerView.setNoMore(true);
                }
            }
        }
    }

    /**
     * Serves types 204, 210 and 213 directly. It also serves 200–203 and 207 when their loaders
     * see the apply toggle on. offset is reset for fresh loads, and the subject goes out as a
     * code.
     */
    private void loadNotStartLessons(boolean isLoadMore) {
        if (!isLoadMore) {
            offset = 0;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(subjectFilter) && !subjectFilter.equals("全部")) {
            params.put("course", CodeDBManager.getManager().getCodeByName(subjectFilter));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // These types are limited to lessons starting from today's date, formatted as yyyy-MM-dd.
        if (listType == 204 || listType == 210 || listType == 213) {
            params.put("start_date", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
        }
        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);
        // A chosen grade wins. With no grade chosen, types 204 and 210 fall back to every grade of
        // the student's period, for example "K7,K8,K9".
        if (!TextUtils.isEmpty(getGradeCode())) {
            params.put("grade", getGradeCode());
        } else {
            if (listType == 204 || listType == 210) {
                params.put("grade", getTeacherGradeCode());
            }
        }
        if (!TextUtils.isEmpty(areaFilter) && !TextUtils.equals(areaFilter, "全部")
                && !TextUtils.isEmpty(CodeDBManager.getManager().getCodeByName(areaFilter))) {
            params.put("area_code", CodeDBManager.getManager().getCodeByName(areaFilter));
        }
        // With the apply toggle on, only lessons with the APPLYED status are requested.
        if (applyView.isSelected()) {
            params.put("status", GootsNotStartLessonBean.APPLYED);
        }
        // getLessonStatus maps listType to a status string and gives "" for types it does not
        // list, such as 207.
        params.put("lesson_status", getLessonStatus());
        if (excellentView.isSelected()) {
            params.put("high_quality", "1");
        }

        params.put("suitable_area", "bjdts");
        // Type 202 appears here because 202 can reach this loader through the apply toggle. It
        // sorts by "count" here, while its own loader sends "members".
        if (listType == 210 || listType == 202) {
            params.put("sort", "count");
        } else if (listType == 203) {
            params.put("sort", "score");
        }

        if (listType == 213) {
            params.put("teacher_id", teacherId);
        }

        MasterApi service = ApiClient.createMaster(MasterApi.class);
        Call<GootsNotStartLessonResult> call = service.getLessonsOfStudent(params);
        call.enqueue(new Callback<GootsNotStartLessonResult>() {
            @Override
            public void onFailure(Call<GootsNotStartLessonResult> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                setRefreshState(isLoadMore);
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<GootsNotStartLessonResult> call, Response<GootsNotStartLessonResult> response) {
                setRefreshState(isLoadMore);
                if (response.isSuccessful()) {
                    GootsNotStartLessonResult result = response.body();
                    if (result == null) {
                        showNoNetwork();
                        return;
                    }
                    // Types 204, 210 and 213 own notStartAdapter. The other callers reach here
                    // through the apply toggle, and initView creates no notStartAdapter for them,
                    // so their replies go to handleNotStartResult, which notifies lessonAdapter.
                    if (listType == 204 || listType == 210 || listType == 213) {
                        if (offset == 0) {
                            notStartLessons.clear();
                            notStartAdapter.notifyDataSetChanged();
                        }
                        if (result.getItems() != null) {
                            notStartLessons.addAll(result.getItems());
                            notStartAdapter.notifyDataSetChanged();
                            if (offset < result.getTotal()) {
                                offset += pageSize;
                            }
                            if (notStartLessons.size() >= result.getTotal()) {
                                if (recyclerView != null) {
                                    recyclerView.setNoMore(true);
                                }
                            }
                        }
                    } else {
                        handleNotStartResult(response.body(), isLoadMore);
                    }
                }
                updateEmptyState();
            }
        });
    }

    /**
     * Starts from the whole period, "K10,K11,K12" when the stored grade's period is P3 and
     * "K7,K8,K9" otherwise. A specific grade narrows it, for example "八年级" gives "K8".
     */
    private String getTeacherGradeCode() {
        String periodCode = StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade()).equals("P3") ? "K10,K11,K12" : "K7,K8,K9";
        if (!TextUtils.isEmpty(gradeFilter) && !gradeFilter.equals("全部")) {
            switch (gradeFilter) {
                case "七年级":
                    periodCode = "K7";
                    break;
                case "八年级":
                    periodCode = "K8";
                    break;
                case "九年级":
                    periodCode = "K9";
                    break;
                case "高一":
                    periodCode = "K10";
                    break;
                case "高二":
                    periodCode = "K11";
                    break;
                case "高三":
                    periodCode = "K12";
                    break;
            }
        }
        return periodCode;
    }

    /**
     * The grade chips offered depend on the stored grade's period. Each set starts with "全部",
     * which toFilterItems marks as checked.
     */
    private String[] getGradeOptions() {
        String[] juniorGrades = new String[]{"全部", "七年级", "八年级", "九年级"};
        String[] seniorGrades = new String[]{"全部", "高一", "高二", "高三"};
        return StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade()).equals("P3") ? seniorGrades : juniorGrades;
    }

    /**
     * Only "type" is set. A fragment made this way has no teacherId, so type 212 would show the
     * failure state.
     */
    public static CourseListFragment newInstance(int type) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Adds the teacher id used by type 212 in loadTeacherLessons and by type 213 in
     * loadNotStartLessons.
     */
    public static CourseListFragment newTeacherInstance(int type, String teacherId) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("teacher_id", teacherId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With the apply toggle on, or for type 216, the row must carry both a live lesson id and a
     * teacher id. That row then goes through openLiveLesson and openLessonByTeacher. Otherwise
     * type 200 enters the kick-out chain, and other types open the replay page for the row.
     */
    private void openLessonAt(int position) {
        if (applyView.isSelected() || listType == 216) {
            if (notStartLessons != null && position < notStartLessons.size()
                    && !TextUtils.isEmpty(notStartLessons.get(position).getLive_lesson_id())
                    && !TextUtils.isEmpty(notStartLessons.get(position).getTeacher_id())) {
                openLiveLesson(notStartLessons.get(position).getLive_lesson_id(), notStartLessons.get(position).getTeacher_id());
            } else {
                ToastHelper.showToastRes(R.string.live_lesson_error);
            }
        } else {
            if (lessons != null && position < lessons.size()) {
                if (listType == 200) {
                    checkKickOut(lessons.get(position));
                } else {
                    ReplayWebActivity.launch(getActivity(), lessons.get(position), true);
                }
            }
        }
    }

    /**
     * Fetches the full LessonInfo for a live lesson id and hands it to openLessonByTeacher. A
     * failure, or a reply with no lesson, dismisses the dialog and shows the error toast.
     */
    private void openLiveLesson(String lessonId, String teacherId) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", lessonId);
        LessonConferenceApi service = ApiClient.create(LessonConferenceApi.class);
        Call<LessonBaseInfo> call = service.getSlpLesson(params);
        call.enqueue(new Callback<LessonBaseInfo>() {
            @Override
            public void onFailure(Call<LessonBaseInfo> call, Throwable t) {
                dismissProgress();
                ToastHelper.showToastRes(R.string.live_lesson_error);
            }

            @Override
            public void onResponse(Call<LessonBaseInfo> call, Response<LessonBaseInfo> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getLessons() != null) {
                    openLessonByTeacher(response.body().getLessons(), teacherId);
                } else {
                    dismissProgress();
                    ToastHelper.showToastRes(R.string.live_lesson_error);
                }
            }
        });
    }

    /**
     * Loader for types 200 and 206. With the apply toggle on it hands off to loadNotStartLessons.
     * A rapid repeat keyed "ongoing_lesson" is dropped by ClickGuard before any request is built.
     * Load-more pages by the numeric id of the last row held.
     */
    private void loadLessonList(boolean isLoadMore) {
        if (applyView.isSelected()) {
            loadNotStartLessons(isLoadMore);
            return;
        }
        if (ClickGuard.isFastClick("ongoing_lesson")) {
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();

        if (!TextUtils.isEmpty(subjectFilter) && !"全部".equals(subjectFilter)) {
            params.put("subject", subjectFilter);
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (isLoadMore && lessons != null && !lessons.isEmpty()) {
            params.put("lesson_id", "" + lessons.get(lessons.size() - 1).getId());
        }
        if (!TextUtils.isEmpty(getGradeCode())) {
            params.put("grade", getGradeCode());
        }
        // Type 200 sends the fixed "bjdts" value and 206 sends the user's school id.
        if (listType == 200) {
            params.put("suitable_area", "bjdts");
        } else if (listType == 206) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }

        LessonConferenceApi service = ApiClient.create(LessonConferenceApi.class);
        Call<LessonListBean> call = service.getOngoingLessons(params);
        call.enqueue(new Callback<LessonListBean>() {
            @Override
            public void onFailure(Call<LessonListBean> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                setRefreshState(isLoadMore);
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    LessonListBean bean = response.body();
                    // A non-empty page is merged by markRecommended, after flagging which rows are
                    // recommended. An empty page is handled here: the rows are cleared on a fresh
                    // load and the current rows are kept on load-more.
                    if (bean.getLesson_list() != null && bean.getLesson_list().size() > 0) {
                        markRecommended(bean.getLesson_list(), isLoadMore);
                    } else {
                        setRefreshState(isLoadMore);
                        if (!isLoadMore) {
                            lessons.clear();
                            lessonAdapter.notifyDataSetChanged();
                        }
                        lessonAdapter.setHasMore(false);
                        lessonAdapter.notifyDataSetChanged();
                        updateEmptyState();
                    }
                    // This branch runs for both empty and non-empty pages. On tablets a fresh load
                    // triggers a second-page request, even while markRecommended is still waiting.
                    if (!isLoadMore && ScreenUtils.isTablet(context)) {
                        loadData(true);
                    }
                } else {
                    setRefreshState(isLoadMore);
                    updateEmptyState();
                }
            }
        });
    }

    /**
     * Loader for type 205, offset-paged into notStartLessons. Unlike the other loaders, the grade
     * comes from the stored student grade rather than the grade filter. It requests lessons
     * starting today with status "no_start" for the user's school. offset is not reset here.
     */
    private void loadUpcomingLessons(boolean isLoadMore) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(subjectFilter) && !"全部".equals(subjectFilter)) {
            params.put("course", CodeDBManager.getManager().getCodeByName(subjectFilter));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("start_date", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);
        params.put("grade", AppPreferences.getInstance().getGrade());
        params.put("lesson_status", "no_start");
        params.put("suitable_area", AppPreferences.getInstance().getSchoolId());

        MasterApi service = ApiClient.createMaster(MasterApi.class);
        Call<GootsNotStartLessonResult> call = service.getSchoolLessonsOfStudent(params);
        call.enqueue(new Callback<GootsNotStartLessonResult>() {
            @Override
            public void onFailure(Call<GootsNotStartLessonResult> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                setRefreshState(isLoadMore);
                showNoNetwork();
            }

            @Override
            public void onResponse(Call<GootsNotStartLessonResult> call, Response<GootsNotStartLessonResult> response) {
                setRefreshState(isLoadMore);
                if (response.isSuccessful()) {
                    GootsNotStartLessonResult result = response.body();
                    if (result == null) {
                        showNoNetwork();
                        return;
                    }
                    if (offset == 0) {
                        notStartLessons.clear();
                        notStartAdapter.notifyDataSetChanged();
                    }
                    if (result.getItems() != null) {
                        notStartLessons.addAll(result.getItems());
                        notStartAdapter.notifyDataSetChanged();
                        if (offset < result.getTotal()) {
                            offset += pageSize;
                        }
                        if (notStartLessons.size() >= result.getTotal()) {
                            if (recyclerView != null) {
                                recyclerView.setNoMore(true);
                            }
                        }
                    }
                }
                updateEmptyState();
            }
        });
    }

    /**
     * Maps a grade name to its code, for example "高一" to "K10". "全部", empty, null or an unknown
     * name give "", which loaders read as "omit the grade".
     */
    private String getGradeCode() {
        if (!TextUtils.isEmpty(gradeFilter) && !gradeFilter.equals("全部")) {
            switch (gradeFilter) {
                case "七年级":
                    return "K7";
                case "八年级":
                    return "K8";
                case "九年级":
                    return "K9";
                case "高一":
                    return "K10";
                case "高二":
                    return "K11";
                case "高三":
                    return "K12";
            }
        }
        return "";
    }

    /**
     * The parameter shadows the lessons field: here it is the page just fetched, and
     * CourseListFragment.this.lessons is the shown list. Lesson ids are joined with commas and the
     * trailing comma is cut, so "a" and "b" give "a,b". If the recommended-ids call fails, this
     * page is not merged and the list keeps its earlier rows.
     */
    private void markRecommended(final List<LessonInfo> lessons, final boolean isLoadMore) {
        if (lessons == null || lessons.size() <= 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (LessonInfo info : lessons) {
            if (info != null && !TextUtils.isEmpty(info.getLesson_id())) {
                builder.append(info.getLesson_id());
                builder.append(",");
            }
        }
        if (builder.length() > 0) {
            String ids = builder.toString().substring(0, builder.length() - 1);
            Map<String, String> params = new HashMap<>();
            params.put("ids", ids);
            MasterApi service = ApiClient.createMaster(MasterApi.class);
            Call<List<String>> call = service.getRecommendedLessonIds(params);
            call.enqueue(new Callback<List<String>>() {
                @Override
                public void onFailure(Call<List<String>> call, Throwable t) {
                    setRefreshState(isLoadMore);
                    updateEmptyState();
                }

                @Override
                public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                    setRefreshState(isLoadMore);
                    if (response.isSuccessful()) {
                        List<String> list = response.body();
                        if (list != null && list.size() > 0) {
                            for (String id : list) {
                                // Each returned id is compared against every row of the page, and
                                // each matching row is flagged. For a page of n rows and m ids
                                // that is n × m comparisons.
                                for (int i = 0; i < lessons.size(); i++) {
                                    if (lessons.get(i) != null && !TextUtils.isEmpty(lessons.get(i).getLesson_id())) {
                                        if (TextUtils.equals(lessons.get(i).getLesson_id(), id)) {
                                            lessons.get(i).setRecommend(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The merge into the shown list runs whether or not the lookup succeeded, so
                    // an unsuccessful reply still shows the page without flags.
                    if (!isLoadMore) {
                        CourseListFragment.this.lessons.clear();
                        lessonAdapter.notifyDataSetChanged();
                    }
                    CourseListFragment.this.lessons.addAll(lessons);
                    lessonAdapter.setHasMore(false);
                    lessonAdapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            });
        } else {
            // None of the rows had a lesson_id, so there is nothing to look up and the page is
            // merged directly.
            setRefreshState(isLoadMore);
            if (!isLoadMore) {
                this.lessons.clear();
                lessonAdapter.notifyDataSetChanged();
            }
            this.lessons.addAll(lessons);
            lessonAdapter.setHasMore(false);
            lessonAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * This sends one lesson-detail request per collected lesson. pendingCount was set to
     * gootsLessons.size() just before. Every reply or failure counts it down, and the rows are
     * added only when the count reaches zero. They are added in gootsLessons order, not in the
     * order the replies arrive.
     */
    private void fillTeacherInfo() {
        for (final GootsLessonInfo gootsInfo : gootsLessons) {
            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            params.put("lesson_id", gootsInfo.getLive_lesson_id());
            LessonConferenceApi service = ApiClient.create(LessonConferenceApi.class);
            Call<LessonBaseInfo> call = service.getSlpLesson(params);
            call.enqueue(new Callback<LessonBaseInfo>() {
                @Override
                public void onFailure(Call<LessonBaseInfo> call, Throwable t) {
                    ToastHelper.showToastText("获取课程失败");
                    pendingCount -= 1;
                    addCollectedLessons();
                }

                @Override
                public void onResponse(Call<LessonBaseInfo> call, Response<LessonBaseInfo> response) {
                    pendingCount -= 1;
                    if (response.isSuccessful() && response.body() != null) {
                        LessonBaseInfo baseInfo = response.body();
                        if (baseInfo != null && baseInfo.getLessons() != null) {
                            // Replies can arrive in any order, so each one is matched back to its
                            // collected lesson by live lesson id. The first match takes the
                            // lesson, and a reply with no match is dropped.
                            for (int i = 0; i < gootsLessons.size(); i++) {
                                GootsLessonInfo gootsLesson = gootsLessons.get(i);
                                LessonInfo lesson = baseInfo.getLessons();
                                if (TextUtils.equals(gootsLesson.getLive_lesson_id(), lesson.getLesson_id())) {
                                    GootsTeacherBrief teacherBrief = gootsLesson.getTeacherbrief();
                                    GuideTeacherInfo guideTeacherInfo = new GuideTeacherInfo();
                                    // Every teacher field is copied with null or empty replaced by
                                    // "", so the adapter gets non-null strings. teacherBrief
                                    // itself is dereferenced without a check.
                                    guideTeacherInfo.setUser_id(!TextUtils.isEmpty(teacherBrief.getId()) ? teacherBrief.getId() : "");
                                    guideTeacherInfo.setReal_name(!TextUtils.isEmpty(teacherBrief.getReal_name()) ? teacherBrief.getReal_name() : "");
                                    guideTeacherInfo.setArea(!TextUtils.isEmpty(teacherBrief.getArea_code()) ? teacherBrief.getArea_code() : "");
                                    guideTeacherInfo.setSchool_name(!TextUtils.isEmpty(teacherBrief.getSchool_name()) ? teacherBrief.getSchool_name() : "");
                                    lesson.setTeacherbrief(guideTeacherInfo);
                                    gootsLesson.setLessonInfo(lesson);
                                    break;
                                }
                            }
                        }
                    }
                    // 等所有课程详情都返回后再刷新列表
                    addCollectedLessons();
                }
            });
        }
    }

    /**
     * Runs after each reply or failure but returns early until the last one. It then appends, in
     * gootsLessons order, the entries whose detail request succeeded. Entries without details are
     * skipped.
     */
    private void addCollectedLessons() {
        if (pendingCount > 0) {
            return;
        }
        for (GootsLessonInfo gootsInfo : gootsLessons) {
            if (gootsInfo.getLessonInfo() != null) {
                lessons.add(gootsInfo.getLessonInfo());
            }
        }
        lessonAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * The int in each SortEntity is the listType that choosing it switches to. The setupSortPopup
     * popup is built once, so these options reflect listType at the first open. A type outside
     * these two groups gets an empty list.
     */
    private List<SortEntity> buildSortOptions() {
        List<SortEntity> sortOptions = new ArrayList<>();
        if (listType == 201 || listType == 202 || listType == 203) {
            sortOptions.add(new SortEntity("最新", "new", 201, true));
            sortOptions.add(new SortEntity("最热", "members", 202));
            sortOptions.add(new SortEntity("评分最高", "score", 203));
        } else if (listType == 204 || listType == 210) {
            sortOptions.add(new SortEntity("最新", "new", 204, true));
            sortOptions.add(new SortEntity("最热", "count", 210));
        }
        return sortOptions;
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // Tablets use pages of 20 rows and phones pages of 10.
        pageSize = ScreenUtils.isTablet(context) ? 20 : 10;
        try {
            if (getArguments() != null) {
                // If "type" is absent, getInt returns 0, which matches no case in loadData, so
                // such a fragment never loads.
                listType = getArguments().getInt("type");
                // teacherId is set only for a non-empty argument, so an empty one leaves it null.
                if (!TextUtils.isEmpty(getArguments().getString("teacher_id"))) {
                    teacherId = getArguments().getString("teacher_id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
    }

    /**
     * The order matters: the views and the adapter must exist before the type-specific control
     * visibility is set and before the first load. loadData returns early while recyclerView is
     * still null.
     */
    @Override
    public void initView() {
        allSpecialView = rootView.findViewById(R.id.tv_all_special);
        specialIconView = rootView.findViewById(R.id.iv_special);
        allSpecialView.setOnClickListener(clickListener);
        specialIconView.setOnClickListener(clickListener);
        bannerView = rootView.findViewById(R.id.banner);
        setupBanner();
        loadingView = rootView.findViewById(R.id.loading_view);
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        progressDialog = new LoadingDialog(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
        //设置为垂直布局
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);

        recyclerView.setLoadingListener(this);
        // These types show not-started rows through NotStartLessonAdapter. Only 204 and 210 also
        // get the recommend header above the list.
        if (listType == 204 || listType == 210 || listType == 205 || listType == 211
                || listType == 213 || listType == 216) {
            notStartAdapter = new NotStartLessonAdapter(getActivity(), this, notStartLessons, listType);
            recyclerView.setAdapter(notStartAdapter);
            if (listType == 204 || listType == 210) {
                addRecommendHeader();
            }
        } else if (listType == 200 || listType == 201 || listType == 202 || listType == 203
                || listType == 207) {
            // For 200–203 and 207 the adapter also holds notStartLessons, so the apply toggle can show
            // not-started rows in the same list.
            lessonAdapter = new LessonAdapter2(getActivity(), this, lessons, notStartLessons);
            recyclerView.setAdapter(lessonAdapter);
            lessonAdapter.setListType(listType);
        } else {
            lessonAdapter = new LessonAdapter2(getActivity(), this, lessons);
            recyclerView.setAdapter(lessonAdapter);
            lessonAdapter.setListType(listType);
        }
        searchLayout = rootView.findViewById(R.id.rl_search);
        searchEdit = rootView.findViewById(R.id.search_edit);
        searchDelView = rootView.findViewById(R.id.search_del_img);
        filterLayout = rootView.findViewById(R.id.ll_filter);
        sortView = rootView.findViewById(R.id.tv_sort);
        filterView = rootView.findViewById(R.id.tv_filter);
        excellentView = rootView.findViewById(R.id.tv_excellent);
        applyView = rootView.findViewById(R.id.tv_apply);

        searchLayout.setOnClickListener(clickListener);
        searchDelView.setOnClickListener(clickListener);
        sortView.setOnClickListener(clickListener);
        filterView.setOnClickListener(clickListener);
        excellentView.setOnClickListener(clickListener);
        applyView.setOnClickListener(clickListener);

        // Types 209 and 212–216 hide only the search and filter bars, and the sort, filter,
        // excellent and apply controls keep whatever visibility the layout gives them.
        switch (listType) {
            case 200:
            case 206:
                searchLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                sortView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                excellentView.setVisibility(View.GONE);
                applyView.setVisibility(View.GONE);
                break;

            case 201:
            case 202:
            case 203:
            case 207:
                searchLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
                sortView.setVisibility(View.VISIBLE);
                filterView.setVisibility(View.VISIBLE);
                excellentView.setVisibility(View.VISIBLE);
                applyView.setVisibility(View.VISIBLE);
                break;

            case 204:
            case 205:
            case 210:
            case 211:
                searchLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
                sortView.setVisibility(View.VISIBLE);
                filterView.setVisibility(View.VISIBLE);
                excellentView.setVisibility(View.GONE);
                applyView.setVisibility(View.VISIBLE);
                break;

            case 209:
            case 212:
            case 213:
            case 214:
            case 215:
            case 216:
                searchLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                break;
        }
        // Loads only when visible and not yet loaded. setUserVisibleHint covers a fragment that
        // becomes visible after its views exist.
        if (!getUserVisibleHint() || loaded) {
            return;
        }
        loadData(false);
    }

    /**
     * Loader for types 214 and 215. Load-more sends both the last row's start_time, as "sort", and
     * its id. suitable_area here uses getBoolean on the mode preference, unlike the default-true
     * read in checkEvaluation. learnType is "0" for 214 and "1" for 215.
     */
    private void loadReplayLessons(boolean isLoadMore) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(subjectFilter) && !"全部".equals(subjectFilter)) {
            params.put("subject", subjectFilter);
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (isLoadMore && lessons != null && !lessons.isEmpty()) {
            params.put("sort", lessons.get(lessons.size() - 1).getStart_time());
            params.put("lesson_id", String.valueOf(lessons.get(lessons.size() - 1).getId()));
        }
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double")) {
            params.put("suitable_area", "bjdts");
        } else {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }
        if (listType == 214) {
            params.put("learnType", "0");
        } else if (listType == 215) {
            params.put("learnType", "1");
        }

        LessonConferenceApi service = ApiClient.create(LessonConferenceApi.class);
        Call<LessonListBean> call = service.getUserLessons(params);
        call.enqueue(new Callback<LessonListBean>() {
            @Override
            public void onFailure(Call<LessonListBean> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                setRefreshState(isLoadMore);
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                setRefreshState(isLoadMore);
                if (response.isSuccessful() && response.body() != null) {
                    handleLessonList(response.body(), isLoadMore);
                }
                updateEmptyState();
            }
        });
    }

    /**
     * Loader for type 212. Without a teacher id it ends the active spinner itself and shows the
     * failure state, which offers a retry through onRefresh.
     */
    private void loadTeacherLessons(boolean isLoadMore) {
        if (TextUtils.isEmpty(teacherId)) {
            ToastHelper.showToastText("获取课程失败");
            if (isLoadMore) {
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.refreshComplete();
            }
            showNoNetwork();
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (isLoadMore && lessons != null && !lessons.isEmpty()) {
            params.put("sort", lessons.get(lessons.size() - 1).getStart_time());
            params.put("lesson_id", String.valueOf(lessons.get(lessons.size() - 1).getId()));
        }
        params.put("teacher_id", teacherId);
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double")) {
            params.put("suitable_area", "bjdts");
        } else {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }
        // Type 212 sends lessonStatus "2". The 213 branch applies only if this method is reached
        // with that type, since loadData sends 213 elsewhere.
        if (listType == 212) {
            params.put("lessonStatus", "2");
        } else if (listType == 213) {
            params.put("lessonStatus", "0");
        }

        LessonConferenceApi service = ApiClient.create(LessonConferenceApi.class);
        Call<LessonListBean> call = service.getUserLessons(params);
        call.enqueue(new Callback<LessonListBean>() {
            @Override
            public void onFailure(Call<LessonListBean> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                setRefreshState(isLoadMore);
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                setRefreshState(isLoadMore);
                if (response.isSuccessful() && response.body() != null) {
                    handleLessonList(response.body(), isLoadMore);
                }
                updateEmptyState();
            }
        });
    }

    /**
     * Attaches the teacher's info to the lesson before opening it. A reply with no user_id takes
     * its id instead.
     */
    private void openLessonByTeacher(final LessonInfo lesson, String teacherId) {
        MasterApi masterApi = ApiClient.createMaster(MasterApi.class);
        Call<GuideTeacherInfo> call = masterApi.getMasterInfo(teacherId);
        call.enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                dismissProgress();
                ToastHelper.showToastRes(R.string.live_lesson_error);
            }

            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    GuideTeacherInfo info = response.body();
                    if (info == null) {
                        ToastHelper.showToastRes(R.string.live_lesson_error);
                        return;
                    }
                    if (TextUtils.isEmpty(info.getUser_id())) {
                        info.setUser_id(info.getId());
                    }
                    lesson.setTeacherbrief(info);
                    // Type 200 enters the kick-out chain.
                    if (listType == 200) {
                        checkKickOut(lesson);
                    }
                    // For type 216, the lesson_state saved by onItemClick decides the path:
                    // "under_way" enters the kick-out chain, and other states open the replay
                    // page.
                    if (listType == 216 &&
                            TextUtils.equals(lastLessonState, "under_way")) {
                        checkKickOut(lesson);
                    } else {
                        ReplayWebActivity.launch(getActivity(), lesson, true);
                    }
                } else {
                    ToastHelper.showToastRes(R.string.live_lesson_error);
                }
            }
        });
    }

    /**
     * Gives the lesson_status that loadNotStartLessons sends for each list type. Unlisted types
     * get "", for example 207 when its apply toggle routes here.
     */
    private String getLessonStatus() {
        switch (listType) {
            case 200:
                return "under_way";
            case 201:
            case 202:
            case 203:
                return "terminate";
            case 204:
            case 210:
            case 213:
                return "no_start";
            default:
                return "";
        }
    }

    /**
     * The adapter is created once, over the specials list. The banner is configured only when that
     * list has items, so showSpecials calls this again after filling it. A configuration failure
     * is printed and the banner stays unconfigured.
     */
    private void setupBanner() {
        if (bannerAdapter == null) {
            bannerAdapter = new SpecialBannerAdapter(specials);
            bannerAdapter.setOnItemClickListener(this::onSpecialClick);
        }
        try {
            if (specials.size() > 0) {
                bannerView.setStartPosition(0)
                        .setAdapter(bannerAdapter)
                        .addBannerLifecycleObserver(this)
                        .setCurrentItem(0)
                        .setIndicator(new CircleIndicator(context))
                        .isAutoLoop(true)
                        .setLoopTime(5000)
                        .setUserInputEnabled(true);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the horizontal recommend strip as an XRecyclerView header, so it scrolls with the
     * list. A tap opens the not-started detail screen for that recommended lesson.
     */
    private void addRecommendHeader() {
        View headerView = LayoutInflater.from(context).inflate(R.layout.head_not_start_recommend, null, false);
        ViewGroup.LayoutParams headView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(headView);
        LinearLayout recommendLayout = headerView.findViewById(R.id.ll_recommend);
        recommendRecycler = headerView.findViewById(R.id.rv_recommend);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecycler.setLayoutManager(manager);
        recommendAdapter = new RecommendAdapter(context, recommendLessons);
        recommendAdapter.setOnItemClickListener(new RecommendAdapter.RecommendItemListener() {
            @Override
            public void onItemClick(int position) {
                CourseNotStartActivity.launch(getActivity(), recommendLessons.get(position), true);
            }
        });
        recommendRecycler.setAdapter(recommendAdapter);
        recyclerView.addHeaderView(headerView);
    }

    /**
     * Built once and reused, so chip selections persist between openings. Tapping the background
     * or cancel only dismisses. Confirm copies each pending choice into its live filter and
     * reloads. An unchecked chip leaves its pending value null, and null then becomes the filter,
     * which the loaders treat like "全部".
     */
    private void setupFilterPopup() {
        if (filterPopup != null) {
            return;
        }
        filterPopup = new PopupWindow(getActivity());

        View contentView = View.inflate(getActivity(), R.layout.pop_layout_live_filter, null);
        filterPopup.setContentView(contentView);

        TextView cancelView = contentView.findViewById(R.id.tv_cancel);
        TextView confirmView = contentView.findViewById(R.id.tv_confim);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pop_root:
                    case R.id.tv_cancel:
                        filterPopup.dismiss();
                        break;

                    case R.id.tv_confim:
                        filterPopup.dismiss();
                        // Example: with subjectFilter "全部" and pendingSubject still null because
                        // nothing was tapped, the values differ, so subjectFilter becomes null and
                        // no subject is sent.
                        if (!TextUtils.equals(pendingSubject, subjectFilter)) {
                            subjectFilter = pendingSubject;
                        }
                        if (!TextUtils.equals(pendingGrade, gradeFilter)) {
                            gradeFilter = pendingGrade;
                        }
                        if (!TextUtils.equals(pendingArea, areaFilter)) {
                            areaFilter = pendingArea;
                        }
                        loadData(false);
                        break;
                }
            }
        };
        contentView.setOnClickListener(listener);
        cancelView.setOnClickListener(listener);
        confirmView.setOnClickListener(listener);

        RecyclerView subjectRecycler = contentView.findViewById(R.id.rv_subject);
        subjectRecycler.setLayoutManager(new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false));
        subjectRecycler.setNestedScrollingEnabled(false);
        // The subject chips come with an "全部" entry, and toFilterItems checks the first chip.
        List<String> subjects = CodeListUtils.getTypeListWithAll(context, "course_hss", R.array.screen_subject);
        FilterAdapter subjectAdapter = new FilterAdapter(context, toFilterItems(subjects), false);
        subjectAdapter.setFilterItemListener(new FilterAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(View view, int position, String item) {
                // A tap records the choice it marks, or none when it unmarks. Nothing applies until confirm.
                pendingSubject = subjectAdapter.getItems().get(position).isChecked() ? item : null;
            }
        });
        subjectRecycler.setAdapter(subjectAdapter);

        TextView gradeTitle = contentView.findViewById(R.id.tv_grade);
        RecyclerView gradeRecycler = contentView.findViewById(R.id.rv_grade);
        gradeRecycler.setLayoutManager(new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false));
        gradeRecycler.setNestedScrollingEnabled(false);
        List<String> grades = Arrays.asList(getGradeOptions());
        FilterAdapter gradeAdapter = new FilterAdapter(context, toFilterItems(grades), false);
        gradeAdapter.setFilterItemListener(new FilterAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(View view, int position, String item) {
                pendingGrade = gradeAdapter.getItems().get(position).isChecked() ? item : null;
            }
        });
        gradeRecycler.setAdapter(gradeAdapter);

        TextView areaTitle = contentView.findViewById(R.id.tv_area);
        RecyclerView areaRecycler = contentView.findViewById(R.id.rv_area);
        areaRecycler.setLayoutManager(new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false));
        areaRecycler.setNestedScrollingEnabled(false);
        List<String> areas = CodeListUtils.getTypeListWithAll(context, CodeListUtils.districtType, R.array.area);
        FilterAdapter areaAdapter = new FilterAdapter(context, toFilterItems(areas), false);
        areaAdapter.setFilterItemListener(new FilterAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(View view, int position, String item) {
                pendingArea = areaAdapter.getItems().get(position).isChecked() ? item : null;
            }
        });
        areaRecycler.setAdapter(areaAdapter);
        // Types 200 and 206 show grade chips but hide the area section, and their loader sends no
        // area anyway.
        if (listType == 200 || listType == 206) {
            gradeTitle.setVisibility(View.VISIBLE);
            gradeRecycler.setVisibility(View.VISIBLE);
            areaTitle.setVisibility(View.GONE);
            areaRecycler.setVisibility(View.GONE);
        } else {
            gradeTitle.setVisibility(View.VISIBLE);
            gradeRecycler.setVisibility(View.VISIBLE);
            areaTitle.setVisibility(View.VISIBLE);
            areaRecycler.setVisibility(View.VISIBLE);
        }

        filterPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        filterPopup.setOutsideTouchable(true);
        filterPopup.setFocusable(true);
        filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        filterPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterView.setSelected(false);
            }
        });
    }

    /**
     * Built once, so the sort options are fixed at the listType of the first open. Picking a
     * different entry sets listType to that entry's type, updates the label and reloads. Picking
     * the current type only dismisses the popup.
     */
    private void setupSortPopup() {
        if (sortPopup != null) {
            return;
        }
        sortPopup = new PopupWindow(getActivity());

        View contentView = View.inflate(getActivity(), R.layout.pop_layout_live_sort, null);
        sortPopup.setContentView(contentView);

        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
            }
        });
        SortAdapter adapter = new SortAdapter(getActivity(), buildSortOptions(), new SortAdapter.OnSortItemClickListener() {
            @Override
            public void onItemClick(int position, SortEntity item) {
                if (item != null && !TextUtils.isEmpty(item.getName()) && item.getType() != listType) {
                    listType = item.getType();
                    sortView.setText(item.getName());
                    loadData(false);
                }
                sortPopup.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

        sortPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        sortPopup.setOutsideTouchable(true);
        sortPopup.setFocusable(true);
        sortPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sortPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sortView.setSelected(false);
            }
        });
    }

    /**
     * Last step of the entry chain. Without the RECORD_AUDIO permission it asks first, shows an
     * explanation dialog, and continues in onLivePermissionResult. An exception from the
     * permission code is swallowed, and the player opens directly.
     */
    private void startLive(LessonInfo lesson) {
        if (lesson == null) {
            ToastHelper.showToastText("课程信息为空，进入课程失败");
            return;
        }
        try {
            if (!PermissionX.isGranted(context, "android.permission.RECORD_AUDIO")) {
                PermissionBuilder requestPermission = PermissionX.init((FragmentActivity) context)
                        .permissions("android.permission.RECORD_AUDIO");
                requestPermission.explainReasonBeforeRequest();
                requestPermission.onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "为更好的进行直播间互动，好双师需要您开启以下权限", "我知道了"));
                requestPermission.request((allGranted, grantedList, deniedList) -> onLivePermissionResult(lesson, allGranted, grantedList, deniedList));
                return;
            }
        } catch (Exception exception) {
        }
        LiveVideoPlayer2Activity.launch(getContext(), lesson);
    }

    /**
     * Used for lessons with course_type 1. It opens the player only when the lesson carries a
     * video URL.
     */
    private void playVideo(LessonInfo lesson) {
        if (TextUtils.isEmpty(lesson.getLessonvedio_url())) {
            ToastHelper.showToastText("未获取到课程信息");
            return;
        }
        LiveVideoPlayer2Activity.launch(getActivity(), lesson);
    }

    /**
     * Ignores a null entry or one whose id is 0 or less.
     */
    private void onSpecialClick(int position, SpecialBean bean) {
        if (bean == null || bean.getId() <= 0) {
            return;
        }
        SlpSpecialActivity.start(activity, String.valueOf(bean.getId()));
    }

    /**
     * Opens the player only if every requested permission was granted. Otherwise it shows a toast
     * that explains where to enable the microphone.
     */
    private void onLivePermissionResult(LessonInfo lesson, boolean allGranted, List grantedList, List deniedList) {
        if (allGranted) {
            LiveVideoPlayer2Activity.launch(getContext(), lesson);
        } else {
            ToastHelper.showToastText("为更好的进行直播间互动，好双师需要您在设置-应用管理-好双师-权限中开启麦克风权限。");
        }
    }

    /**
     * Pass the same isLoadMore flag that was given to loadData. true ends the load-more spinner and
     * false ends the refresh spinner.
     */
    private void setRefreshState(boolean isLoadMore) {
        if (isLoadMore) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.refreshComplete();
        }
    }

    /**
     * Called from outside this class with the specials to show. A null or empty result hides the
     * banner. Otherwise the shared list is refilled in place and the banner is configured through
     * setupBanner, reset to the first item, and shown.
     */
    public void showSpecials(SpecialResult result) {
        if (result == null) {
            setBannerVisibility(View.GONE);
            return;
        }
        if (result.getItems() == null || result.getItems().size() == 0) {
            setBannerVisibility(View.GONE);
            return;
        }
        if (specials == null) {
            specials = new ArrayList<>();
        }
        specials.clear();
        bannerAdapter.notifyDataSetChanged();
        specials.addAll(result.getItems());
        setupBanner();
        bannerAdapter.notifyDataSetChanged();
        bannerView.setCurrentItem(0);
        setBannerVisibility(View.VISIBLE);
    }

    /**
     * Stores the status for the type 216 loader, then reloads with the current subject. Keyword,
     * grade and area stay as they are because null arguments leave them untouched.
     */
    public void search(String status) {
        lessonStatus = status;
        applyFilters(subjectFilter, null, null, null);
    }

    /**
     * Clears the shown text, the stored keyword and the delete icon, then reloads the current
     * list.
     */
    public void clearSearch() {
        searchEdit.setText("");
        keyword = "";
        searchDelView.setVisibility(View.GONE);
        loadData(false);
    }

    /**
     * Marks only the first item as checked, which matches the "全部"-first option lists used by the
     * filter popup.
     */
    public List<SearchFilterItem> toFilterItems(List<String> items) {
        List<SearchFilterItem> filterItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            SearchFilterItem item = new SearchFilterItem();
            item.setItem(items.get(i));
            item.setChecked(i == 0);
            filterItems.add(item);
        }
        return filterItems;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_list;
    }

    /**
     * Every branch reads the list that the current listType's adapter shows. Types 200 and 206
     * check the network first: with none a toast shows, on mobile data a confirm dialog asks
     * first, and on Wi-Fi the lesson opens directly.
     */
    @Override
    public void onItemClick(View view, final int position) {
        switch (listType) {
            case 200:
            case 206:
                if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                    ToastHelper.showToastRes(R.string.no_net);
                } else if (!NetworkUtils2.isWifi(getContext())) {
                    DialogUtils.showTwoButtonDialog(getContext(), getResources().getString(R.string.mobile_join),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (view.getId() == R.id.confirm) {
                                        openOngoingLesson(position);
                                    }
                                }
                            });
                } else {
                    openOngoingLesson(position);
                }
                break;

            case 201:
            case 202:
            case 203:
            case 207:
            case 209:
                openLessonAt(position);
                break;

            case 204:
            case 205:
            case 210:
            case 211:
                // Ignores a position outside notStartLessons before opening the not-started detail
                // screen.
                if (notStartLessons == null || position >= notStartLessons.size()) {
                    return;
                }
                CourseNotStartActivity.launch(getActivity(), notStartLessons.get(position), true);
                break;

            // These types open the replay page for the row in lessons.
            case 212:
            case 214:
            case 215:
                ReplayWebActivity.launch(getActivity(), lessons.get(position), true);
                break;

            case 213:
                if (notStartLessons == null || position >= notStartLessons.size()) {
                    return;
                }
                // Same detail screen as above, but the flag passed is false for type 213.
                CourseNotStartActivity.launch(getActivity(), notStartLessons.get(position), false);
                break;

            case 216:
                if (notStartLessons != null && position < notStartLessons.size()
                        && !TextUtils.isEmpty(notStartLessons.get(position).getLesson_state())) {
                    // Saved for openLessonByTeacher, which decides its path after network replies
                    // by reading this value. "no_start" opens the detail screen, "under_way" goes
                    // through the network checks and openOngoingLesson, and any other state goes
                    // to openLessonAt. A row with no state shows a retry toast.
                    lastLessonState = notStartLessons.get(position).getLesson_state();
                    if (TextUtils.equals(lastLessonState, "no_start")) {
                        CourseNotStartActivity.launch(getActivity(), notStartLessons.get(position), true);
                    } else if (TextUtils.equals(lastLessonState, "under_way")) {
                        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                            ToastHelper.showToastRes(R.string.no_net);
                        } else if (!NetworkUtils2.isWifi(getContext())) {
                            DialogUtils.showTwoButtonDialog(getContext(), getResources().getString(R.string.mobile_join),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (view.getId() == R.id.confirm) {
                                                openOngoingLesson(position);
                                            }
                                        }
                                    });
                        } else {
                            openOngoingLesson(position);
                        }
                    } else {
                        openLessonAt(position);
                    }
                } else {
                    ToastHelper.showToastText("无法获取课程信息，请重试。");
                    return;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 2 matches the one passed to SearchActivity.start in clickListener. The
            // returned keyword, which may be empty, replaces the stored one, and the delete icon
            // shows only for a non-empty keyword.
            if (requestCode == 2) {
                keyword = data.getStringExtra("search_key_word");
                if (!TextUtils.isEmpty(keyword)) {
                    GootsLog.logErrorMessage("LiveFragment keyword:" + keyword);
                    searchDelView.setVisibility(View.VISIBLE);
                } else {
                    searchDelView.setVisibility(View.GONE);
                }
                searchEdit.setText(keyword);
                loadData(false);
            } else if (requestCode == CourseNotStartActivity.REQUEST_CODE) {
                loadData(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (refreshHandler != null) {
            // Pending end-spinner messages are removed so they do not run against a destroyed
            // view. onRefresh and onLoadMore create a new handler if called again.
            refreshHandler.removeMessages(1001);
            refreshHandler.removeMessages(1002);
            refreshHandler = null;
        }
    }

    @Override
    public void onRefresh() {
        long currentTime = System.currentTimeMillis();
        // 判断最后一次刷新时间与当前时间间隔是否小于connectTimeout时长，
        if (currentTime - lastRefreshTime < MyApplication.connectTimeoutMs) {
            if (refreshHandler == null) {
                refreshHandler = new RefreshHandler(this);
            }
            // 若小于connectTimeout时长，0.5秒后执行结束刷新，以达到对刷新限流的目的。
            refreshHandler.sendEmptyMessageDelayed(1001, 500);
            return;
        }
        // offset is reset here because some offset-paged loaders, such as those for 205 and 209,
        // do not reset it themselves.
        offset = 0;
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        long currentTime = System.currentTimeMillis();
        // 判断最后一次加载更多间隔与当前时间间隔是否小于readTimeout时长，
        if (currentTime - lastLoadMoreTime < MyApplication.readTimeoutMs) {
            ToastHelper.showToastRes(R.string.load_more_fast);
            if (refreshHandler == null) {
                refreshHandler = new RefreshHandler(this);
            }
            // 若小于readTimeout时长，0.5秒后执行结束加载，以达到对加载更多限流的目的。
            refreshHandler.sendEmptyMessageDelayed(1002, 500);
            return;
        }
        // Past the rate limit, the next page is requested with the current filters and cursor.
        loadData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Handles a fragment that becomes visible after initView ran while hidden. A loaded list
        // is not reloaded on later visibility changes.
        if (loaded || !isVisibleToUser) {
            return;
        }
        loadData(false);
    }

    public void applySubjectFilter(String subject) {
        applyFilters(subject, null, null, null);
    }

    public void applyKeywordFilter(String subject, String keyword) {
        applyFilters(subject, keyword, null, null);
    }

    /**
     * A null argument keeps its current filter. offset and loaded are reset, so the next load
     * starts fresh. Type 209 reloads even when hidden, and other types reload only while visible.
     * A hidden fragment loads later through setUserVisibleHint, since loaded is now false.
     */
    public void applyFilters(String subject, String keyword, String grade, String area) {
        offset = 0;
        if (subject != null) {
            subjectFilter = subject;
        }
        if (keyword != null) {
            this.keyword = keyword;
        }
        if (grade != null) {
            gradeFilter = grade;
        }
        if (area != null) {
            areaFilter = area;
        }
        loaded = false;
        if (listType == 209) {
            loadData(false);
        } else if (getUserVisibleHint()) {
            loadData(false);
        }
    }

    /**
     * The applying flag is not read, and the call is forwarded to applyFilters.
     */
    public void applyFiltersWithFlag(String subject, String keyword, boolean applying, String grade, String area) {
        applyFilters(subject, keyword, grade, area);
    }

    /**
     * The isLoadMore flag means "append", not "reset". Load-more passes true and keeps the current
     * rows. Refresh, filter, sort and search pass false, which shows the refresh spinner and makes
     * the loader replace the list. Types with no case here, such as 211, start no request.
     */
    private void loadData(boolean isLoadMore) {
        if (recyclerView == null) {
            return;
        }
        // The time is recorded before dispatch, so the rate limit in onRefresh and onLoadMore
        // counts from when a load starts, not when it ends.
        recordLoadTime(isLoadMore);
        if (!isLoadMore) {
            recyclerView.refresh();
        }
        switch (listType) {
            case 200:
            case 206:
                loadLessonList(isLoadMore);
                break;

            case 201:
            case 207:
                loadLessonsByFilter(isLoadMore);
                break;

            case 202:
            case 203:
                loadLessonsPaged(isLoadMore);
                break;

            case 204:
            case 210:
            case 213:
                loadNotStartLessons(isLoadMore);
                break;

            case 205:
                loadUpcomingLessons(isLoadMore);
                break;

            case 209:
                loadGootsLessonList(isLoadMore);
                break;

            case 212:
                loadTeacherLessons(isLoadMore);
                break;

            case 214:
            case 215:
                loadReplayLessons(isLoadMore);
                break;

            case 216:
                loadGootsLessons(isLoadMore);
                break;
        }
    }

    /**
     * An inner class, so it can reach the fragment's recyclerView. Message 1001 ends the refresh
     * spinner, and any other message ends the load-more spinner.
     */
    @SuppressLint("HandlerLeak")
    class RefreshHandler extends Handler {

        public RefreshHandler(Fragment fragment) {
            new WeakReference<Fragment>(fragment);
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
     * One listener serves every toolbar view. The excellent and apply toggles flip their own
     * selected state, and the loaders read that state as the filter, before a fresh load. The
     * search bar opens SearchActivity with request code 2, whose result arrives in
     * onActivityResult.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_all_special:
                case R.id.iv_special:
                    AllSpecialActivity.start(activity);
                    break;

                case R.id.rl_search:
                    SearchActivity.start(getActivity(), 2);
                    break;

                case R.id.search_del_img:
                    clearSearch();
                    break;

                case R.id.tv_sort:
                    showSortPopup(v);
                    break;

                case R.id.tv_filter:
                    showFilterPopup(v);
                    break;

                case R.id.tv_excellent:
                    excellentView.setSelected(!excellentView.isSelected());
                    loadData(false);
                    break;

                case R.id.tv_apply:
                    applyView.setSelected(!applyView.isSelected());
                    loadData(false);
                    break;
            }
        }
    };
}
