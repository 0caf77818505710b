/*
 * Shows a pull-to-refresh, load-more list of lessons. The integer courseType, read from the
 * arguments, picks both the adapter and which backend request loadData sends. Filter values
 * (subject, keyword, grade, area, high-quality flag, sort order) live in fields, change through
 * applyFilters, and each loader turns them into a query map. Paging state is kept in offset,
 * pageNumber or the last shown item, depending on the loader. Most list replies stop the spinner
 * through finishRefresh and then reach updateLoadingState or showNetworkError. Tapping a lesson
 * opens a detail or replay screen, or for types 200 and 206 starts a chain of server checks that
 * ends in the player.
 */
package cn.edu.pellazo.aicfe.goots.ui.same;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.LessonAdapter2;
import cn.edu.pellazo.aicfe.goots.adapter.NotStartLessonAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonBaseInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonKickOutBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonListBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMapBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMemberCountBean;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.TabEntity;
import cn.edu.pellazo.aicfe.goots.bean.UnScoredLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsLessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsNotStartLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsTeacherBrief;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.listener.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseNotStartActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.RecommendAdapter;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayWebActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both adapters report taps to onItemClick through ItemClickListener.
 * XRecyclerView.LoadingListener routes pull-down to onRefresh and pull-up to onLoadMore.
 */
public class CourseOnlineListFragment extends BaseFragment implements ItemClickListener, XRecyclerView.LoadingListener {
    private LoadingView loadingView;// 加载数据的时候等待组件
    private XRecyclerView lessonList;
    private LessonAdapter2 lessonAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Decides the adapter, the loader and the tap behaviour. readArguments replaces this default
     * with the "type" argument that newInstance stores.
     */
    private int courseType = 200;
    /**
     * Set by updateLoadingState and cleared by applyFilters. initViews and setUserVisibleHint load
     * only while it is false, so a visible tab loads once until the filters change.
     */
    private boolean dataLoaded;                        // 是否已加载过数据
    /**
     * Backing list shared with lessonAdapter for every type except 204 and 205. Loaders clear it
     * on a fresh load and append to it on load-more, and onItemClick indexes into it by adapter
     * position.
     */
    private List<LessonInfo> lessons = new ArrayList<>();
    //级联关系
    private List<GootsLessonInfo> gootslessons = new ArrayList<>();
    /**
     * Number of lesson-detail replies still outstanding for the current page of gootslessons.
     * fetchTeacherInfos' callbacks decrement it, and appendAnsweredPage does nothing until it
     * reaches zero.
     */
    private int count;

    /**
     * Sent as "limit" by the offset-paged loaders, and added to offset after each page they
     * accept.
     */
    private int pageSize = 10;

    /**
     * Paging position for types 204, 205 and 209. onRefresh, applyFilters and a tab change reset
     * it to 0, and a zero value makes the not-started loaders clear their list before appending.
     */
    private int offset = 0;


    /**
     * Empty and "全部" both mean no subject filter. Depending on the loader, the name is sent as is
     * or mapped to a code through CodeDBManager.
     */
    private String subject = "全部";

    /**
     * Sent as area_code only when it is not "全部" and CodeDBManager returns a non-empty code for
     * it.
     */
    private String area = "全部";
    /**
     * When true, the two closed-lesson loaders add high_quality=1 to their query.
     */
    private boolean highQuality = false;
    /**
     * Display name of the chosen grade. getGradeParam and getGradeCode map it to K-codes, each
     * with its own fallback.
     */
    private String grade = "全部";
    private String keyword = "";

    /**
     * Backing list for NotStartLessonAdapter in types 204 and 205, indexed by onItemClick in the
     * same way as lessons.
     */
    private List<GootsNotStartLessonBean> notStartLessons = new ArrayList<>();

    private NotStartLessonAdapter notStartAdapter;
    /**
     * Items for the horizontal header shown in type 204; the recommend click listener indexes into
     * it by position.
     */
    private List<GootsNotStartLessonBean> recommendLessons = new ArrayList<>();
    private LinearLayout recommendLayout;
    private RecyclerView recommendList;
    private CommonTabLayout tabLayout;
    /**
     * Empty for the first header tab and "count" for the second. It is sent as "sort" only when
     * non-empty.
     */
    private String orderby = "";

    private RecommendAdapter recommendAdapter;
    /**
     * 1-based page for loadLessonMap, set to the server's page + 1 after each reply. A reply
     * reporting page 3 makes the next load-more ask for page 4.
     */
    private int pageNumber = 1;

