/*
 * Hosts three course-list pages, not started, ongoing and complete, in a ViewPager kept in step
 * with a RadioGroup of tabs, above a banner of specials. initView creates the three
 * CourseListFragment instances with codes 204, 200 and 201 as pages 0, 1 and 2 and opens on the
 * ongoing page. Each resume fetches specials and passes the result, or null on failure, to every
 * list, then checks for a new live_lesson badge to show through the host MainActivity. Moving to
 * page 0 may show a poster for today's first special, only when the first_poster timestamp in
 * AppPreferences is older than today's midnight. Activity results with code 2 and permission
 * results are forwarded to child lists.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeUserBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.SpecialResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.ui.mine.BadgeUtils;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.utils.SdpConfig;
import cn.edu.pellazo.aicfe.goots.view.BaseFragmentPagerAdapter;

import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 直播 Fragment
 */
public class LiveFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private RadioGroup tabGroup;

    /**
     * List order is the page order: index 0, 1 and 2 must match the positions used by
     * onCheckedChanged, onPageSelected and onActivityResult.
     */
    private List<CourseListFragment> fragments = new ArrayList<>();
    private CourseListFragment notStartFragment;
    private CourseListFragment ongoingFragment;
    private CourseListFragment completeFragment;

    /**
     * Given to SpecialBannerAdapter in initBanner; the banner is set up only if this list is
     * non-empty at that moment.
     */
    private List<SpecialBean> specials = new ArrayList<>();
    private TextView allSpecialText;
    private Banner banner;
    private SpecialBannerAdapter bannerAdapter;
    private ImageView specialImage;

    /**
     * 设置选中"进行中"
     */
    public void checkOngoingTab() {
        // Does nothing before initView has found the tab group; checking the tab fires
        // onCheckedChanged, which moves the pager to page 1.
        if (tabGroup == null) return;
        if (tabGroup.getCheckedRadioButtonId() != R.id.rb_ongoing) {
            tabGroup.check(R.id.rb_ongoing);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);
        // Only the ongoing list receives permission results; ongoingFragment is assigned in
        // initView.
        ongoingFragment.onRequestPermissionsResult(requestCode,
                permissions, grantResults);
    }

    private void initBanner() {
        bannerAdapter = new SpecialBannerAdapter(specials);
        bannerAdapter.setOnItemClickListener((pos, data) -> onBannerClick(pos, data));
        try {
            if (specials.size() > 0) {
                // Starts at item 0, loops every 10000 ms (10 s) and ties the banner's lifecycle to
                // this fragment; any exception during setup is only logged.
                banner.setStartPosition(0).setAdapter(bannerAdapter)
                        .addBannerLifecycleObserver(this)
                        .setCurrentItem(0)
                        .setIndicator(new CircleIndicator(context))
                        .isAutoLoop(true)
                        .setLoopTime(10000)
                        .setUserInputEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for specials with isShow=1; an HTTP error or empty body passes null to each list, the
     * same as a network failure.
     */
    private void loadSpecials() {
        Map<String, String> params = new HashMap<>();
        params.put("isShow", "1");
        ApiClient.createService(MasterApi.class)
                .getSpecial(params).enqueue(new Callback<SpecialResult>() {
                    @Override
                    public void onResponse(Call<SpecialResult> call, Response<SpecialResult> response) {
                        SpecialResult result = null;
                        if (response.isSuccessful()
                                && response.body() != null) {
                            result = response.body();
                        }
                        for (CourseListFragment fragment : fragments) {
                            fragment.showSpecials(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<SpecialResult> call, Throwable t) {
                        for (CourseListFragment fragment : fragments) {
                            fragment.showSpecials(null);
                        }
                    }
                });
    }

    private void showPosterIfNeeded() {
        // Returns early when ClickGuard.isFastClick reports true for the key get_today_list, so
        // quick repeated visits to page 0 do not send several requests.
        if (ClickGuard.isFastClick("get_today_list")) {
            return;
        }
        ApiClient.createService(MasterApi.class).getTodaySpecials()
                .enqueue(new Callback<List<SpecialBean>>() {
                    // A failure shows nothing and saves no timestamp, so the next visit to page 0
                    // tries again.
                    @Override
                    public void onFailure(Call<List<SpecialBean>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<List<SpecialBean>> call, Response<List<SpecialBean>> response) {
                        if (response.isSuccessful()) {
                            List<SpecialBean> specials = response.body();
                            if (specials != null
                                    && specials.size() > 0) {
                                // Only the first special in the returned list is considered for
                                // the poster.
                                SpecialBean special = specials.get(0);
                                if (special != null) {
                                    String posterUrl = "";
                                    if (!TextUtils.isEmpty(special.getApp_poster_pic())) {
                                        // With a CS: marker, only the text after it is appended to
                                        // the base URL, e.g. xxCS:/a/b.png gives base URL plus
                                        // /a/b.png; without one the whole path is appended.
                                        if (special.getApp_poster_pic().contains("CS:")) {
                                            posterUrl = SdpConfig.getBaseUrl()
                                                    + special.getApp_poster_pic()
                                                    .substring(special.getApp_poster_pic()
                                                            .indexOf("CS:") + 3);
                                        } else {
                                            posterUrl = SdpConfig.getBaseUrl() + special.getApp_poster_pic();
                                        }
                                    }
                                    if (!TextUtils.isEmpty(posterUrl)) {
                                        DialogUtils.showPosterDialog(activity, posterUrl,
                                                v -> openSpecial(special, v))
                                                .show();
                                        // The timestamp is saved only when a dialog is shown;
                                        // onPageSelected compares it with today's midnight to
                                        // decide whether to ask again.
                                        AppPreferences.getInstance().saveObjectWithContext(context,
                                                "first_poster", System.currentTimeMillis());
                                    }
                                }
                            }
                        }
                    }

                    private void openSpecial(SpecialBean special, View v) {
                        // Specials with an id of 0 or less do nothing when the poster is tapped;
                        // onBannerClick applies the same check.
                        if (special.getId() > 0) {
                            SlpSpecialActivity.start(activity, String.valueOf(special.getId()));
                        }
                    }
                });
    }

    private void onBannerClick(int position, SpecialBean data) {
        if (data != null && data.getId() > 0) {
            SlpSpecialActivity.start(activity, String.valueOf(data.getId()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 goes only to the list on the current page, and
        // any position other than 0 or 2 goes to the ongoing list.
        if (resultCode == Activity.RESULT_OK) {
            // Other request codes, and any result that is not RESULT_OK, are not passed to any
            // list.
            if (requestCode == 2) {
                if (viewPager.getCurrentItem() == 2) {
                    completeFragment.onActivityResult(requestCode,
                            resultCode, data);
                } else if (viewPager.getCurrentItem() == 0) {
                    notStartFragment.onActivityResult(requestCode,
                            resultCode, data);
                } else {
                    ongoingFragment.onActivityResult(requestCode,
                            resultCode, data);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    public void initView() {
        notStartFragment = CourseListFragment.newInstance(204);
        fragments.add(notStartFragment);
        ongoingFragment = CourseListFragment.newInstance(200);
        fragments.add(ongoingFragment);
        completeFragment = CourseListFragment.newInstance(201);
        fragments.add(completeFragment);
        ViewUtils2.setupToolbar(getActivity(), rootView, R.id.toolbar);
        viewPager = rootView.findViewById(R.id.viewpager);
        tabGroup = rootView.findViewById(R.id.rg_tab);
        tabGroup.setOnCheckedChangeListener(this);
        // ViewPager ignores page changes while it has no adapter, so this check only sets the tab
        // and setCurrentItem(1) after setAdapter selects the page.
        tabGroup.check(R.id.rb_ongoing);
        viewPager.setAdapter(new BaseFragmentPagerAdapter<>(getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(1);

        allSpecialText = rootView.findViewById(R.id.tv_all_special);
        specialImage = rootView.findViewById(R.id.iv_special);
        allSpecialText.setOnClickListener(this);
        specialImage.setOnClickListener(this);
        banner = rootView.findViewById(R.id.banner);
        initBanner();
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // banner is null until initView has run; once it is set, specials are fetched again on
        // every resume.
        if (banner != null) {
            loadSpecials();
        }
        BadgeUtils.fetchNewBadge(context, "live_lesson", new BadgeUtils.OnNewBadgeListener() {
            @Override
            public void onNoNewBadge() {
            }

            @Override
            public void onNewBadge(BadgeUserBean badgeUserBean) {
                if (badgeUserBean != null) {
                    // Badge details are fetched first, then shown through a dialog on the host
                    // activity, which is cast to MainActivity.
                    BadgeUtils.fetchBadgeDetail(context, badgeUserBean,
                            (badge, badgeFull) -> showBadgeDialog(badge, badgeFull));
                }
            }

            private void showBadgeDialog(BadgeBean badge, BadgeBean badgeFull) {
                ((MainActivity) activity).showBadgeDialog(activity, badge, badgeFull);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (viewPager != null) {
            try {
                // Any exception while removing the page listener is ignored so onDestroy still
                // reaches super.
                viewPager.removeOnPageChangeListener(this);
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tabs and pages update each other: checking a tab moves the pager and onPageSelected
        // checks the tab; the loop stops because RadioGroup ignores checking the button that is
        // already checked.
        switch (checkedId) {
            case R.id.rb_not_start:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_ongoing:
                viewPager.setCurrentItem(1);
                break;
            case R.id.rb_complete:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                tabGroup.check(R.id.rb_not_start);
                Calendar c = Calendar.getInstance();
                // Builds today's midnight in milliseconds; Calendar.MONTH counts from 0, so +1
                // gives the 1 to 12 month DateUtils takes. A poster saved yesterday at 21:00 is
                // below this value, so the request runs.
                long todayTime = DateUtils.getTimeMillis(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                        c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                long firstPoster = (long) AppPreferences.getInstance().getObjectWithContext(context,
                        "first_poster", 0L);
                if (firstPoster < todayTime) {
                    showPosterIfNeeded();
                }
                break;
            case 1:
                tabGroup.check(R.id.rb_ongoing);
                break;
            case 2:
                tabGroup.check(R.id.rb_complete);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The special image and the all-specials text both open AllSpecialActivity.
        switch (v.getId()) {
            case R.id.iv_special:
            case R.id.tv_all_special:
                AllSpecialActivity.start(activity);
                break;
            default:
                break;
        }
    }
}
