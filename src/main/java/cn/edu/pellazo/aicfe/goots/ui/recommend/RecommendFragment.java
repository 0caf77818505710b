/*
 * Lists recommended teachers page by page under a header holding two teacher grids and a subject
 * filter, and runs the chain of checks before a coaching session starts. Pull-to-refresh,
 * load-more, a new subject and any return from screens started with request code 17 lead to
 * loadTeachers, whose result handleRecommendResult writes into the three lists the adapters read
 * in place. A coaching request passes through onCoachRequest, checkTeacherStatus,
 * verifySubscription and openCoachPage, each a network callback that keeps the shared loading
 * dialog open until a branch ends the chain. pendingTeacherId makes the next onResume refetch that
 * teacher's status.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.TeacherListAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.TeacherGridAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.SubjectGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.MessageFlagBean;
import cn.edu.pellazo.aicfe.goots.bean.RecommendBean;
import cn.edu.pellazo.aicfe.goots.bean.VerifyParams;
import cn.edu.pellazo.aicfe.goots.bean.VerifyResult;
import cn.edu.pellazo.aicfe.goots.data.SubjectCodeHelper;
import cn.edu.pellazo.aicfe.goots.listener.HttpCallback;
import cn.edu.pellazo.aicfe.goots.listener.CoachSelectListener;
import cn.edu.pellazo.aicfe.goots.net.ApiUrlProvider;
import cn.edu.pellazo.aicfe.goots.net.HttpClient;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachEvaluateActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.RequestSigner;
import cn.edu.pellazo.aicfe.goots.utils.UserManager;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RecommendFragment extends BaseFragment implements View.OnClickListener, TeacherListAdapter.OnItemClickListener, SubjectGridAdapter.OnSubjectSelectListener, CoachSelectListener, XRecyclerView.LoadingListener {
    private TextView coachEntryView;
    private TextView searchView;
    private ImageView tipsImage;
    private XRecyclerView recyclerView;
    private TeacherListAdapter teacherAdapter;
    private GridView coachGrid;
    private GridView followGrid;
    private TeacherGridAdapter coachGridAdapter;
    private TeacherGridAdapter followGridAdapter;
    private View coachedView;
    private View followView;
    private View dividerLine;
    private PopupWindow screenPopup;
    private LoadingDialog loadingDialog;
    private String pendingTeacherId;
    /**
     * The value "全部" means no subject filter: loadTeachers leaves out the course parameter for it,
     * and any other label is turned into a code by SubjectCodeHelper.
     */
    private String selectedSubject = "全部";
    /**
     * These three lists are handed to the adapters by reference, so they are cleared and refilled
     * in place and must not be reassigned.
     */
    private List<GuideTeacherInfo> guidanceTeachers = new ArrayList<>();
    private List<GuideTeacherInfo> collectionTeachers = new ArrayList<>();
    private List<GuideTeacherInfo> recommendedTeachers = new ArrayList<>();
    /**
     * Offset of the next page to request; set to 0 before a reload from the top and advanced by
     * pageSize after each successful response, e.g. 0, then 8, then 16.
     */
    private int pageOffset = 0;
    private int pageSize = 8;

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void initView() {
        // The toolbar gets a top padding of 25 dp in pixels, e.g. 25 × 3.0 = 75 px on a density-3
        // screen, only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View appBarLayout = rootView.findViewById(R.id.toolbar);
            appBarLayout.setPadding(0, (int) (25 * getResources().getDisplayMetrics().density), 0, 0);
        }
        coachEntryView = rootView.findViewById(R.id.tv_coach);
        coachEntryView.setOnClickListener(this);
        tipsImage = rootView.findViewById(R.id.tips_image);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(this);
        initHeaderView();
        teacherAdapter = new TeacherListAdapter(getActivity(), recommendedTeachers);
        teacherAdapter.setCoachSelectListener(this);
        teacherAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(teacherAdapter);
    }

    private void initHeaderView() {
        View header = getActivity().getLayoutInflater().inflate(R.layout.header_recommend, null);
        ViewGroup.LayoutParams paramsHead = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(paramsHead);
        // The header sits inside the recycler view, so the grids and the subject label scroll with
        // the list, and their views exist only after this call.
        recyclerView.addHeaderView(header);

        coachGrid = header.findViewById(R.id.coach_grid);
        followGrid = header.findViewById(R.id.follow_grid);
        coachedView = header.findViewById(R.id.tv_coached);
        followView = header.findViewById(R.id.tv_follow);
        dividerLine = header.findViewById(R.id.line);
        header.findViewById(R.id.tv_coached).setOnClickListener(this);
        header.findViewById(R.id.tv_follow).setOnClickListener(this);
        coachGridAdapter = new TeacherGridAdapter(getActivity(), guidanceTeachers);
        followGridAdapter = new TeacherGridAdapter(getActivity(), collectionTeachers);
        coachGrid.setAdapter(coachGridAdapter);
        followGrid.setAdapter(followGridAdapter);
        coachGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GuideTeacherInfo info = guidanceTeachers.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("teacher_id", info.getId());
                // Request code 17 makes onActivityResult reload the list from offset 0 when the
                // teacher page returns, whatever its result code.
                ActivityUtils.startActivityForResult(getActivity(), TeacherInfoActivity.class, bundle, 17);
            }
        });
        followGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GuideTeacherInfo info = collectionTeachers.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("teacher_id", info.getId());
                ActivityUtils.startActivityForResult(getActivity(), TeacherInfoActivity.class, bundle, 17);
            }
        });

        searchView = header.findViewById(R.id.tv_search);
        searchView.setOnClickListener(this);
        searchView.setText(selectedSubject);
    }

    @Override
    public void onRefresh() {
        pageOffset = 0;
        loadTeachers(pageOffset);
    }

    private void checkMessageFlag(){
        Map<String,String> map = AppPreferences.getInstance().getLoginParams();
        // Only a message_flag of 1 in a code-0 response sets the new-message flag; nothing here
        // clears it, and a failure leaves the indicator as it was.
        HttpClient.getInstance().requestWithParams(100013,map,new HttpCallback(){

            @Override
            public void onSuccess(int id, String response) {
                MessageFlagBean bean = JsonUtils2.fromJson(response,MessageFlagBean.class);
                if(bean !=null&& bean.getCode()==0&&bean.getMessage_flag()==1)
                    UserManager.getInstance().setHasNewMessage(true);
                refreshTipsVisibility();
            }

            @Override
            public void onFailure(int id, Exception error) {

            }
        });
    }

    /**
     * Builds the query from the current subject and page, signs the complete URL with its query
     * and sends the signature as the Authorization header. guidance_limit and collection_limit ask
     * for at most 5 entries per grid on every page. For offset 16 and the "全部" subject the query
     * carries limit=8 and offset=16 with no course.
     */
    private void loadTeachers(int offset) {
        Map<String, String> map = new HashMap<>();
        if (!"全部".equals(selectedSubject)) {
            map.put("course", SubjectCodeHelper.getInstance().getSubjectCode(selectedSubject));
        }
        map.put("limit", "" + pageSize);
        map.put("offset", "" + offset);
        map.put("guidance_limit", "5");
        map.put("collection_limit", "5");
        String url = ApiUrlProvider.getUrl(200000);
        String realUrl = RequestSigner.buildUrl(url, map);
        String macContent = RequestSigner.sign(realUrl);
        Request request = new Request.Builder()
                .addHeader("Authorization", macContent)
                .url(RequestSigner.buildUrl(url, map)).build();
        HttpClient.getInstance().execute(200000, request, new HttpCallback() {
            @Override
            public void onSuccess(int id, String response) {
                // The offset captured by this callback, not pageOffset, tells a reload (0) from a
                // next page: a reload stops both the refresh and load-more indicators, a next page
                // only load-more.
                if(offset==0){
                    recyclerView.loadMoreComplete();
                    recyclerView.refreshComplete();
                }else{
                    recyclerView.loadMoreComplete();
                }
                RecommendBean bean = JsonUtils2.fromJson(response, RecommendBean.class);
                if (bean == null) {
                    ToastUtils.show("获取信息失败");
                } else {
                    handleRecommendResult(bean, offset);
                }
            }

            @Override
            public void onFailure(int id, Exception error) {
                if(offset==0){
                    recyclerView.loadMoreComplete();
                    recyclerView.refreshComplete();
                }else{
                    recyclerView.loadMoreComplete();
                }
                ToastUtils.show("获取信息失败");
            }
        });
    }

    private void handleRecommendResult(RecommendBean bean, int offset) {
        // The grids are replaced on every response, including load-more pages, while the main list
        // is cleared only when offset is 0 and otherwise appended to.
        collectionTeachers.clear();
        guidanceTeachers.clear();
        if (offset == 0) {
            recommendedTeachers.clear();
        }
        if (bean.getCollection_item() != null) {
            collectionTeachers.addAll(bean.getCollection_item());
        }
        if (bean.getGuidance_item() != null) {
            guidanceTeachers.addAll(bean.getGuidance_item());
        }
        List<GuideTeacherInfo> items = bean.getItems();
        if (items != null) {
            // On later pages, entries already listed (by GuideTeacherInfo equality through
            // contains) are dropped from the response list itself; i-- makes the loop recheck the
            // index the removal shifted into, e.g. with [A, B] and A already listed, A is removed
            // and B is checked next at index 0.
            if(offset!=0) {
                for (int i = 0; i < items.size(); i++) {
                    if (recommendedTeachers.contains(items.get(i))) {
                        items.remove(i);
                        i--;
                    }
                }
            }
            // Each page is ordered on its own, so priority-area teachers lead within that page,
            // not across the whole list.
            recommendedTeachers.addAll(sortTeachersByArea(items));
        }
        updateSectionVisibility();
        followGridAdapter.notifyDataSetChanged();
        coachGridAdapter.notifyDataSetChanged();
        teacherAdapter.notifyDataSetChanged();
        // The offset grows by pageSize whatever the page held, so a page of 3 items, or one whose
        // entries were all duplicates, still moves it from 8 to 16.
        pageOffset += pageSize;
    }

    /**
     * Splits the page into priority-area teachers and the rest and puts the first group ahead,
     * keeping the server order within each group: [X other, Y in 海淀区, Z other] becomes [Y, X, Z].
     */
    private List<GuideTeacherInfo> sortTeachersByArea(List<GuideTeacherInfo> items) {
        List<GuideTeacherInfo> headList = new ArrayList<>();
        List<GuideTeacherInfo> footList = new ArrayList<>();
        for (GuideTeacherInfo item : items) {
            if (isInPriorityArea(item)) {
                headList.add(item);
                continue;
            }
            footList.add(item);
        }
        headList.addAll(footList);
        return headList;
    }

    /**
     * Matches by substring, so any area text containing one of the four district names counts; the
     * area must be non-null since contains is called on it directly.
     */
    private boolean isInPriorityArea(GuideTeacherInfo item) {
        boolean isMatch = false;
        if (item.getArea().contains("东城区") || item.getArea().contains("西城区") || item.getArea().contains("海淀区") || item.getArea().contains("朝阳区")) {
            isMatch = true;
        }
        return isMatch;
    }

    /**
     * Each grid shows with its title only when it has entries, and the divider between them only
     * when both do.
     */
    private void updateSectionVisibility() {
        if (guidanceTeachers.isEmpty()) {
            hideCoachSection();
        } else {
            showCoachSection();
        }
        if (collectionTeachers.isEmpty()) {
            hideFollowSection();
        } else {
            showFollowSection();
        }
        if (!collectionTeachers.isEmpty() && !guidanceTeachers.isEmpty()) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }
    }

    private void showCoachSection() {
        coachedView.setVisibility(View.VISIBLE);
        coachGrid.setVisibility(View.VISIBLE);
    }

    private void hideCoachSection() {
        coachedView.setVisibility(View.GONE);
        coachGrid.setVisibility(View.GONE);
    }

    private void showFollowSection() {
        followView.setVisibility(View.VISIBLE);
        followGrid.setVisibility(View.VISIBLE);
    }

    private void hideFollowSection() {
        followView.setVisibility(View.GONE);
        followGrid.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The teacher pages and the followed and coached lists are all started here with 17, so a
        // return from any of them reloads from the first page.
        if (requestCode == 17) {
            pageOffset = 0;
            loadTeachers(pageOffset);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_coach) {
            ActivityUtils.startActivity(getActivity(), MyCoachActivity.class);
        } else if (v.getId() == R.id.tv_search) {
            showSubjectPopup(v);
        } else if (v.getId() == R.id.pop_root) {
            screenPopup.dismiss();
        } else if (v.getId() == R.id.tv_title) {
            // 点击标题不做处理
        } else if (v.getId() == R.id.tv_follow) {
            Bundle bundle = new Bundle();
            ActivityUtils.startActivityForResult(getActivity(), MyFollowTeacherActivity.class, bundle, 17);
        } else if (v.getId() == R.id.tv_coached) {
            Bundle bundle = new Bundle();
            ActivityUtils.startActivityForResult(getActivity(), CoachedTeacherActivity.class, bundle, 17);
        }
    }

    /**
     * Before Android N the popup drops down under the label at full height; from N on it is placed
     * by absolute screen position, with a height filling the screen below the label: a 1920 px
     * screen, label top 300 px, label height 120 px and 11 dp = 33 px give 1920 - 300 - 120 - 33 =
     * 1467 px. It is recomputed on each show because the label moves as the header scrolls.
     */
    private void showSubjectPopup(View v) {
        initSubjectPopup();
        if (!screenPopup.isShowing()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                screenPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int height = dm.heightPixels;
                int[] location = new int[2];
                searchView.getLocationOnScreen(location);
                int y = location[1];
                screenPopup.setHeight(height - y - searchView.getHeight() - DensityUtils.dp2px(11));
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                screenPopup.showAsDropDown(v, 0, DensityUtils.dp2px(11));
            } else {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int y = location[1];
                // The y given is the view's bottom on screen plus 11 dp, the same gap the older
                // branch passes to showAsDropDown.
                screenPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, v.getHeight() + y + DensityUtils.dp2px(11));
            }
        }
    }

    private void initSubjectPopup() {
        // The popup and its subject grid are built once and reused; later calls leave only
        // showSubjectPopup's own height update to run.
        if (screenPopup == null) {
            screenPopup = new PopupWindow(getActivity());
            View view = View.inflate(getActivity(), R.layout.pop_layout_screen_live, null);
            screenPopup.setContentView(view);
            view.findViewById(R.id.tv_title).setOnClickListener(this);
            view.setOnClickListener(this);
            GridView gridview = view.findViewById(R.id.gridview);
            String[] subjects = getResources().getStringArray(R.array.screen_subject);
            SubjectGridAdapter adapter = new SubjectGridAdapter(getActivity(), subjects);
            adapter.setOnSubjectSelectListener(this);
            // The grid opens with the last entry of screen_subject marked; this mark is set only
            // here, at creation.
            adapter.setSelectedPosition(subjects.length - 1);
            gridview.setAdapter(adapter);
            // 0x40000000 is black at alpha 0x40 (about 25%), dimming what lies under the popup;
            // focusable plus outside-touchable lets a touch outside dismiss it.
            screenPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
            screenPopup.setOutsideTouchable(true);
            screenPopup.setFocusable(true);
            screenPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                screenPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int height = dm.heightPixels;
                int[] location = new int[2];
                searchView.getLocationOnScreen(location);
                int y = location[1];
                screenPopup.setHeight(height - y - searchView.getHeight() - DensityUtils.dp2px(11));
            }
        }
    }

    @Override
    public void onSubjectSelected(int position, String data) {
        screenPopup.dismiss();
        // Choosing the label already active only closes the popup; a new label is stored before
        // refresh(), so any loadTeachers run after this sends the new course code.
        if (!TextUtils.equals(selectedSubject, data)) {
            searchView.setText(data);
            selectedSubject = data;
            recyclerView.refresh();
        }
    }

    @Override
    public void e() {
        // Restarts from the first page, as onRefresh does.
        pageOffset = 0;
        loadTeachers(pageOffset);
    }

    @Override
    public void onLoadMore() {
        // Continues from pageOffset, which the last successful response advanced.
        loadTeachers(pageOffset);
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes recommendedTeachers directly, the same list the adapter was given.
        GuideTeacherInfo info = recommendedTeachers.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("teacher_id", info.getId());
        ActivityUtils.startActivityForResult(getActivity(), TeacherInfoActivity.class, bundle, 17);
    }

    @Override
    public void onCoachRequest(GuideTeacherInfo info) {
        // A status of 20 already held in the list stops the request before any network call; other
        // values go on to the checks below, whose branches each dismiss the dialog when they end
        // the chain.
        if (info.getGuide_status() == 20) {
            ToastUtils.show(R.string.teacher_busy);
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.show();
            loadingDialog.setMessage("获取数据中...");
            HttpClient.getInstance().requestWithParams(100012, AppPreferences.getInstance().getLoginParams(), new HttpCallback() {
                @Override
                public void onSuccess(int id, String response) {
                    CoachHistoryBean bean = JsonUtils2.fromJson(response, CoachHistoryBean.class);
                    if (bean == null) {
                        dismissLoadingDialog();
                        ToastUtils.show(R.string.connect_error);
                    } else {
                        // A non-empty conference list in a code-0 answer means a finished session
                        // still waits for a score: the first entry opens the evaluation screen and
                        // no coaching starts; an empty or missing list moves on to the teacher's
                        // live status.
                        if (bean.getCode() == 0) {
                            List<CoachHistoryInfo> infos = bean.getConference();
                            if (infos != null && !infos.isEmpty()) {
                                dismissLoadingDialog();
                                ToastUtils.show(R.string.unscored_coach);
                                CoachHistoryInfo historyInfo = infos.get(0);
                                CoachEvaluateActivity.start(getActivity(), historyInfo.getDrawing_id(), historyInfo.getLength(), historyInfo.getTeacher_name());
                            } else {
                                checkTeacherStatus(info);
                            }
                        } else {
                            dismissLoadingDialog();
                            ToastUtils.show("获取信息出错，请重试");
                        }
                    }
                }

                @Override
                public void onFailure(int id, Exception error) {
                    dismissLoadingDialog();
                    ToastUtils.show(R.string.connect_error);
                }
            });
        }
    }

    /**
     * Refetches the teacher by the id appended to the URL and copies its status into the listed
     * entry before deciding: 20 is busy, 10 continues to verifySubscription with the dialog still
     * shown, and any other value is offline.
     */
    private void checkTeacherStatus(GuideTeacherInfo teacherInfo) {
        String url = ApiUrlProvider.getUrl(200003) + teacherInfo.getId();
        String macContent = RequestSigner.sign(url);
        Request request = new Request.Builder()
                .addHeader("Authorization", macContent)
                .url(url).build();
        HttpClient.getInstance().execute(200003, request, new HttpCallback() {
            @Override
            public void onSuccess(int id, String response) {
                GuideTeacherInfo info = JsonUtils2.fromJson(response, GuideTeacherInfo.class);
                if (info == null) {
                    dismissLoadingDialog();
                    ToastUtils.show(R.string.get_data_fail);
                } else {
                    updateTeacherStatus(info);
                    if (info.getGuide_status() == 20) {
                        dismissLoadingDialog();
                        ToastUtils.show(R.string.teacher_busy);
                    } else {
                        if (info.getGuide_status() == 10) {
                            verifySubscription(teacherInfo);
                        } else {
                            dismissLoadingDialog();
                            ToastUtils.show(R.string.teacher_offline);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int id, Exception error) {
                dismissLoadingDialog();
                ToastUtils.show(R.string.connect_error);
            }
        });
    }

    /**
     * Posts the teacher id, student id and current time as JSON, signed over the verification URL.
     * Code 4, or code 0 with a duration above 0 and at most 5 * 60 * 1000 = 300000, blocks with
     * the other-subscription message; any other answer opens the coach page with subscribe set
     * only for code 1. So code 0 with 120000 is blocked, while 0 or 600000 go through.
     */
    private void verifySubscription(GuideTeacherInfo info) {
        VerifyParams verifyParams = new VerifyParams();
        verifyParams.setTeacher_id(info.getId());
        verifyParams.setStudent_id(AppPreferences.getInstance().getUserId());
        verifyParams.setCurrent_time(System.currentTimeMillis());
        String token = RequestSigner.sign(ApiUrlProvider.getUrl(200010), 1);
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(json, JsonUtils2.toJson(verifyParams));
        Request request = new Request.Builder()
                .addHeader("Authorization", token)
                .url(ApiUrlProvider.getUrl(200010))
                .post(requestBody).build();
        HttpClient.getInstance().execute(200010, request, new HttpCallback() {
            @Override
            public void onSuccess(int id, String response) {
                // The dialog closes on any answer, since this is the last network step of the
                // chain.
                dismissLoadingDialog();
                VerifyResult result = JsonUtils2.fromJson(response, VerifyResult.class);
                if (result == null) {
                    ToastUtils.show("获取信息出错，请重试");
                } else {
                    if (result.getCode() == 4) {
                        ToastUtils.show(R.string.teacher_other_subscribe);
                    } else {
                        if (result.getCode() == 0 && result.getDuration() <= 5 * 60 * 1000 && result.getDuration() > 0) {
                            ToastUtils.show(R.string.teacher_other_subscribe);
                        } else {
                            openCoachPage(info, result.getCode() == 1, result.getDuration());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int id, Exception error) {
                dismissLoadingDialog();
                ToastUtils.show(R.string.connect_error);
            }
        });
    }

    private void openCoachPage(GuideTeacherInfo info, boolean subscribe, long duration) {
        // The id is kept before the same-school check, so the next onResume refreshes this teacher
        // even when the page isn't opened.
        pendingTeacherId = info.getId();
        // 判断是不是同校
        String userSchoolId=AppPreferences.getInstance().getSchoolId();
        // TextUtils.equals treats two null school ids as equal, so a teacher and a user who both
        // lack one are also refused.
        if(info!=null&&TextUtils.equals(info.getSchool_id(),userSchoolId)){
            Toast.makeText(getActivity(),"同校不可辅导",Toast.LENGTH_SHORT).show();
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("teacher_info", info);
            bundle.putBoolean("subscribe", subscribe);
            bundle.putLong("duration", duration);

            CoachActivity.start(getActivity(), info.getId(), bundle, 0 ,1);
        }
    }

    /**
     * Status refresh used from onResume: a parsed answer updates the matching entry, and a failure
     * or unparsable answer is ignored.
     */
    private void loadTeacherDetail(String teacherId) {
        String url = ApiUrlProvider.getUrl(200003) + teacherId;
        String macContent = RequestSigner.sign(url);
        Request request = new Request.Builder()
                .addHeader("Authorization", macContent)
                .url(url).build();
        HttpClient.getInstance().execute(200003, request, new HttpCallback() {
            @Override
            public void onSuccess(int id, String response) {
                GuideTeacherInfo info = JsonUtils2.fromJson(response, GuideTeacherInfo.class);
                if (info != null) {
                    updateTeacherStatus(info);
                }
            }

            @Override
            public void onFailure(int id, Exception error) {

            }
        });
    }

    private void updateTeacherStatus(GuideTeacherInfo info) {
        // indexOf relies on GuideTeacherInfo equality, so only the status of the matching list
        // entry changes; a teacher not in the main list, such as one only in a grid, leaves
        // everything as is.
        int index = recommendedTeachers.indexOf(info);
        if (index >= 0 && index < recommendedTeachers.size() && recommendedTeachers.get(index) != null) {
            recommendedTeachers.get(index).setGuide_status(info.getGuide_status());
            teacherAdapter.notifyDataSetChanged();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void refreshTipsVisibility() {
        // tipsImage is null before initView runs, so an earlier call does nothing.
        if (tipsImage != null) {
            tipsImage.setVisibility(UserManager.getInstance().hasNewMessage() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached flag is shown at once, and checkMessageFlag may turn it on when the server
        // answers.
        refreshTipsVisibility();
        checkMessageFlag();
        if (!TextUtils.isEmpty(pendingTeacherId)) {
            loadTeacherDetail(pendingTeacherId);
            // Clearing to an empty string makes the refetch happen once per opened coach page.
            pendingTeacherId = "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the dialog turns dismissLoadingDialog into a no-op for callbacks that land
            // after destruction, and onCoachRequest would build a new one.
            loadingDialog = null;
        }
    }
}
