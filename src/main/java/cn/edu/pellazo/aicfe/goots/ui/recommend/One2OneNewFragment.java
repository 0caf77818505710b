package cn.edu.pellazo.aicfe.goots.ui.recommend;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.SubjectGridAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.SortAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.BadgeUserBean;
import cn.edu.pellazo.aicfe.goots.bean.MessageFlagBean;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.bean.TabEntity;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.LessonApi;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.ui.mine.BadgeUtils;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ActivityUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.utils.TimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.UserManager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class One2OneNewFragment extends BaseFragment implements View.OnClickListener, SubjectGridAdapter.OnSubjectSelectListener {

    private static final String TAG = One2OneNewFragment.class.getSimpleName();
    private RelativeLayout closedLayout;
    private RelativeLayout screenLayout;
    private CommonTabLayout tabLayout;
    private TextView screenTextView;
    private ImageView screenImageView;
    private ViewPager viewPager;
    private RelativeLayout historyLayout;
    private FragmentListPagerAdapter pagerAdapter;
    private List<BaseFragment> fragments = new ArrayList<>();
    private One2OneContainerFragment containerFragment;
    private CoachClaimFragment coachClaimFragment;
    private TextView redPointView;
    private TextView sendCoachQuestionView;
    private PopupWindow screenPopup;
    private PopupWindow sortPopup;
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private String selectedSubject = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one2_one_new;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, not on every resume.
        showRecommendTipIfDue();
    }

    /**
     * Called from both the tab listener and the pager listener, so a tap and a swipe leave the
     * same state. For pages other than 0, the send-question view keeps whatever visibility it had.
     */
    private void onTabPositionChanged(int position) {
        // Indicator width is five times the tab text size, converted from px to dp.
        tabLayout.setIndicatorWidth(DensityUtils.px2dp(tabLayout.getTextsize() * 5f));
        if (position == 0) {
            containerFragment.checkFreeTeacher();
            screenTextView.setVisibility(View.VISIBLE);
            sendCoachQuestionView.setVisibility(View.GONE);
        } else {
            screenTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The cached flag and count change only on an HTTP success with a body and code 0. Failures
     * leave the previous red-point state in place.
     */
    private void loadMessageFlag() {
        ApiClient.create(LessonApi.class)
                .getMessageFlag(AppPreferences.getInstance().getUserId())
                .enqueue(new Callback<MessageFlagBean>() {
                    @Override
                    public void onResponse(Call<MessageFlagBean> call, Response<MessageFlagBean> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                MessageFlagBean messageFlagBean = response.body();
                                if (messageFlagBean.getCode() == 0) {
                                    // Any count above 0 marks a new message.
                                    UserManager.getInstance().setHasNewMessage(messageFlagBean.getMessage_count() > 0);
                                    AppPreferences.getInstance().setMessageCount(messageFlagBean.getMessage_count());
                                    refreshRedPoint();
                                    if (activity instanceof MainActivity) {
                                        ((MainActivity) activity).checkCurrentTab();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageFlagBean> call, Throwable t) {

                    }
                });
    }

    /**
     * Built lazily once and reused on later calls.
     */
    private void initSortPopup() {
        if (sortPopup != null) {
            return;
        }
        sortPopup = new PopupWindow(getActivity());
        View popView = View.inflate(getActivity(), R.layout.pop_layout_live_sort, null);
        sortPopup.setContentView(popView);
        RecyclerView sortRecycleView = popView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(sortRecycleView.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        sortRecycleView.setLayoutManager(manager);

        // A tap on the dimmed area outside the list closes the popup.
        popView.setOnClickListener(view -> {
            dismissSortPopup(view);
        });

        // Three sort modes, keyed by type string, with the first one preselected.
        List<SortEntity> list = new ArrayList<>();
        list.add(new SortEntity("\u63a8\u8350\u6559\u5e08", "recommend", 1, true));
        list.add(new SortEntity("\u8f85\u5bfc\u8fc7\u7684", "coached", 2, false));
        list.add(new SortEntity("\u6211\u5173\u6ce8\u7684", "collected", 3, false));
        SortAdapter sortAdapter = new SortAdapter(getActivity(), list, new SortAdapter.OnSortItemClickListener() {
            @Override
            public void onItemClick(int position, SortEntity entity) {
                if (entity != null) {
                    containerFragment.switchMode(entity.getType());
                }
                sortPopup.dismiss();
                // The chosen mode's name becomes the first tab's title.
                tabLayout.getTitleView(0).setText(entity.getName());
            }
        });
        sortRecycleView.setAdapter(sortAdapter);
        // 0x40000000 is black at alpha 0x40, about 25% dim.
        sortPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        sortPopup.setOutsideTouchable(true);
        sortPopup.setFocusable(true);
        sortPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sortPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Every way of closing the popup (item, outside tap, back) resets the tab icon that
        // showSortPopup flipped.
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabLayout.getIconView(0).setImageResource(R.mipmap.icon_fold);
            }
        });
    }

    /**
     * Built lazily once and reused. Clicks on the root and the title go through onClick, whose
     * R.id.pop_root case dismisses the popup.
     */
    private void initScreenPopup() {
        if (screenPopup != null) {
            return;
        }
        screenPopup = new PopupWindow(getActivity());
        View popView = View.inflate(getActivity(), R.layout.pop_layout_screen_live, null);
        screenPopup.setContentView(popView);
        popView.findViewById(R.id.tv_title).setOnClickListener(this);
        popView.setOnClickListener(this);


        GridView gridView = popView.findViewById(R.id.gridview);
        String[] grades = CodeListUtils.getTypeNames(context, "course_hss", R.array.screen_subject);
        SubjectGridAdapter filterAdapter = new SubjectGridAdapter(getActivity(), grades);
        filterAdapter.setOnSubjectSelectListener(this);
        // Position 0 starts selected, matching the default label shown in screenTextView.
        filterAdapter.setSelectedPosition(0);
        gridView.setAdapter(filterAdapter);

        screenPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        screenPopup.setOutsideTouchable(true);
        screenPopup.setFocusable(true);
        screenPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        screenPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

    }

    /**
     * Tab entries must stay in the same order as the pager's fragments: index 0 is the container
     * page, index 1 the coach-claim page.
     */
    private void initTabLayout() {
        tabEntities.add(new TabEntity("\u63a8\u8350\u6559\u5e08", R.mipmap.icon_fold, R.mipmap.icon_fold));
        tabEntities.add(new TabEntity("\u8f85\u5bfc\u53d1\u5e03"));
        tabLayout.setTabData(tabEntities);
        tabLayout.setIndicatorWidth(DensityUtils.px2dp(tabLayout.getTextsize() * 5f));
        tabLayout.getIconView(0).setImageResource(R.mipmap.icon_fold);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            // Opens the sort popup only when the pager is on page 0 and the event is for tab 0.
            @Override
            public void onTabReselect(int position) {
                if (viewPager.getCurrentItem() == 0) {
                    if (position == 0) {
                        showSortPopup();
                        LogUtils.debug(TAG, "onTabReselect", "position:" + position);
                    }

                }
            }

            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
                onTabPositionChanged(position);
            }

        });
    }

    private void dismissSortPopup(View view) {
        sortPopup.dismiss();
    }

    private void openMyCoach(View view) {
        MyCoachActivity.start(context, false);
    }

    /**
     * Shows the recommendation dialog at most once a day; after the user opted out,
     * it waits at least a week.
     */
    private void showRecommendTipIfDue() {
        // Opt-out path: once the user chose not to see it again, nothing shows until 7 days after
        // the stored stamp. For example, 3 days later this returns here, while 8 days later it
        // falls through to the daily check below.
        boolean notShow = (boolean) AppPreferences.getInstance().getObjectWithContext(context, "recommend_learning_resource_nomore", false);
        if (notShow) {
            long lastTime = (long) AppPreferences.getInstance().getObjectWithContext(context, "recommend_learning_resource", 0L);
            if (TimeUtils.now() - lastTime < 7 * TimeUtils.DAY_MILLIS) {
                return;
            }
        }
        // A missing stamp reads as 0, so the first run is always more than a day past it and the
        // dialog shows.
        long lastTime = (long) AppPreferences.getInstance().getObjectWithContext(context, "recommend_learning_resource", 0L);
        // Strictly more than one day, so exactly 24h after the last showing still shows nothing.
        if (TimeUtils.now() - lastTime > TimeUtils.DAY_MILLIS) {
            DialogUtils.showLearningResourceDialog(activity, view -> {
                openMyCoach(view);
            }).show();
            // The stamp is written only when the dialog is actually shown, so skipped runs do not
            // push the next showing back.
            AppPreferences.getInstance().saveObjectWithContext(context, "recommend_learning_resource", System.currentTimeMillis());

        }
    }

    private void showSortPopup() {
        initSortPopup();
        // Guards against showing an already visible popup a second time.
        if (sortPopup.isShowing()) {
            return;
        }
        PopupUtils.showAsDropDown((Activity) context, sortPopup, screenLayout, 0, 0);
        tabLayout.getIconView(0).setImageResource(R.mipmap.icon_unfold);
    }

    private void showScreenPopup() {
        initScreenPopup();
        if (screenPopup.isShowing()) {
            return;
        }
        PopupUtils.showAsDropDown((Activity) context, screenPopup, screenLayout, 0, 0);
    }

    /**
     * Null guard: this can run before initView has found the view.
     */
    public void refreshRedPoint() {
        if (redPointView == null) {
            return;
        }
        redPointView.setVisibility(UserManager.getInstance().hasNewMessage() ? View.VISIBLE : View.GONE);
        // Counts above 99 are capped, so 150 shows "99+" and 42 shows "42". The text is set even
        // while the view is hidden.
        redPointView.setText(AppPreferences.getInstance().getMessageCount() > 99 ? "99+" : String.valueOf(AppPreferences.getInstance().getMessageCount()));
    }

    @Override
    public void initView() {
        ViewUtils2.setupToolbar(getActivity(), rootView, R.id.rl_top);

        closedLayout = rootView.findViewById(R.id.rl_closed);
        screenLayout = rootView.findViewById(R.id.rl_screen);
        tabLayout = rootView.findViewById(R.id.ctl);
        screenTextView = rootView.findViewById(R.id.tv_screen);
        sendCoachQuestionView = rootView.findViewById(R.id.tv_send_coach_question);
        screenImageView = rootView.findViewById(R.id.iv_screen);
        viewPager = rootView.findViewById(R.id.vp_one_2_one);
        historyLayout = rootView.findViewById(R.id.rl_history);
        redPointView = rootView.findViewById(R.id.view_red_point);

        closedLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        screenTextView.setOnClickListener(this);
        screenImageView.setOnClickListener(this);

        // setCompoundDrawables draws using the drawable's own bounds, so the 14dp square must be
        // set first.
        Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_discipline);
        drawable.setBounds(0, 0, DensityUtils.dp2px(14), DensityUtils.dp2px(14));
        screenTextView.setCompoundDrawables(null, null, drawable, null);

        containerFragment = One2OneContainerFragment.newInstance();
        coachClaimFragment = CoachClaimFragment.newInstance();
        // List order fixes the page indices that onTabPositionChanged and onActivityResult rely
        // on.
        fragments.add(containerFragment);
        fragments.add(coachClaimFragment);
        pagerAdapter = new FragmentListPagerAdapter<>(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // Runs after the pager adapter is set, because its tab listener moves the pager.
        initTabLayout();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the user swipes instead of tapping.
                tabLayout.setCurrentTab(position);
                onTabPositionChanged(position);
            }
        });

        sendCoachQuestionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.pop_root:
                if (screenPopup != null && screenPopup.isShowing()) {
                    screenPopup.dismiss();
                }
                break;
            case R.id.iv_screen:
                SearchActivity.start(getActivity(), SearchActivity.TYPE_TEACHER_FILTER);
                break;
            case R.id.rl_history:
                ActivityUtils.startActivity(getActivity(), MyCoachActivity.class);
                break;
            case R.id.rl_closed:
                SearchActivity.start(getActivity(), SearchActivity.TYPE_TEACHER);
                break;
            case R.id.tv_screen:
                showScreenPopup();
                break;
            case R.id.tv_send_coach_question:
                // Returns early when ClickGuard.isFastClick reports true for this key.
                if (ClickGuard.isFastClick("one2one_new_fragment_send_coach_question")) return;
                CoachClaimRouter.toCreate(activity);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the cached state at once. loadMessageFlag refreshes it again when the server
        // answers.
        refreshRedPoint();
        loadMessageFlag();
        BadgeUtils.fetchNewBadge(context, "guide_info", new BadgeUtils.OnNewBadgeListener() {
            @Override
            public void onNewBadge(BadgeUserBean badgeUserBean) {
                if (badgeUserBean != null) {
                    BadgeUtils.fetchBadgeDetail(context, badgeUserBean, (badgeBean1, badgeBean2) -> {
                        ((MainActivity) activity).showBadgeDialog(activity, badgeBean1, badgeBean2);
                    });
                }
            }

            @Override
            public void onNoNewBadge() {

            }
        });
    }

    @Override
    public void onSubjectSelected(int position, String subjectText) {
        // The popup closes even when the same subject is picked again.
        screenPopup.dismiss();
        // Picking the same text again is a no-op. selectedSubject starts as "", so the first pick
        // always applies.
        if (TextUtils.equals(selectedSubject, subjectText)) {
            return;
        }
        selectedSubject = subjectText;
        // Position 0 shows the default label instead of the subject text.
        screenTextView.setText(position == 0 ? "\u5b66\u79d1" : subjectText);
        // The default label clears the course filter by passing "".
        containerFragment.setCourseName(TextUtils.equals(subjectText, "\u5b66\u79d1") ? "" : subjectText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Results are forwarded to the child that owns the request code, and other codes are ignored.
     * Exceptions from the children are caught and printed, so a failure there does not escape this
     * callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 17) {
                if (containerFragment != null) {
                    containerFragment.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == CoachClaimRouter.REQUEST_CREATE_CLAIM
                    || requestCode == CoachClaimRouter.REQUEST_CLAIM_DETAIL) {
                if (coachClaimFragment != null) {
                    coachClaimFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the given list reference, not a copy. getItem returns the element at the index,
     * and getCount returns the list size.
     */
    public static class FragmentListPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
        private List<T> fragments;

        public FragmentListPagerAdapter(FragmentManager fm, List<T> fragments) {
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

}
