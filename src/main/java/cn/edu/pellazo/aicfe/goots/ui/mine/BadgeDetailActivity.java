/*
 * Shows every level of one badge type for one semester as a horizontally paged list, with a row of
 * position indicators and a button whose action depends on whether the user holds the level on
 * screen. Year code, semester and type come from the launching intent. The levels are fetched
 * first, then the user's obtained records, which are attached to the level beans with the same
 * type and level. Both adapters share the badges list, and a page-snap listener keeps the
 * indicator selection and the button in step with the visible page.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.base.ActivityLauncher;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeUserBean;
import cn.edu.pellazo.aicfe.goots.listener.SnapPageScrollListener;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BadgeDetailActivity extends BaseActivity {

    private static final String EXTRA_YEAR_CODE = "year_code";

    private static final String EXTRA_SEMESTER = "semester";

    /**
     * Also the result extra key that BadgeActivity reads in its onActivityResult.
     */
    private static final String EXTRA_TYPE = "type";

    private RecyclerView rvBadge;

    private RecyclerView rvLocation;

    private BadgeAdapter badgeAdapter;

    private LocationOvalAdapter locationAdapter;

    private TextView tvShare;

    private String yearCode;

    private int semester;

    private String type;

    /**
     * The level on the current page, set by updateShareButton and read by onShareClicked.
     */
    private BadgeBean currentBadge;

    /**
     * One bean per level, shared by badgeAdapter and locationAdapter, so both are notified after
     * it changes.
     */
    private List<BadgeBean> badges = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_detail);
        if (getIntent() != null) {
            yearCode = getIntent().getStringExtra(EXTRA_YEAR_CODE);
            // Defaults to -1 when absent, so both loads stop at their semester check.
            semester = getIntent().getIntExtra(EXTRA_SEMESTER, -1);
            type = getIntent().getStringExtra(EXTRA_TYPE);
        }
        initViews();
        loadBadges();
    }

    /**
     * Returns without any request when an extra is missing, leaving both lists empty. Whether the
     * level request succeeds or fails, it moves on to loadUserObtained, which performs the final
     * redraw and button update.
     */
    private void loadBadges() {
        if (TextUtils.isEmpty(yearCode) || TextUtils.isEmpty(type) || semester < 1) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("year_code", yearCode);
        params.put("semester", String.valueOf(semester));
        params.put("type", type);
        ApiClient.create(MasterApi.class)
                .getBadgeLevels(params)
                        .enqueue(new Callback<List<BadgeBean>>() {
                            @Override
                            public void onFailure(Call<List<BadgeBean>> call, Throwable t) {
                                loadUserObtained();
                            }

                            @Override
                            public void onResponse(Call<List<BadgeBean>> call, Response<List<BadgeBean>> response) {
                                if (response.body() != null) {
                                    badges.clear();
                                    badges.addAll(response.body());
                                    badgeAdapter.notifyDataSetChanged();
                                }
                                loadUserObtained();
                            }
                        });
    }

    private void loadUserObtained() {
        if (TextUtils.isEmpty(yearCode) || TextUtils.isEmpty(type) || semester < 1) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("year_code", yearCode);
        params.put("semester", String.valueOf(semester));
        params.put("type", type);
        ApiClient.create(MasterApi.class)
                .getUserBadgeDetail(params)
                        .enqueue(new Callback<List<BadgeUserBean>>() {
                            @Override
                            public void onFailure(Call<List<BadgeUserBean>> call, Throwable t) {
                                updateShareButton(0);
                                locationAdapter.notifyDataSetChanged();
                                badgeAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onResponse(Call<List<BadgeUserBean>> call, Response<List<BadgeUserBean>> response) {
                                // Each obtained record marks the first level bean with the same
                                // type and level; records with no match are ignored. Example:
                                // records for levels 1 and 3 mark those two pages and leave level
                                // 2 unobtained.
                                if (response.body() != null && response.body().size() > 0) {
                                    List<BadgeUserBean> users = response.body();
                                    if (badges.size() > 0) {
                                        for (BadgeUserBean userBadge : users) {
                                            for (BadgeBean badge : badges) {
                                                if (TextUtils.equals(badge.getType(), userBadge.getBadgeType())) {
                                                    if (badge.getLevel() == userBadge.getLevel()) {
                                                        badge.setUserObtainBadge(userBadge);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Resets the button to the first page, matching the list's initial
                                // scroll position.
                                updateShareButton(0);
                                locationAdapter.notifyDataSetChanged();
                                badgeAdapter.notifyDataSetChanged();
                                // A single level needs no page indicator, so the row is hidden.
                                if (badges.size() == 1) {
                                    rvLocation.setVisibility(View.GONE);
                                }
                            }
                        });
    }

    private void initViews() {
        ActivityHelper.configure(this);
        rvBadge = findViewById(R.id.rv_badge);
        rvLocation = findViewById(R.id.rv_location);
        tvShare = findViewById(R.id.tv_badge_share);

        badgeAdapter = new BadgeAdapter(context2, badges);
        rvBadge.setAdapter(badgeAdapter);
        rvBadge.setLayoutManager(new LinearLayoutManager(context2, LinearLayoutManager.HORIZONTAL, false));

        // PagerSnapHelper stops scrolling on whole pages, and the listener reports the index of
        // the page it snapped to.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvBadge);
        SnapPageScrollListener listener =
                new SnapPageScrollListener(snapHelper, new SnapPageScrollListener.PageChangeListener() {
                    @Override
                    public void onPageSelected(int pageIndex) {
                        // The indicator's selected position is what onShareClicked uses to pick
                        // the badge to share.
                        locationAdapter.setSelectedPosition(pageIndex);
                        updateShareButton(pageIndex);
                    }

                    @Override
                    public void onScrollStateChange(RecyclerView recyclerView, int newState) {
                    }

                    @Override
                    public void onScrolling(RecyclerView recyclerView, int dx, int dy) {
                    }
                });
        rvBadge.addOnScrollListener(listener);

        rvLocation.setLayoutManager(new LinearLayoutManager(context2, LinearLayoutManager.HORIZONTAL, false));
        locationAdapter = new LocationOvalAdapter(context2, badges);
        rvLocation.setAdapter(locationAdapter);

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        tvShare.setOnClickListener(this::onShareClicked);
    }

    /**
     * Three badge types have no study action, so their button is hidden while unobtained. The
     * switch needs a non-null type; it is reached only through updateShareButton with a non-empty
     * list, and only loadBadges fills that list, after checking that type is not empty.
     */
    private boolean canStudy() {
        switch (type) {
            case "learning_star":
            case "share":
            case "daydayup":
                return false;
        }
        return true;
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onShareClicked(View view) {
        // Not obtained: the launching intent is returned with the type extra, which makes
        // BadgeActivity finish as well. Obtained: the share screen opens for the level selected in
        // the indicator.
        if (currentBadge.getUserObtainBadge() == null) {
            Intent data = getIntent();
            data.putExtra(EXTRA_TYPE, type);
            setResult(RESULT_OK, data);
            finish();
        } else {
            ActivityLauncher.openBadgeShare(activity2, badges.get(locationAdapter.getSelectedPosition()), yearCode, semester);
        }
    }

    /**
     * The position must be a valid index into badges; with no levels the button is hidden. An
     * unobtained level shows the study label, visible only when canStudy allows it, and an
     * obtained level always shows the share label.
     */
    private void updateShareButton(int position) {
        if (badges.size() > 0) {
            currentBadge = badges.get(position);
            if (currentBadge.getUserObtainBadge() == null) {
                tvShare.setText("去学习");
                tvShare.setVisibility(canStudy() ? View.VISIBLE : View.GONE);
            } else {
                tvShare.setText("分享徽章");
                tvShare.setVisibility(View.VISIBLE);
            }
        } else {
            tvShare.setVisibility(View.GONE);
        }
    }
}
