/*
 * Shows a paged list of specials fetched from a server, filtered by subject, status and grade,
 * which the user picks from one shared drop-down popup. Pull-to-refresh, retry, load-more and
 * every filter change all go through loadSpecials, which builds the query from the offset, the
 * limit and the filter fields and enqueues a Retrofit call. The reply replaces or extends the
 * specials list, advances offset and sets totalCount, and onLoadFinished then updates the list
 * indicators and the loading view. The popup is created on the first filter tap and reused, with
 * popupItems refilled from whichever of the three filter lists was tapped.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.SortAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.SpecialResult;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllSpecialActivity extends BaseActivity {
    /**
     * These tags mark which filter list a SortEntity belongs to. onSortItemSelected branches on
     * them, and any type that is not subject or status is handled as grade, so the values only
     * need to be distinct.
     */
    private static final int SORT_SUBJECT = 217;
    private static final int SORT_STATUS = 218;
    private static final int SORT_GRADE = 219;

    // UI
    private PopupWindow sortPopup;
    private LoadingView loadingView;
    private SortAdapter sortAdapter;
    private XRecyclerView recyclerView;

    private SpecialAdapter specialAdapter;

    private LinearLayout sortLayout;
    private TextView subjectView;
    private TextView statusView;
    private TextView gradeView;

    private List<SortEntity> subjectSorts = new ArrayList<>();
    private List<SortEntity> statusSorts = new ArrayList<>();
    private List<SortEntity> gradeSorts = new ArrayList<>();
    /**
     * This is the list the single SortAdapter is bound to. updateSortItems copies the entity
     * references of one filter list into it, so setChecked on a filter list entry changes what the
     * popup shows.
     */
    private List<SortEntity> popupItems = new ArrayList<>();
    private List<SpecialBean> specials = new ArrayList<>();

    /**
     * Start index of the next request. Setting it to 0 marks a first-page load, and it moves
     * forward by limit only after a non-empty page, so after two such pages it is 20.
     */
    private int offset = 0;
    private int limit = 10;
    /**
     * -1 means no status filter, and the progress parameter is then left out of the query.
     */
    private int progressFilter = -1;
    /**
     * Stays null until a subject is picked; null and "all" both leave the course parameter out.
     */
    private String courseSort; //课程类型
    private String gradeSort = "all";

    /**
     * The server's total, compared with offset in onLoadFinished to decide whether more pages
     * remain.
     */
    private int totalCount = 0;
    // Bumped whenever a first page is requested, so replies to an older query are ignored.
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_special);
        initViews();
    }

    private void initViews() {
        hideTitleRight();
        setTitleText(R.string.all_special);
        hideTitleRight();

        recyclerView = findViewById(R.id.recycler_view);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offset = 0;
                loadSpecials();
            }
        });

        recyclerView.setRefreshProgressStyle(22);//设置下拉刷新样式
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loadSpecials();
            }

            @Override
            public void onLoadMore() {
                loadSpecials();
            }
        });
        // The adapter is given the same specials list that the response handler mutates, so each
        // change there is followed by notifyDataSetChanged.
        specialAdapter = new SpecialAdapter(this, specials, (pos, item) -> onSpecialClick(pos, item));
        recyclerView.setAdapter(specialAdapter);

        // The first load runs with the default filters, so the query carries only offset and
        // limit.
        offset = 0;
        loadSpecials();

        sortLayout = findViewById(R.id.ll_sort);
        subjectView = findViewById(R.id.tv_sort_subject);
        statusView = findViewById(R.id.tv_sort_status);
        gradeView = findViewById(R.id.tv_sort_grade);

        subjectView.setOnClickListener(sortClickListener);
        statusView.setOnClickListener(sortClickListener);
        gradeView.setOnClickListener(sortClickListener);

        initSortData();
    }

    private void initSortData() {
        // course sort
        List<String> list = CodeListUtils.getTypeList(context, "course_hss", R.array.screen_subject);
        subjectSorts.add(new SortEntity("全部学科", "all", SORT_SUBJECT, true));
        for (int i = 0; i < list.size(); i++) {
            subjectSorts.add(new SortEntity(list.get(i), CodeDBManager.getManager().getCodeByName(list.get(i)), SORT_SUBJECT));
        }

        // status sort
        statusSorts.add(new SortEntity("全部状态", "all", SORT_STATUS, true));
        statusSorts.add(new SortEntity("未开课", "not_start", SORT_STATUS));
        statusSorts.add(new SortEntity("进行中", "ongoing", SORT_STATUS));
        statusSorts.add(new SortEntity("已完成", "closed", SORT_STATUS));

        // grade sort
        gradeSorts.add(new SortEntity("全部年级", "all", SORT_GRADE, true));

        // The grade options depend on the education period of the stored grade, and an unmatched
        // period adds nothing, leaving only the "all" entry.
        String eduPeriod = StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade());
        switch (eduPeriod) {
            case "P1":  // grades 1-6
                gradeSorts.add(new SortEntity("一年级", CodeDBManager.getManager().getCodeByName("一年级"), SORT_GRADE));
                gradeSorts.add(new SortEntity("二年级", CodeDBManager.getManager().getCodeByName("二年级"), SORT_GRADE));
                gradeSorts.add(new SortEntity("三年级", CodeDBManager.getManager().getCodeByName("三年级"), SORT_GRADE));
                gradeSorts.add(new SortEntity("四年级", CodeDBManager.getManager().getCodeByName("四年级"), SORT_GRADE));
                gradeSorts.add(new SortEntity("五年级", CodeDBManager.getManager().getCodeByName("五年级"), SORT_GRADE));
                gradeSorts.add(new SortEntity("六年级", CodeDBManager.getManager().getCodeByName("六年级"), SORT_GRADE));
                break;
            case "P2":  // grades 7-9
                gradeSorts.add(new SortEntity("七年级", CodeDBManager.getManager().getCodeByName("七年级"), SORT_GRADE));
                gradeSorts.add(new SortEntity("八年级", CodeDBManager.getManager().getCodeByName("八年级"), SORT_GRADE));
                gradeSorts.add(new SortEntity("九年级", CodeDBManager.getManager().getCodeByName("九年级"), SORT_GRADE));
                break;
            case "P3":  // high school
                gradeSorts.add(new SortEntity("高一", CodeDBManager.getManager().getCodeByName("高一"), SORT_GRADE));
                gradeSorts.add(new SortEntity("高二", CodeDBManager.getManager().getCodeByName("高二"), SORT_GRADE));
                gradeSorts.add(new SortEntity("高三", CodeDBManager.getManager().getCodeByName("高三"), SORT_GRADE));
                break;
            default:
                break;
        }
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_sort_subject:
                    // The popup must be shown first: showSortPopup creates sortAdapter on the
                    // first tap, and updateSortItems calls that adapter.
                    showSortPopup(subjectView);
                    updateSortItems(subjectSorts);
                    break;
                case R.id.tv_sort_status:
                    showSortPopup(statusView);
                    updateSortItems(statusSorts);
                    break;
                case R.id.tv_sort_grade:
                    showSortPopup(gradeView);
                    updateSortItems(gradeSorts);
                    break;
            }
        }
    };

    private void initSortPopup() {
        // The popup, its adapter and its listeners are built once and reused for all three filter
        // headers.
        if (sortPopup != null) {
            return;
        }

        sortPopup = new PopupWindow(activity);
        View contentView = View.inflate(activity, R.layout.pop_layout_live_sort, null);
        sortPopup.setContentView(contentView);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // A tap on the popup's content area outside the list closes it.
        contentView.setOnClickListener(v -> dismissPopup(v));
        sortAdapter = new SortAdapter(activity, popupItems, (pos, item) -> onSortItemSelected(pos, item));
        recyclerView.setAdapter(sortAdapter);
        sortPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        sortPopup.setOutsideTouchable(true);
        sortPopup.setFocusable(true);
        sortPopup.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        sortPopup.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // Which header opened the popup is not tracked, so closing it clears the selected state of
        // all three.
        sortPopup.setOnDismissListener(() -> onPopupDismiss());
    }

    private void dismissPopup(View v) {
        sortPopup.dismiss();
    }

    private void onSortItemSelected(int pos, SortEntity item) {
        // An entry without a name closes the popup and leaves the filters and the list unchanged.
        if (item == null || TextUtils.isEmpty(item.getName())) {
            sortPopup.dismiss();
            return;
        }

        // pos indexes popupItems, which was copied in order from the matching filter list, so the
        // same index checks exactly one entry of that list.
        if (item.getType() == SORT_SUBJECT) {
            for (int i = 0; i < subjectSorts.size(); i++) {
                subjectSorts.get(i).setChecked(i == pos);
            }
            subjectView.setText(item.getName());
            courseSort = item.getSort();
        } else if (item.getType() == SORT_STATUS) {
            for (int i = 0; i < statusSorts.size(); i++) {
                statusSorts.get(i).setChecked(i == pos);
            }
            statusView.setText(item.getName());
            // Maps the status key to the server's progress code; the "all" entry maps to -1, which
            // removes the filter.
            progressFilter = statusToProgress(item.getSort());
        } else {
            for (int i = 0; i < gradeSorts.size(); i++) {
                gradeSorts.get(i).setChecked(i == pos);
            }
            gradeView.setText(item.getName());
            gradeSort = item.getSort();
        }

        // A filter change restarts from the first page, and the sequence bump in loadSpecials
        // makes replies to the previous query ignored.
        offset = 0;
        loadSpecials();
        sortPopup.dismiss();
    }

    private void onPopupDismiss() {
        subjectView.setSelected(false);
        statusView.setSelected(false);
        gradeView.setSelected(false);
    }

    private void onSpecialClick(int pos, SpecialBean item) {
        // Only items with a positive id open the detail screen, and the id is passed as a string.
        if (item != null && item.getId() > 0) {
            SlpSpecialActivity.start(activity, String.valueOf(item.getId()));
        }
    }

    private void showSortPopup(TextView sortView) {
        initSortPopup();

        // If the popup is already open this returns, but the caller still runs updateSortItems, so
        // the open popup's entries are swapped.
        if (sortPopup.isShowing()) {
            return;
        }

        PopupUtils.showAsDropDown(activity, sortPopup, sortLayout, 0, 0);
        sortView.setSelected(true);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AllSpecialActivity.class);
        activity.startActivity(intent);
    }

    private void updateSortItems(List<SortEntity> items) {
        // The adapter is notified once with the list emptied and again after it is refilled with
        // the chosen filter's entries.
        popupItems.clear();
        sortAdapter.notifyDataSetChanged();
        popupItems.addAll(items);
        sortAdapter.notifyDataSetChanged();
    }

    private void onLoadFinished() {
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            // more pages remain while the offset is below the total
            if (offset < totalCount) {
                // For example, with a total of 25 and a limit of 10, offset is 30 after three
                // pages, which is not below 25, so setNoMore is called. An empty first page leaves
                // both values at 0 and also ends paging.
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.setNoMore(true);
            }
        }
        if (loadingView != null) {
            // The empty state also appears after a failed or ignored first load, since the list is
            // then still empty.
            if (specials != null && !specials.isEmpty()) {
                loadingView.showContent();
            } else {
                loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
            }
        }
    }

    private void loadSpecials() {
        // Only load-more calls are throttled; a throttled call finishes the indicators without
        // showing loading or sending a request.
        if (offset != 0 && ClickGuard.isFastClick("get_special_list")) {
            onLoadFinished();
            return;
        }
        // Only first-page requests bump the sequence. A load-more keeps the current value, so a
        // refresh started while a load-more is in flight causes that load-more reply to be
        // dropped.
        if (offset == 0) {
            requestSeq++;
        }
        final int seq = requestSeq;

        showLoading();
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("offset", String.valueOf(offset));
        queryParam.put("limit", String.valueOf(limit));

        if (progressFilter != -1) {
            queryParam.put("progress", String.valueOf(progressFilter));
        }

        if (!TextUtils.isEmpty(courseSort) && !TextUtils.equals(courseSort, "all")) {
            queryParam.put("course", courseSort);
        }

        if (!TextUtils.isEmpty(gradeSort) && !TextUtils.equals(gradeSort, "all")) {
            queryParam.put("grade", gradeSort);
        }

        MasterApi api = ApiClient.create(MasterApi.class);
        api.getSpecial(queryParam).enqueue(new Callback<SpecialResult>() {
            @Override
            public void onFailure(Call<SpecialResult> call, Throwable t) {
                // A failure leaves offset unchanged, so the next load-more or retry asks for the
                // same page again.
                dismissLoading();
                onLoadFinished();
            }

            @Override
            public void onResponse(Call<SpecialResult> call, Response<SpecialResult> res) {
                dismissLoading();
                // Unsuccessful or stale replies leave the data untouched, but the loading dialog
                // is still dismissed and the indicators are still finished below.
                if (res.isSuccessful() && seq == requestSeq) {
                    try {
                        SpecialResult result = res.body();
                        // An empty first page clears the list; otherwise only a non-empty page
                        // changes totalCount, the list or the offset.
                        if (offset == 0 && result != null && result.getItems() != null && result.getItems().isEmpty()) {
                            totalCount = 0;
                            specials.clear();
                            specialAdapter.notifyDataSetChanged();
                        }
                        if (result != null && result.getItems() != null && result.getItems().size() > 0) {
                            totalCount = result.getTotal();
                            if (offset == 0) {
                                specials.clear();
                                specialAdapter.notifyDataSetChanged();
                            }
                            specials.addAll(result.getItems());
                            specialAdapter.notifyDataSetChanged();
                            // The offset moves by the full limit whatever the page size, so a page
                            // of 7 items still moves it from 0 to 10.
                            offset += limit;
                        }
                    } catch (Exception e) {
                        // Any exception while applying the page is printed and swallowed, and
                        // onLoadFinished still runs afterwards.
                        e.printStackTrace();
                    }
                }
                onLoadFinished();
            }
        });
    }

    private int statusToProgress(String status) {
        // Status keys map to progress codes 0, 1 and 2; every other key, including "all", gives
        // -1.
        switch (status) {
            case "not_start":
                return 0;
            case "ongoing":
                return 1;
            case "closed":
                return 2;
            default:
                return -1;
        }
    }
}
