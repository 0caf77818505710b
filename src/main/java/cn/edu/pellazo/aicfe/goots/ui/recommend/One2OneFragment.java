/*
 * Hosts the one-to-one tutoring screen: a three-tab pager of One2OneItemFragment lists, a subject
 * filter popup, a subject dialog that loads recommended teachers, and a send-message bar that
 * appears on the first tab when the chosen subject has no free teacher. The subject label text in
 * screenTextView is the shared key: the free-teacher check and the send-message request both read
 * it and turn it into a course code. A two-minute timer on tipHandler shows a refresh tip. Child
 * page loads, bar visibility changes and tip dismissals cancel or restart this timer. onResume
 * refreshes the message badge, the current page's teacher info and any new achievement badge.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.OptionGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeUserBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.ConferenceCheckFreeTeacherResult;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.MessageFlagBean;
import cn.edu.pellazo.aicfe.goots.bean.TabEntity;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CallTeacherPresenter;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.BadgeUtils;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for every view in the layout, as the listener for subject picks
 * in the popup grid, and as the load listener for the first two child pages.
 */
public class One2OneFragment extends BaseFragment implements View.OnClickListener, OptionGridAdapter.ScreenSubjectListener, One2OneItemFragment.LoadingListener {
    private RelativeLayout closedLayout;
    private RelativeLayout screenLayout;
    private CommonTabLayout tabLayout;
    private TextView screenTextView;
    private RelativeLayout refreshTipsLayout;
    private ImageView dismissButton;
    private ImageView screenButton;
    private ViewPager viewPager;
    private RelativeLayout historyLayout;
    private TextView redPointView;
    private LinearLayout messageLayout;
    private LinearLayout recommendLayout;

    /**
     * The number of titles sets how many child pages are created, and each title's character count
     * sets the width of the tab indicator.
     */
    private String[] tabTitles = {"推荐", "辅导过的", "我关注的"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private PopupWindow screenPopup;
    private String currentSubject = "";
    private List<One2OneItemFragment> itemFragments;
    /**
     * Tracks the page on screen. Tab selection and page changes both update it, and it receives
     * forwarded activity results and loaded teacher info.
     */
    private One2OneItemFragment currentFragment;
    private TabFragmentAdapter pagerAdapter;
    /**
     * Identifies the delayed refresh-tip message, so only that message is removed when the timer
     * is cancelled.
     */
    private int tipMessageWhat = 1111;
    /**
     * Created on the thread that builds the fragment. onDestroy sets it to null, so startTipTimer
     * and hideRefreshTips check it before use.
     */
    private Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == tipMessageWhat) {
                showRefreshTips();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one2_one;
    }