    /**
     * 创建当前Fragment的生成器，并传入必要的参数
     *
     * @param type 课程类型
     * @return 对应的fragment
     */
    public static CourseOnlineListFragment newInstance(int type) {
        CourseOnlineListFragment fragment = new CourseOnlineListFragment();
        // The type goes into the argument bundle rather than a field, so readArguments can restore
        // it when the system recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_list_online;
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void readArguments(Bundle args) {
        // Reads the "type" stored by newInstance. If the key is absent, getInt yields 0, which
        // matches no case in loadData, so nothing loads.
        courseType = getArguments().getInt("type");
    }

    @Override
    public void initViews() {
        loadingView = rootView.findViewById(R.id.loading_view);
        // Tapping the failure state reloads from the first page.
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false);
            }
        });
        lessonList = rootView.findViewById(R.id.recycler_view);
        lessonList.setRefreshProgressStyle(22);
        lessonList.setLaodingMoreProgressStyle(7);
        loadingDialog = new LoadingDialog(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(lessonList.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lessonList.setLayoutManager(layoutManager);
        lessonList.setPullRefreshEnabled(true);
        lessonList.setLoadingMoreEnabled(true);
        lessonList.setLoadingListener(this);
        // Types 204 and 205 use the not-started adapter over notStartLessons, and every other type
        // uses LessonAdapter2 over lessons. The unused adapter field stays null, so any code that
        // touches an adapter must follow the same type split.
        if (courseType != 204 && courseType != 205) {
            lessonAdapter = new LessonAdapter2(getActivity(), this, lessons);
            lessonList.setAdapter(lessonAdapter);
            lessonAdapter.setCourseType(courseType);
        } else {
            notStartAdapter = new NotStartLessonAdapter(getActivity(), this, notStartLessons);
            lessonList.setAdapter(notStartAdapter);
            if (courseType == 204) {
                // Only type 204 gets the recommendation header with its sort tabs; recommendLayout
                // and recommendAdapter are created nowhere else.
                initRecommendHeader();
            }
        }
        // Handles a fragment that is already visible when its views are created.
        // setUserVisibleHint handles one that becomes visible later; before initViews, loadData
        // returns early because lessonList is still null.
        if (getUserVisibleHint() && !dataLoaded) {
            loadData(false);
        }

    }

    @Override
    public void onLoadMore() {
        // Load-more skips the list reset in loadData, and each loader then reads its own paging
        // marker.
        loadData(true);
    }

    private void initRecommendHeader() {
        View view = LayoutInflater.from(context).inflate(R.layout.head_not_start_recommend, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recommendLayout = view.findViewById(R.id.ll_recommend);
        recommendList = view.findViewById(R.id.rv_recommend);
        tabLayout = view.findViewById(R.id.ctl);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recommendList.setLayoutManager(linearLayoutManager);
        recommendAdapter = new RecommendAdapter(context, recommendLessons);
        recommendAdapter.setOnItemClickListener(new RecommendAdapter.RecommendItemListener() {
            @Override
            public void onItemClick(int position) {
                CourseNotStartActivity.launch(getActivity(), recommendLessons.get(position), true);
            }
        });
        recommendList.setAdapter(recommendAdapter);
        // Added as an XRecyclerView header, so it scrolls with the list above the not-started
        // items.
        lessonList.addHeaderView(view);


        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        mTabEntities.add(new TabEntity("最新"));
        mTabEntities.add(new TabEntity("最热"));
        tabLayout.setTabData(mTabEntities);
        // The indicator width is derived from twice the tab text size, passed through
        // DensityUtils.px2dp.
        tabLayout.setIndicatorWidth(DensityUtils.px2dp(tabLayout.getTextsize() * 2));
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabSelect(int position) {
                // A tab change restarts from the first page. With offset 0, the reply clears
                // notStartLessons before adding the newly sorted items.
                offset = 0;
                lessonList.reset();
                // Position 0 sends no sort, and position 1 sends sort=count.
                orderby = position == 0 ? "" : "count";
                loadNotStartLessons(false);
            }
        });
    }

    @Override
    public void onItemClick(View v, int pos) {
        // The not-started types open the detail screen directly. The size check ignores a position
        // past the list's current end.
        if (courseType == 204 || courseType == 205) {
            if (notStartLessons != null && pos < notStartLessons.size()) {
                GootsNotStartLessonBean lesson = notStartLessons.get(pos);
                CourseNotStartActivity.launch(getActivity(), lesson, true);
            }
            return;
        }
        if (lessons != null && pos < lessons.size()) {
            final LessonInfo lesson = lessons.get(pos);
            switch (courseType) {
                case 200:
                case 206:
                    //直播的逻辑
                    if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                        ToastHelper.showToastRes(R.string.no_net);
                        return;
                    }
                    // On Wi-Fi the join chain starts at once. On other networks it starts only
                    // when the view clicked in the two-button dialog is the confirm button.
                    if (NetworkUtils2.isWifi(getContext())) {
                        loadingDialog.show();
                        loadingDialog.setMessage("获取数据中...");
                        // Runs checkKickOut, then checkUnscoredLessons, then checkMemberLimit.
                        // Whichever step ends the chain closes the dialog shown here.
                        checkKickOut(lesson);
                    } else {
                        DialogUtils.showTwoButtonDialog(getContext(), getResources().getString(R.string.mobile_join), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.confirm) {
                                    loadingDialog.show();
                                    loadingDialog.setMessage("获取数据中...");
                                    checkKickOut(lesson);
                                }
                            }
                        });
                    }
                    break;
                case 201:
                case 202:
                case 203:
                case 207:
                case 209:
                    // These types open the replay web screen without any network check.
                    ReplayWebActivity.launch(getActivity(), lesson, true);
                    break;

            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the fragment is destroyed. dismissLoadingDialog
        // checks for the null left here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down resets offset for the offset-paged loaders. The other loaders restart because
        // fromLoadMore is false.
        offset = 0;
        loadData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads when the tab becomes visible and nothing has been loaded since the last filter
        // change.
        if (!dataLoaded && isVisibleToUser) {
            loadData(false);
        }
    }

    /**
     * Routes to the loader for courseType; unknown types do nothing. A fresh load resets the list
     * view before the request, while load-more keeps its state.
     */
    private void loadData(boolean fromLoadMore) {
        // Every loader's callback calls finishRefresh, which uses lessonList, so nothing is
        // requested before initViews has found it.
        if (lessonList == null) {
            return;
        }
        if (!fromLoadMore) {
            lessonList.reset();
        }
        switch (courseType) {
            case 200:
            case 206:
                loadLessons(fromLoadMore);
                break;
            case 201:
            case 207:
                loadLessonList(fromLoadMore);
                break;
            case 202:
            case 203:
                loadLessonMap(fromLoadMore);
                break;
            case 204:
                loadNotStartLessons(fromLoadMore);
                break;
            case 205:
                loadNotStartWithGrade(fromLoadMore);
                break;
            case 209:
                //新的课程列表
                loadGootsLessons(fromLoadMore);
                break;
            default:
                break;
        }
    }

    private void loadNotStartLessons(final boolean fromLoadMore) {
        // The recommendation header is requested again on every call, including load-more and tab
        // changes, separately from the page request.
        loadRecommendLessons();
        Map<String, String> params = new HashMap<>();
        // The subject goes as its CodeDBManager code under "course", not as the display name.
        if (!TextUtils.isEmpty(subject) && !subject.equals("全部")) {
            params.put("course", CodeDBManager.getManager().getCodeByName(subject));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // start_date is today's date in yyyy-MM-dd format, taken from the device clock.
        params.put("start_date", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
        params.put("limit", pageSize + "");
        params.put("offset", offset + "");
        // getGradeCode sends one grade code, or the comma-joined codes of the user's period when
        // no grade is chosen.
        params.put("grade", getGradeCode());
        if (!TextUtils.isEmpty(area) && !TextUtils.equals(area, "全部") && !TextUtils.isEmpty(CodeDBManager.getManager().getCodeByName(area))) {
            params.put("area_code", CodeDBManager.getManager().getCodeByName(area));
        }
        params.put("status", "no_start");
        params.put("suitable_area", "bjdts");
        if (!TextUtils.isEmpty(orderby)) {
            params.put("sort", orderby);
        }

        ApiClient.createMasterApi(MasterApi.class).getLessonsOfStudent(params).enqueue(new Callback<GootsNotStartLessonResult>() {
            @Override
            public void onResponse(Call<GootsNotStartLessonResult> call, Response<GootsNotStartLessonResult> response) {
                // Stops the refresh or load-more spinner before any branch can return.
                finishRefresh(fromLoadMore);
                if (response.isSuccessful()) {
                    GootsNotStartLessonResult result = response.body();
                    if (result == null) {
                        showNetworkError();
                        return;
                    }
                    // offset is read when the reply arrives, not when the request was sent. A
                    // value of 0 marks a first page, so the old items are dropped.
                    if (offset == 0) {
                        notStartLessons.clear();
                        notStartAdapter.notifyDataSetChanged();
                    }
                    if (result.getItems() != null) {
                        notStartLessons.addAll(result.getItems());
                        notStartAdapter.notifyDataSetChanged();
                        // Example with total 25 and pageSize 10: replies at offset 0 and 10 move
                        // offset to 10 and then 20. The reply at offset 20 finds 30 >= 25 and
                        // marks no more.
                        if (offset + pageSize < result.getTotal()) {
                            offset += pageSize;
                        } else {
                            if (lessonList != null)
                                lessonList.setNoMore(true);
                        }
                    }
                    // For type 204, this reply path leaves the LoadingView and dataLoaded
                    // untouched and only stops the spinner.
                    if (courseType != 204) {
                        updateLoadingState();
                    }
                } else if (courseType != 204) {
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(Call<GootsNotStartLessonResult> call, Throwable t) {
                GootsLog.d("getnotStartLiveData failed:" + t.getMessage());
                ToastHelper.showToastText("获取课程失败");
                finishRefresh(fromLoadMore);
                if (courseType != 204) {
                    showNetworkError();
                }
            }
        });
    }

    /**
     * Pages the same way as loadNotStartLessons, but grade and suitable_area come from the stored
     * user preferences instead of the filter fields. It sends no area_code or sort.
     */
    private void loadNotStartWithGrade(final boolean fromLoadMore) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(subject) && !"全部".equals(subject)) {
            params.put("course", CodeDBManager.getManager().getCodeByName(subject));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("start_date", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
        params.put("limit", pageSize + "");
        params.put("offset", offset + "");
        params.put("grade", AppPreferences.getInstance().getGrade());
        params.put("status", "no_start");
        params.put("suitable_area", AppPreferences.getInstance().getAreaCode());

        ApiClient.createMasterApi(MasterApi.class).getLessonsOfStudent(params).enqueue(new Callback<GootsNotStartLessonResult>() {
            @Override
            public void onResponse(Call<GootsNotStartLessonResult> call, Response<GootsNotStartLessonResult> response) {
                finishRefresh(fromLoadMore);
                if (response.isSuccessful()) {
                    GootsNotStartLessonResult result = response.body();
                    if (result != null) {
                        if (offset == 0) {
                            notStartLessons.clear();
                            notStartAdapter.notifyDataSetChanged();
                        }
                        if (result.getItems() != null) {
                            notStartLessons.addAll(result.getItems());
                            notStartAdapter.notifyDataSetChanged();
                            if (offset + pageSize < result.getTotal()) {
                                offset += pageSize;
                            } else {
                                if (lessonList != null)
                                    lessonList.setNoMore(true);
                            }
                        }
                    } else {
                        showNetworkError();
                        return;
                    }
                }
                // Reached both for a good reply with a body and for an unsuccessful HTTP status.
                // On an error status the view therefore shows empty or existing content, not the
                // failure state.
                updateLoadingState();
            }

            @Override
            public void onFailure(Call<GootsNotStartLessonResult> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                finishRefresh(fromLoadMore);
                showNetworkError();
            }
        });
    }

    /**
     * A null or empty body hides the header and leaves recommendLessons as it was. A failed status
     * or network error keeps the earlier items and hides the header only if there are none.
     */
    private void loadRecommendLessons() {
        ApiClient.createMasterApi(MasterApi.class).getRecommendedLessons().enqueue(new Callback<List<GootsNotStartLessonBean>>() {
            @Override
            public void onResponse(Call<List<GootsNotStartLessonBean>> call, Response<List<GootsNotStartLessonBean>> response) {
                if (response.isSuccessful()) {
                    List<GootsNotStartLessonBean> recommendLesson = response.body();
                    if (recommendLesson == null || recommendLesson.size() <= 0) {
                        recommendLayout.setVisibility(View.GONE);
                        return;
                    } else {
                        // The notify after clearing empties the adapter, and the notify after
                        // adding shows the new items.
                        recommendLessons.clear();
                        recommendAdapter.notifyDataSetChanged();
                        recommendLessons.addAll(recommendLesson);
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
                recommendLayout.setVisibility(recommendLessons.size() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<List<GootsNotStartLessonBean>> call, Throwable t) {

                recommendLayout.setVisibility(recommendLessons.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void loadLessons(final boolean fromLoadMore) {
        // The subject goes as the plain name under "subject", unlike the code-mapped "course"
        // parameter of the offset-paged loaders.
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(subject) && !"全部".equals(subject)) {
            params.put("subject", subject);
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // Paging here is keyed on the last shown lesson's id, not an offset, so offset and
        // pageSize play no part.
        if (fromLoadMore && lessons != null && !lessons.isEmpty()) {
            // 上拉加载的时候，将最后一个条目的lesson_id作为参数传过去
            LessonInfo last = lessons.get(lessons.size() - 1);
            params.put("lesson_id", "" + last.getId());
        }
        // getGradeParam returns an empty string for "全部" and for unknown names, and in that case
        // no grade is sent.
        if (!TextUtils.isEmpty(getGradeParam())) {
            params.put("grade", getGradeParam());
        }
        // Type 200 sends a fixed suitable_area, and type 206 sends the user's stored area code.
        if (courseType == 200) {
            params.put("suitable_area", "bjdts");
        } else if (courseType == 206) {
            params.put("suitable_area", AppPreferences.getInstance().getAreaCode());
        }
        ApiClient.createLessonApi(LessonConferenceApi.class).getOngoingLessons(params).enqueue(new Callback<LessonListBean>() {
            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                // A missing body or a non-zero code counts as failure. The list keeps its old
                // items, and the state is chosen from them.
                if (response.body() == null || response.body().getCode() != 0) {
                    ToastHelper.showToastText("获取课程失败");
                    finishRefresh(fromLoadMore);
                    updateLoadingState();
                } else {
                    handleLessonList(response.body(), fromLoadMore);
                }
            }

            @Override
            public void onFailure(Call<LessonListBean> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                finishRefresh(fromLoadMore);
                updateLoadingState();
            }
        });
    }

    private void loadLessonMap(final boolean fromLoadMore) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(subject) && !"全部".equals(subject)) {
            params.put("subject", subject);
        }
        if (!TextUtils.isEmpty(getGradeParam())) {
            params.put("grade", getGradeParam());
        }
        if(!TextUtils.isEmpty(area) && !TextUtils.equals(area,"全部") && !TextUtils.isEmpty(CodeDBManager.getManager().getCodeByName(area))) {
            params.put("area_code",CodeDBManager.getManager().getCodeByName(area));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // Load-more with items present sends the stored pageNumber. Anything else resets it and
        // asks for page 1.
        if (fromLoadMore && lessons != null && !lessons.isEmpty()) {
            params.put("page", pageNumber + "");
        } else {
            pageNumber = 1;
            params.put("page", pageNumber + "");
        }
        // Type 202 sorts by members and 203 by score; any other type sends an empty sort.
        String sort = "";
        if (courseType == 202) {
            sort = "members";
        } else if (courseType == 203) {
            sort = "score";
        }
        params.put("sort", sort);

        if (courseType == 201 || courseType == 202 || courseType == 203) {
            params.put("suitable_area", "bjdts");
        } else if (courseType == 207) {
            params.put("suitable_area", AppPreferences.getInstance().getAreaCode());
        }
        if (highQuality) {
            params.put("high_quality", "1");
        }
        ApiClient.createLessonApi(LessonConferenceApi.class).getClosedLessonsSorted(params).enqueue(new Callback<LessonMapBean>() {
            @Override
            public void onResponse(Call<LessonMapBean> call, Response<LessonMapBean> response) {
                finishRefresh(fromLoadMore);
                if (response.isSuccessful() && response.body() != null) {
                    LessonMapBean bean = response.body();
                    if (bean.getCode() == 0) {
                        // A fresh load replaces the list and load-more appends. A non-zero code
                        // shows the server's error text and keeps the list.
                        if (!fromLoadMore) {
                            lessons.clear();
                        }
                        if (bean.getLesson_map() != null && bean.getLesson_map().getLesson_list() != null) {
                            pageNumber = bean.getLesson_map().getPage() + 1;
                            lessons.addAll(bean.getLesson_map().getLesson_list());
                            lessonAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastHelper.showToastText(bean.getError_msg());
                    }
                }
                updateLoadingState();
            }

            @Override
            public void onFailure(Call<LessonMapBean> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                finishRefresh(fromLoadMore);
                updateLoadingState();
            }
        });
    }

    private void loadLessonList(final boolean fromLoadMore) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(subject) && !"全部".equals(subject)) {
            params.put("subject", subject);
        }
        if (!TextUtils.isEmpty(getGradeParam())) {
            params.put("grade", getGradeParam());
        }
        if(!TextUtils.isEmpty(area) && !TextUtils.equals(area,"全部") && !TextUtils.isEmpty(CodeDBManager.getManager().getCodeByName(area))) {
            params.put("area_code",CodeDBManager.getManager().getCodeByName(area));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // Load-more sends the last shown lesson's start_time as the paging marker; a fresh load
        // sends none.
        if (fromLoadMore && lessons != null && !lessons.isEmpty()) {
            LessonInfo last = lessons.get(lessons.size() - 1);
            params.put("start_time", last.getStart_time());
        }
        if (courseType == 201 || courseType == 202 || courseType == 203) {
            params.put("suitable_area", "bjdts");
        } else if (courseType == 207) {
            params.put("suitable_area", AppPreferences.getInstance().getAreaCode());
        }
        if (highQuality) {
            params.put("high_quality", "1");
        }
        ApiClient.createLessonApi(LessonConferenceApi.class).getClosedLessons(params).enqueue(new Callback<LessonListBean>() {
            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                // Unlike loadLessons, a missing body or non-zero code here shows no toast.
                if (response.body() != null && response.body().getCode() == 0) {
                    handleLessonList(response.body(), fromLoadMore);
                } else {
                    finishRefresh(fromLoadMore);
                    updateLoadingState();
                }
            }

            @Override
            public void onFailure(Call<LessonListBean> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                finishRefresh(fromLoadMore);
                updateLoadingState();
            }
        });
    }

    private void loadGootsLessons(final boolean fromLoadMore) {
        //先获取课程的信息，然后在访问课程的详情
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(subject) && !"全部".equals(subject)) {
            params.put("course", CodeDBManager.getManager().getCodeByName(subject));
        }

        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("limit", pageSize + "");
        params.put("offset", offset + "");

        // Two-stage load: this page of summary items comes first. fetchTeacherInfos then requests
        // each item's lesson detail, and appendAnsweredPage adds the merged lessons once every
        // reply is in.
        ApiClient.createGootsApi(GootsApi.class).findCollectLesson(params).enqueue(new Callback<GootsLessonResult>() {
            @Override
            public void onResponse(Call<GootsLessonResult> call, Response<GootsLessonResult> response) {
                finishRefresh(fromLoadMore);
                if (response.isSuccessful() && response.body() != null) {
                    GootsLessonResult result = response.body();
                    // gootslessons only ever holds the current page; merged results build up in
                    // lessons.
                    gootslessons.clear();
                    if (!fromLoadMore) {
                        lessons.clear();
                        lessonAdapter.notifyDataSetChanged();
                    }
                    gootslessons.addAll(result.getItems());
                    // The counter is set to this page's size before fetchTeacherInfos sends any
                    // request.
                    count = gootslessons.size();
                    // An empty first page shows the empty state. An empty load-more page still
                    // takes the else branch, where no detail request is sent and offset still
                    // advances.
                    if (!fromLoadMore && gootslessons.size() <= 0) {
                        loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
                    } else {
                        loadingView.showContent();
                        //开始查询Live接口
                        fetchTeacherInfos();
                        // offset advances by a full page whatever the page held. With pageSize 10,
                        // pages start at 0, 10 and 20.
                        offset += pageSize;//每次偏移量增加一页的数量
                    }
                }
                // Runs before any detail reply arrives, so the state reflects lessons as they are
                // now. appendAnsweredPage calls it again after merging.
                updateLoadingState();
            }

            @Override
            public void onFailure(Call<GootsLessonResult> call, Throwable t) {
                ToastHelper.showToastText("获取课程失败");
                finishRefresh(fromLoadMore);
                showNetworkError();
            }
        });
    }


    /**
     * Maps a grade name to its K-code, from 七年级 giving K7 up to 高三 giving K12. "全部", empty, null
     * and any other name all give an empty string.
     */
    private String getGradeParam() {
        String code = "";

        if (!TextUtils.isEmpty(grade) && !grade.equals("全部")) {
            //非全部的情况下
            switch (grade) {
                case "七年级":
                    code = "K7";
                    break;
                case "八年级":
                    code = "K8";
                    break;
                case "九年级":
                    code = "K9";
                    break;
                case "高一":
                    code = "K10";
                    break;
                case "高二":
                    code = "K11";
                    break;
                case "高三":
                    code = "K12";
                    break;
            }
        }
        return code;
    }

    /**
     * When the stored grade's period from StudentInfo.getEduPeriod is "P3", the default is
     * K10,K11,K12; for any other period it is K7,K8,K9.
     */
    private String getGradeCode() {
        // 默认按用户所属学段取该学段的全部年级
        String gradeCode = StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade()).equals("P3") ? "K10,K11,K12" : "K7,K8,K9";

        // A known grade name replaces the default with one code. An unknown name keeps the
        // default, where getGradeParam would return an empty string.
        if (!TextUtils.isEmpty(grade) && !grade.equals("全部")) {
            //非全部的情况下
            switch (grade) {
                case "七年级":
                    gradeCode = "K7";
                    break;
                case "八年级":
                    gradeCode = "K8";
                    break;
                case "九年级":
                    gradeCode = "K9";
                    break;
                case "高一":
                    gradeCode = "K10";
                    break;
                case "高二":
                    gradeCode = "K11";
                    break;
                case "高三":
                    gradeCode = "K12";
                    break;
            }
        }
        return gradeCode;
    }

    /**
     * 获取该课程讲师的信息，
     */
    private void fetchTeacherInfos() {
        // count starts at the number of lessons on this page and drops by one on each detail
        // reply, failed or not. The list is only appended once it reaches zero.
        for (final GootsLessonInfo lessonInfo : gootslessons) {
            // One detail request is sent per summary item, keyed by its live lesson id. The
            // requests are enqueued together, and their replies may arrive in any order.
            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            params.put("lesson_id", lessonInfo.getLive_lesson_id());
            ApiClient.createLessonApi(LessonConferenceApi.class).getSlpLesson(params).enqueue(new Callback<LessonBaseInfo>() {
                @Override
                public void onResponse(Call<LessonBaseInfo> call, Response<LessonBaseInfo> response) {
                    // Decremented before the body is examined, so any reply, failed or without
                    // lessons, still counts as answered.
                    count--;
                    if (response.isSuccessful() && response.body() != null) {
                        LessonBaseInfo info = response.body();
                        if (info != null && info.getLessons() != null) {
                            // The reply is matched back by lesson id rather than by loop variable,
                            // scanning the page up to the first match.
                            for (int i = 0; i < gootslessons.size(); i++) {
                                GootsLessonInfo youmisliveinfo = gootslessons.get(i);
                                LessonInfo liveinfo = info.getLessons();
                                if (TextUtils.equals(youmisliveinfo.getLive_lesson_id(), liveinfo.getLesson_id())) {
                                    //找到了
                                    GootsTeacherBrief teacherBrief = youmisliveinfo.getTeacherbrief();
                                    GuideTeacherInfo guideTeacherInfo = new GuideTeacherInfo();
                                    // Each of these four teacher fields falls back to an empty
                                    // string, so GuideTeacherInfo receives empty strings rather
                                    // than nulls.
                                    guideTeacherInfo.setUser_id(!TextUtils.isEmpty(teacherBrief.getId()) ? teacherBrief.getId() : "");
                                    guideTeacherInfo.setReal_name(!TextUtils.isEmpty(teacherBrief.getReal_name()) ? teacherBrief.getReal_name() : "");
                                    guideTeacherInfo.setArea(!TextUtils.isEmpty(teacherBrief.getArea_code()) ? teacherBrief.getArea_code() : "");
                                    guideTeacherInfo.setSchool_name(!TextUtils.isEmpty(teacherBrief.getSchool_name()) ? teacherBrief.getSchool_name() : "");
                                    liveinfo.setTeacherbrief(guideTeacherInfo);
                                    // Attaching the detail marks the item for appendAnsweredPage.
                                    // Items whose detail never matches are left out of the list.
                                    youmisliveinfo.setLessonInfo(liveinfo);
                                    break;
                                }
                            }
                        }
                    }
                    appendAnsweredPage();
                }

                @Override
                public void onFailure(Call<LessonBaseInfo> call, Throwable t) {
                    // A failed request still counts as answered, so one failure cannot stop the
                    // page from being appended.
                    ToastHelper.showToastRes(R.string.live_lesson_error);
                    count--;
                    appendAnsweredPage();
                }
            });
        }
    }

    /**
     * Waits for the counter to reach zero, then appends each item that received a detail, in page
     * order rather than reply order. Example: on a page of 3 with one failed request, the third
     * reply brings the counter to 0 and the two matched lessons are appended.
     */
    private void appendAnsweredPage() {
        if (count > 0) {
            return;
        }
        for (GootsLessonInfo lessonInfo : gootslessons) {
            if (lessonInfo.getLessonInfo() != null) {
                lessons.add(lessonInfo.getLessonInfo());
            }
        }
        lessonAdapter.notifyDataSetChanged();
        updateLoadingState();
    }

    /**
     * 根据筛选条件搜索 按学科 根据 LessonType 的类型请求不同的数据
     *
     * @param subject 学科名称
     */
    public void search(String subject) {
        // Changes only the subject; keyword, grade and area keep their values.
        applyFilters(subject, null, null, null);
    }

    public void search(String subject, String keyword) {
        // Changes subject and keyword; grade and area keep their values.
        applyFilters(subject, keyword, null, null);
    }

    /**
     * 更新所有筛选条件
     *
     * @param subject 课程学科，传 null 表示不修改该条件
     * @param keyword 搜索关键词，传 null 表示不修改该条件
     * @param grade   课程年级，传 null 表示不修改该条件
     * @param area    课程地区，传 null 表示不修改该条件
     */
    public void applyFilters(String subject, String keyword, String grade, String area) {
        // Any filter change restarts paging from the first page.
        offset = 0;

        if (subject != null) {
            this.subject = subject;
        }
        if (keyword != null) {
            this.keyword = keyword;
        }
        if (grade != null) {
            this.grade = grade;
        }
        if (area != null) {
            this.area = area;
        }

        // Clearing this lets a later setUserVisibleHint(true) load with the new filters if the tab
        // is hidden now.
        dataLoaded = false;
        // Type 209 reloads even when not marked visible; the other types wait for visibility.
        if (courseType == 209) {
            //立即加载数据
            loadData(false);
        } else {
            if (getUserVisibleHint()) {
                loadData(false);
            }
        }
    }

    /**
     * Stops the spinner that matches the request kind. lessonList must already exist.
     */
    private void finishRefresh(boolean fromLoadmore) {
        if (fromLoadmore) {
            lessonList.loadMoreComplete();
        } else {
            lessonList.refreshComplete();
        }
    }

    /**
     * Picks the empty state or the content from the list that the current type shows. It marks
     * data as loaded even when that list is empty.
     */
    private void updateLoadingState() {
        if (loadingView == null) {
            return;
        }
        if (courseType != 204 && courseType != 205) {
            // 如果在整个有数据返回的过程中没有加载到任何数据，就提示“没有数据”
            if (lessons == null || lessons.isEmpty()) {
                loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
            } else {
                loadingView.showContent();
            }
        } else {
            if (notStartLessons == null || notStartLessons.isEmpty()) {
                loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
            } else {
                loadingView.showContent();
            }
        }
        dataLoaded = true;
    }

    /**
     * Shows the failure state, whose click listener from initViews retries. dataLoaded is left
     * unchanged, so becoming visible again also retries.
     */
    private void showNetworkError() {
        if (loadingView == null) {
            return;
        }
        loadingView.showState(LoadingView.STATE_FAILURE, R.string.no_network_tip);
    }

    /**
     * Shared by loadLessons and loadLessonList. A null bean stops only the spinner and leaves the
     * LoadingView as it was.
     */
    private void handleLessonList(LessonListBean bean, boolean fromLoadmore) {
        finishRefresh(fromLoadmore);
        if (bean == null) {
            return;
        }
        if (bean.getCode() == 0) {
            if (!fromLoadmore) {
                lessons.clear();
            }
            if (bean.getLesson_list() != null) {
                lessons.addAll(bean.getLesson_list());
            }
            lessonAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.showToastText(bean.getError_msg());
        }
        updateLoadingState();
    }

    /**
     * 打开直播间界面
     */
    private void openLiveRoom(LessonInfo lesson) {
        LiveVideoPlayer2Activity.launch(getContext(), lesson);
    }

    /**
     * Reached for lessons whose course_type is 1. An empty video URL ends with a toast instead of
     * launching.
     */
    private void openLiveVideo(LessonInfo info) {
        if (TextUtils.isEmpty(info.getLessonvedio_url())) {
            ToastHelper.showToastText("未获取到课程信息");
            return;
        }
        LiveVideoPlayer2Activity.launch(getActivity(), info);

    }

    /**
     * 检查当前用户是否已被踢出该课程
     */
    private void checkKickOut(final LessonInfo info) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + info.getId());
        ApiClient.createLessonApi(LessonConferenceApi.class).checkKickOut(params).enqueue(new Callback<LessonKickOutBean>() {
            @Override
            public void onResponse(Call<LessonKickOutBean> call, Response<LessonKickOutBean> response) {
                // Only an explicit if_kickout of 1 blocks joining. An error status, an empty body
                // or a network failure moves on to checkUnscoredLessons with the dialog still
                // open.
                if (!response.isSuccessful() || response.body() == null || response.body().getIf_kickout() != 1) {
                    checkUnscoredLessons(info);
                } else {
                    dismissLoadingDialog();
                    ToastHelper.showToastRes(R.string.join_live_kickoff);
                }
            }

            @Override
            public void onFailure(Call<LessonKickOutBean> call, Throwable t) {
                checkUnscoredLessons(info);
            }
        });
    }

    /**
     * 判断当前课程是有达到开始课程的人数限制
     */
    private void checkMemberLimit(final LessonInfo info) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + info.getId());
        ApiClient.createLessonApi(LessonConferenceApi.class).getLessonMemberCount(params).enqueue(new Callback<LessonMemberCountBean>() {
            @Override
            public void onResponse(Call<LessonMemberCountBean> call, Response<LessonMemberCountBean> response) {
                // This is the last network step, so the dialog closes on every reply.
                dismissLoadingDialog();
                if (response.isSuccessful() && response.body() != null) {
                    // Course type 1 skips the member limit and goes to openLiveVideo, but only
                    // after the count request has succeeded.
                    if (info.getCourse_type() == 1) {
                        openLiveVideo(info);
                    } else {
                        LessonMemberCountBean bean = response.body();
                        // The per-lesson limit is used first, and the general limit when that is
                        // 0. Example: member_count 30, max_lesson_supported 0 and max_supported 30
                        // give 30 >= 30, so joining is refused.
                        int maxMember = bean.getMax_lesson_supported();
                        if (maxMember == 0) {
                            maxMember = bean.getMax_supported();
                        }
                        if (bean.getMember_count() >= maxMember) {
                            ToastHelper.showToastRes(R.string.course_member_max);

                        } else {
                            openLiveRoom(info);
                        }

                    }
                } else {
                    ToastHelper.showToastRes(R.string.connect_error);
                }
            }

            @Override
            public void onFailure(Call<LessonMemberCountBean> call, Throwable t) {
                dismissLoadingDialog();
                ToastHelper.showToastRes(R.string.connect_error);
            }
        });
    }

    private void checkUnscoredLessons(final LessonInfo lessonInfo) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        // The stored mode flag defaults to true. True sends a fixed suitable_area, and false sends
        // the user's area code.
        boolean mode = AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true);
        if (!mode) {
            params.put("suitable_area", AppPreferences.getInstance().getAreaCode());
        } else {
            params.put("suitable_area", "bjdts");
        }
        ApiClient.createLessonApi(LessonConferenceApi.class).getUnscoredLessons(params).enqueue(new Callback<UnScoredLessonBean>() {
            @Override
            public void onResponse(Call<UnScoredLessonBean> call, Response<UnScoredLessonBean> response) {

                // Any pending unscored lesson sends the user to rate the first one instead of
                // joining. An empty list goes on to the member check with the dialog still open.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0 && response.body().getLessons() != null) {
                    // This local hides the lessons field, so the fragment's own list is not
                    // touched here.
                    List<LessonInfo> lessons = response.body().getLessons();
                    if (lessons == null || lessons.isEmpty()) {
                        checkMemberLimit(lessonInfo);
                    } else {
                        dismissLoadingDialog();
                        EvaluateWebActivity.startLessonEvaluate(getActivity(), lessons.get(0));
                    }
                } else {
                    dismissLoadingDialog();
                    ToastHelper.showToastRes(R.string.get_data_fail);
                }
            }

            @Override
            public void onFailure(Call<UnScoredLessonBean> call, Throwable t) {
                dismissLoadingDialog();
                ToastHelper.showToastRes(R.string.get_data_fail);
            }
        });
    }

    //关闭加载dialog
    private void dismissLoadingDialog() {
        // loadingDialog is null after onDestroy, and in that case the dismiss is skipped.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }
}