    @Override
    public void initView() {
        ViewUtils2.setupToolbar(getActivity(), rootView, R.id.rl_top);

        closedLayout = rootView.findViewById(R.id.rl_closed);
        screenLayout = rootView.findViewById(R.id.rl_screen);
        tabLayout = rootView.findViewById(R.id.ctl);
        screenTextView = rootView.findViewById(R.id.tv_screen);
        refreshTipsLayout = rootView.findViewById(R.id.rl_refresh_tips);
        dismissButton = rootView.findViewById(R.id.iv_dismiss);
        screenButton = rootView.findViewById(R.id.iv_screen);
        viewPager = rootView.findViewById(R.id.vp_one_2_one);
        historyLayout = rootView.findViewById(R.id.rl_history);
        redPointView = rootView.findViewById(R.id.view_red_point);
        messageLayout = rootView.findViewById(R.id.ll_send_message_to_teacher);
        recommendLayout = rootView.findViewById(R.id.ll_recommend);
        closedLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        screenTextView.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);

        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // first, here to 14dp square.
        Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_discipline);
        drawable.setBounds(0, 0, DensityUtils.dp2px(14.0F), DensityUtils.dp2px(14.0F));
        screenTextView.setCompoundDrawables(null, null, drawable, null);

        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i]));
        }
        tabLayout.setTabData(tabEntities);
        // The indicator width is the title length times the tab text size, converted with dp2px;
        // with a text size of 15, the two-character first title gives dp2px(30).
        tabLayout.setIndicatorWidth(DensityUtils.dp2px(tabTitles[tabLayout.getCurrentTab()].length() * tabLayout.getTextsize()));

        itemFragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            // Child pages get types 1, 2 and 3, one per title, in tab order.
            itemFragments.add(One2OneItemFragment.newInstance(i + 1));
        }
        // Only the first two pages report load start and completion. Loads on the third page never
        // touch the tip timer or the free-teacher check.
        if (itemFragments.size() > 0) {
            currentFragment = itemFragments.get(0);
            itemFragments.get(0).setLoadingListener(this);
            itemFragments.get(1).setLoadingListener(this);
        }

        pagerAdapter = new TabFragmentAdapter(getFragmentManager(), itemFragments);
        viewPager.setAdapter(pagerAdapter);
        // Tab and pager listeners update each other to stay in sync. A tab tap that changes the
        // page also fires onPageSelected, which refreshes that page and rechecks for a free
        // teacher.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                viewPager.setCurrentItem(i);
                currentFragment = itemFragments.get(i);
                tabLayout.setIndicatorWidth(DensityUtils.dp2px(tabTitles[i].length() * tabLayout.getTextsize()));
                // The refresh tip is never left visible on the third tab.
                if (i == 2 && refreshTipsLayout.getVisibility() == View.VISIBLE) {
                    refreshTipsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselect(int i) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                tabLayout.setCurrentTab(i);
                tabLayout.setIndicatorWidth(DensityUtils.dp2px(tabTitles[i].length() * tabLayout.getTextsize()));
                currentFragment = itemFragments.get(i);
                // Every page refreshes each time it becomes selected, not just on first display.
                currentFragment.onRefresh();
                if (i == 2 && refreshTipsLayout.getVisibility() == View.VISIBLE) {
                    refreshTipsLayout.setVisibility(View.GONE);
                }
                // On any page other than the first, this check simply hides the message bar and
                // restarts the tip timer.
                checkFreeTeacher();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in onDestroy, so the Boolean event
        // subscriber below is active for the whole fragment lifetime.
        EventBus.getDefault().register(this);
        // The guide dialog decision runs once per fragment creation, not on every resume.
        showLearningResourceGuide();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_closed:
                SearchActivity.start(getActivity(), SearchActivity.TYPE_TEACHER);
                break;
            case R.id.rl_history:
                ActivityUtils.startActivity(getActivity(), MyCoachActivity.class);
                break;
            case R.id.tv_screen:
                showScreenPopup(view);
                break;
            // Clicks on the popup's content view are routed here through this listener.
            case R.id.pop_root:
                if (screenPopup != null && screenPopup.isShowing()) {
                    screenPopup.dismiss();
                }
                break;
            case R.id.iv_dismiss:
                // Dismissing the tip restarts the two-minute timer, so the tip can come back
                // later.
                refreshTipsLayout.setVisibility(View.GONE);
                startTipTimer();
                break;
            case R.id.iv_screen:
                SearchActivity.start(getActivity(), SearchActivity.TYPE_TEACHER_FILTER);
                break;
            case R.id.ll_send_message_to_teacher:
                sendMessageToTeacher();
                break;
            case R.id.ll_recommend:
                showSubjectDialog();
                break;
        }
    }

    private void sendMessageToTeacher() {
        // Sends only on the first tab with a subject chosen, meaning the label is non-empty and
        // not the placeholder "学科", the same condition checkFreeTeacher uses.
        if (viewPager.getCurrentItem() == 0 && !TextUtils.isEmpty(screenTextView.getText().toString()) && !TextUtils.equals(screenTextView.getText().toString(), "学科")) {
            //隐藏消息提示布局
            setTipVisibility(View.GONE);
            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            // The subject's display name is turned into its course code through CodeDBManager. A
            // successful HTTP response is treated as sent without reading the body.
            params.put("course", CodeDBManager.getManager().getCodeByName(screenTextView.getText().toString()));
            ApiClient.createService(LessonConferenceApi.class).checkFreeTeacher(params).enqueue(new Callback<ConferenceCheckFreeTeacherResult>() {
                @Override
                public void onResponse(Call<ConferenceCheckFreeTeacherResult> call, Response<ConferenceCheckFreeTeacherResult> response) {
                    if (response.isSuccessful()) {
                        DialogUtils.showOneButtonDialog(context, "已将辅导申请发送到教师，请耐心等待教师上线", null);
                    } else {
                        ToastHelper.showToastText("发送失败，请重试");
                        setTipVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<ConferenceCheckFreeTeacherResult> call, Throwable t) {
                    ToastHelper.showToastText("发送失败，请重试");
                    setTipVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Builds the popup only once. Later calls return at once, so the subject grid is filled a
     * single time and then reused.
     */
    private void createScreenPopup() {
        if (screenPopup != null) {
            return;
        }
        screenPopup = new PopupWindow(getActivity());
        View popView = View.inflate(getActivity(), R.layout.pop_layout_screen_live, null);
        screenPopup.setContentView(popView);
        popView.findViewById(R.id.tv_title).setOnClickListener(this);
        popView.setOnClickListener(this);
        GridView gridView = popView.findViewById(R.id.gridview);
        // Grid position 0 starts selected. onScreenSelected treats position 0 specially and resets
        // the label to the R.string.screen text.
        String[] subjects = CodeListUtils.getTypeNamesWithAll(context, "course_hss", R.array.screen_subject);
        OptionGridAdapter adapter = new OptionGridAdapter(getActivity(), subjects);
        adapter.setScreenSubjectListener(this);
        adapter.setSelectedPosition(0);
        gridView.setAdapter(adapter);
        // A background drawable, outside touch and focus together let a tap outside the popup or
        // the back key dismiss it. The translucent colour dims the screen behind it.
        screenPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        screenPopup.setOutsideTouchable(true);
        screenPopup.setFocusable(true);
        screenPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        screenPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Assigned in showTeacherList. openTeacherInfo and requestCoach are only called from that
     * dialog's callbacks, so it is set whenever they dismiss it.
     */
    Dialog teacherListDialog;

    private void loadRecommendTeachers(String subject) {
        // Drops repeat taps that the guard keyed "get_recommend_teacher" judges too fast, before
        // the loading indicator is shown.
        if (ClickGuard.isFastClick("get_recommend_teacher")) {
            return;
        }
        showLoading("");
        Map<String, String> params = new HashMap<>();
        // The "全部" entry sends no course parameter, so the request is not limited to one subject.
        if (!"全部".equals(subject)) {
            params.put("course", CodeDBManager.getManager().getCodeByName(subject));
        }
        // Asks for the first page of at most four teachers near the student's stored area code.
        params.put("limit", "4");
        params.put("offset", "0");
        params.put("studentAreaCode", AppPreferences.getInstance().getAreaCode());
        ApiClient.createMasterService(MasterApi.class).getHssRecommend(params).enqueue(new Callback<List<GuideTeacherInfo>>() {
            @Override
            public void onResponse(Call<List<GuideTeacherInfo>> call, Response<List<GuideTeacherInfo>> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    List<GuideTeacherInfo> teachers = response.body();
                    // Fewer than two teachers counts as no recommendation. For example, a body of
                    // one teacher, an HTTP error and a network failure all show the same toast.
                    if (teachers == null || teachers.size() < 2) {
                        ToastHelper.showToastText("该学科目前无合适推荐教师，请你选择其他学科老师进行推荐");
                        return;
                    }
                    showTeacherList(teachers);
                } else {
                    ToastHelper.showToastText("该学科目前无合适推荐教师，请你选择其他学科老师进行推荐");
                }
            }

            @Override
            public void onFailure(Call<List<GuideTeacherInfo>> call, Throwable t) {
                hideLoading();
                ToastHelper.showToastText("该学科目前无合适推荐教师，请你选择其他学科老师进行推荐");
            }
        });
    }

    /**
     * Uses the course filter string passed from onResume and hands any non-null result to
     * currentFragment as it is when the response arrives.
     */
    private void loadTeacherInfo(String currentSubject) {
        ApiClient.createMasterService(MasterApi.class).getMasterInfo(currentSubject).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful()) {
                    GuideTeacherInfo teacher = response.body();
                    if (teacher == null) {
                        return;
                    }
                    currentFragment.showTeacherInfo(teacher);
                }
            }

            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {

            }
        });
    }

    /**
     * An out-of-range position is swallowed after the dialog is dismissed. Request code 17 marks
     * the teacher-info result.
     */
    private void openTeacherInfo(final List list, View v, int position) {
        teacherListDialog.dismiss();
        try {
            GuideTeacherInfo teacherInfo = (GuideTeacherInfo) list.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("teacher_id", teacherInfo.getId());
            ActivityUtils.startActivityForResult(getActivity(), TeacherInfoActivity.class, bundle, 17);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    private CallTeacherPresenter coachHelper;

    private void requestCoach(GuideTeacherInfo teacherInfo) {
        teacherListDialog.dismiss();
        // A teacher whose guide status is 20 is refused with the teacher_busy message before any
        // loading is shown.
        if (teacherInfo.getGuide_status() == 20) {
            ToastHelper.showToastRes(R.string.teacher_busy);
            return;
        }
        showLoading("");
        // The presenter is created once and reused for later calls. Each of its view callbacks
        // that ends the flow also hides the loading indicator started above.
        if (coachHelper == null) {
            coachHelper = new CallTeacherPresenter(getActivity(), new CallTeacherPresenter.CallTeacherView() {
                @Override
                public void showUnscoredCoach(String msg, CoachHistoryInfo unScoredInfo) {
                    hideLoading();
                    ToastHelper.showToastText(msg);
                    EvaluateWebActivity.startCoachHistoryEvaluate(getActivity(), unScoredInfo);
                }

                @Override
                public void showTeacherInfo(GuideTeacherInfo teacherInfo) {
                }

                @Override
                public void showMessage(String msg) {
                    hideLoading();
                    ToastHelper.showToastText(msg);
                }

                @Override
                public void startCoachCall(GuideTeacherInfo teacherInfo, boolean isSubscribe, long subscribeTime) {
                    hideLoading();
                    // CoachActivity receives the call type, source, teacher as JSON, and the
                    // subscribe flag with its duration in a keyed map.
                    Map<String, Object> params = new HashMap<>();
                    params.put("KEY_CALL_TYPE", 0);
                    params.put("KEY_SOURCE", 1);
                    params.put("KEY_TEACHER_INFO", JsonUtils2.toJson(teacherInfo));
                    params.put("KEY_SUBSCRIBE", isSubscribe);
                    params.put("KEY_DURATION", subscribeTime);
                    CoachActivity.start(context, teacherInfo.getId(), params);
                }
            });
        }
        coachHelper.callTeacher(teacherInfo);
    }

    private void openMyCoachPage(View v) {
        MyCoachActivity.start(context, false);
    }

    private void showScreenPopup(View anchorView) {
        createScreenPopup();
        // The guard stops a second showing while the popup is open. It drops down from
        // screenLayout, not from the tapped view.
        if (screenPopup.isShowing()) return;
        PopupUtils.showAsDropDown((Activity) context, screenPopup, screenLayout, 0, 0);
    }

    @Override
    public void onScreenSelected(int position, String name) {
        screenPopup.dismiss();
        if (TextUtils.equals(currentSubject, name)) return;
        screenTextView.setText(position == 0 ? getActivity().getResources().getString(R.string.screen) : name);

        // Every page, including ones not on screen, gets the new course filter by display name,
        // then the free-teacher check reruns against the updated label.
        for (One2OneItemFragment fragment : itemFragments) {
            fragment.setCourseFilter(name);
        }
        checkFreeTeacher();
    }

    /**
     * With the "no more" flag set, the dialog stays hidden for seven days after its last showing.
     * Otherwise it appears when over one day has passed. For example, last shown 30 hours ago
     * without the flag means it shows; with the flag, 3 days ago hides it and 8 days ago shows it.
     * A missing timestamp defaults to 0, so the first run always shows it.
     */
    private void showLearningResourceGuide() {
        boolean nomore = (boolean) AppPreferences.getInstance().getObjectWithContext(context, "recommend_learning_resource_nomore", false);
        if (nomore) {
            if (DateUtils.currentMillis() - (long) AppPreferences.getInstance().getObjectWithContext(context, "recommend_learning_resource", 0L) < DateUtils.oneDayMillis * 7L) {
                return;
            }
        }
        if (DateUtils.currentMillis() - (long) AppPreferences.getInstance().getObjectWithContext(context, "recommend_learning_resource", 0L) > DateUtils.oneDayMillis) {
            Dialog dialog = DialogUtils.showLearningResourceDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMyCoachPage(view);
                }
            });
            dialog.show();
            // Saves the showing time, which both the one-day and seven-day checks measure against.
            AppPreferences.getInstance().saveObjectWithContext(context, "recommend_learning_resource", System.currentTimeMillis());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any Boolean posted on the default bus refreshes the third page; the event value is ignored.
     */
    @Subscribe
    public void onCancleEvent(Boolean event) {
        itemFragments.get(2).onRefresh();
    }

    Dialog subjectDialog;

    /**
     * The dialog is built once and shown again on later taps.
     */
    private void showSubjectDialog() {
        if (subjectDialog == null) {
            subjectDialog = DialogUtils.showSubjectDialog(activity, (position, subject) -> onSubjectSelected(position, subject));
        }
        subjectDialog.show();
    }

    private void onSubjectSelected(int position, String subject) {
        subjectDialog.dismiss();
        loadRecommendTeachers(subject);
    }

    public void updateMessageBadge() {
        if (redPointView == null) {
            return;
        }
        // The red point follows the stored tips flag, and the count text is capped: 150 gives
        // "99+", 7 gives "7".
        redPointView.setVisibility(AppPreferences.getInstance().isHaveTips() ? View.VISIBLE : View.GONE);
        redPointView.setText(AppPreferences.getInstance().getMessageCount() > 99 ? "99+" : String.valueOf(AppPreferences.getInstance().getMessageCount()));
    }

    /**
     * Keeps the send-message bar and the refresh tip apart. Showing the bar hides the tip and
     * cancels the timer, while hiding the bar restarts the two-minute timer.
     */
    private void setTipVisibility(int visibility) {
        messageLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            refreshTipsLayout.setVisibility(View.GONE);
            hideRefreshTips();
        } else {
            startTipTimer();
        }
    }

    /**
     * On another tab, or with no real subject chosen, the bar is hidden without a request.
     * Otherwise the bar shows only when the server returns code 0 and says no teacher is free.
     * Every other outcome, including failure, hides it.
     */
    private void checkFreeTeacher() {
        if (viewPager.getCurrentItem() != 0 || TextUtils.isEmpty(screenTextView.getText().toString()) || TextUtils.equals(screenTextView.getText().toString(), "学科")) {
            setTipVisibility(View.GONE);
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("course", CodeDBManager.getManager().getCodeByName(screenTextView.getText().toString()));
        ApiClient.createService(LessonConferenceApi.class).checkFreeTeacher(params).enqueue(new Callback<ConferenceCheckFreeTeacherResult>() {
            @Override
            public void onResponse(Call<ConferenceCheckFreeTeacherResult> call, Response<ConferenceCheckFreeTeacherResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ConferenceCheckFreeTeacherResult result = response.body();
                    if (result.getCode() == 0) {
                        if (!result.isHas_free_teacher()) {
                            setTipVisibility(View.VISIBLE);
                        } else {
                            setTipVisibility(View.GONE);
                        }
                    } else {
                        setTipVisibility(View.GONE);
                    }
                } else {
                    setTipVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ConferenceCheckFreeTeacherResult> call, Throwable t) {
                setTipVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending message and clearing the handler makes any later timer calls do
        // nothing.
        if (tipHandler != null) {
            tipHandler.removeMessages(tipMessageWhat);
            tipHandler = null;
        }
        if (itemFragments != null && itemFragments.size() != 0) {
            for (One2OneItemFragment fragment : itemFragments) {
                // Each child page releases its own handler when this fragment is destroyed.
                fragment.releaseHandler();
            }
        }
        EventBus.getDefault().unregister(this);
    }

    private void showTeacherList(List<GuideTeacherInfo> teachers) {
        if (teachers == null || teachers.size() < 2) {
            ToastHelper.showToastText("该学科目前无合适推荐教师，请你选择其他学科老师进行推荐");
            return;
        }
        // Tapping a teacher opens the detail page by position, and the other dialog callback
        // starts a coaching call with that teacher.
        teacherListDialog = DialogUtils.showRecommendTeacherDialog(activity, teachers,
                (v, position) -> openTeacherInfo(teachers, v, position),
                teacherInfo -> requestCoach(teacherInfo));
        teacherListDialog.show();
    }

    private void startTipTimer() {
        if (tipHandler != null) {
            // 120 * 1000 ms is a two-minute delay before showRefreshTips runs.
            tipHandler.sendEmptyMessageDelayed(tipMessageWhat, 120 * 1000);
        }
        GootsLog.logErrorTag("tips", "start:" + DateUtils.formatTime(System.currentTimeMillis(), ""));
    }

    private void hideRefreshTips() {
        if (refreshTipsLayout.getVisibility() == View.VISIBLE) {
            refreshTipsLayout.setVisibility(View.GONE);
        }
        // Cancels the pending tip so a load in progress or a visible message bar does not pop it
        // up later.
        if (tipHandler != null && tipHandler.hasMessages(tipMessageWhat)) {
            tipHandler.removeMessages(tipMessageWhat);
        }
        GootsLog.logErrorTag("tips", "break:" + DateUtils.formatTime(System.currentTimeMillis(), ""));
    }

    private void showRefreshTips() {
        // The tip appears only on the first two tabs and only when neither it nor the message bar
        // is already visible. It is logged even when nothing changes.
        if (tabLayout.getCurrentTab() < 2 && refreshTipsLayout.getVisibility() == View.GONE && messageLayout.getVisibility() == View.GONE) {
            refreshTipsLayout.setVisibility(View.VISIBLE);
        }
        GootsLog.logErrorTag("tips", "show:" + DateUtils.formatTime(System.currentTimeMillis(), ""));
    }

    /**
     * Serves pages straight from the supplied list, held by reference. Position i returns the i-th
     * fragment, and the count is the list's current size.
     */
    public static class TabFragmentAdapter<T extends Fragment> extends FragmentPagerAdapter {

        private List<T> fragments;

        public TabFragmentAdapter(FragmentManager fm, List<T> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        updateMessageBadge();
        // Each resume pulls a fresh unread-message count from the server after showing the cached
        // one.
        fetchMessageFlag();
        // Reloads teacher info only when the current page has a non-empty course filter.
        if (currentFragment != null) {
            String courseFilter = currentFragment.getCourseFilter();
            if (!TextUtils.isEmpty(courseFilter)) {
                loadTeacherInfo(courseFilter);
            }
        }
        BadgeUtils.fetchNewBadge(context, "guide_info", new BadgeUtils.OnNewBadgeListener() {
            @Override
            public void onNewBadge(BadgeUserBean badge) {
                if (badge != null) {
                    // New badge details are shown through MainActivity only when a badge is
                    // returned.
                    BadgeUtils.fetchBadgeDetail(context, badge, (badge1, badge2) -> showBadgeDialog(badge1, badge2));
                }
            }

            @Override
            public void onNoNewBadge() {
            }
        });
    }

    /**
     * The host activity must be a MainActivity, or the cast throws.
     */
    private void showBadgeDialog(BadgeBean badge, final BadgeBean userBadge) {
        ((MainActivity) activity).showBadgeDialog(activity, badge, userBadge);
    }

    private void fetchMessageFlag() {
        ApiClient.createService(LessonConferenceApi.class).getMessageFlag(AppPreferences.getInstance().getLoginParams()).enqueue(new Callback<MessageFlagBean>() {
            @Override
            public void onResponse(Call<MessageFlagBean> call, Response<MessageFlagBean> response) {
                // Only a body with code 0 updates the stored flag and count. Any positive count
                // turns the red point on.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                    AppPreferences.getInstance().setHaveTips(response.body().getMessage_count() > 0);
                    AppPreferences.getInstance().setMessageCount(response.body().getMessage_count());
                    updateMessageBadge();
                }
            }

            @Override
            public void onFailure(Call<MessageFlagBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void onLoadStart() {
        hideRefreshTips();
    }

    @Override
    public void onLoadComplete() {
        startTipTimer();
        checkFreeTeacher();
    }
}
