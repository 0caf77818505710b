/*
 * Shows the user's badges grouped by category for one chosen semester. On creation it fetches the
 * badge catalogue once and indexes it into three maps: category names, category to badge types,
 * and type to bean. It then fetches which badges the user obtained in the selected semester, marks
 * those beans and rebuilds the grouped list that the adapter displays. A semester popup, built
 * from the entry year up to now, switches the semester; this clears the marks and repeats only the
 * user-badge step. Tapping a badge opens its detail for the checked semester, and a study result
 * returned from there is passed back to this screen's caller.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.base.ActivityLauncher;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeParentBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeUserBean;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.SchoolYearUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BadgeActivity extends BaseActivity {

    private ImageView ivBack;

    private TextView tvTitle;

    private TextView tvSemester;

    private RecyclerView rvBadge;

    private PopupWindow semesterPopup;

    private View viewLine;

    /**
     * Renders badgeGroup and holds that same list instance, so rebuildGroups refills the list in
     * place instead of replacing it.
     */
    private BadgeGroupAdapter adapter;

    private List<BadgeBean> badges = new ArrayList<>();

    /**
     * Category key to display name, in the order categories first appear in the catalogue
     * response; only the first name seen for a key is kept.
     */
    private LinkedHashMap<String, String> categories = new LinkedHashMap<>();

    /**
     * Category key to the badge types in that category, in catalogue order; rebuildGroups walks
     * this map to decide which groups exist and in what order.
     */
    private LinkedHashMap<String, List<String>> category_badges = new LinkedHashMap<>();

    /**
     * Badge type to catalogue bean; each bean's user-obtained record is reset and refilled for
     * every semester that is loaded.
     */
    private LinkedHashMap<String, BadgeBean> badgeMap = new LinkedHashMap<>();

    private List<BadgeParentBean> badgeGroup = new ArrayList<>();

    private List<SortEntity> semesters = new ArrayList<>();

    /**
     * Set only by a popup selection; while it is null, loadSelectedUserBadges falls back to
     * SchoolYearUtil's current school year and semester.
     */
    private String selectedYearCode;

    private int selectedSemester;

    /**
     * Latest user-badge request; callbacks whose call is not this one return early, so when the
     * semester changes quickly only the last request redraws the list.
     */
    private Call<List<BadgeUserBean>> userBadgeCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge);
        // Views and the semester list must exist before loadBadges, because its callbacks rebuild
        // the groups through the adapter.
        initViews();
        loadBadges();
    }

    /**
     * Opens the detail screen for the first semester entry marked checked; buildSemesters checks
     * the last (latest) entry, and if no entry is checked nothing opens.
     */
    private void onBadgeClicked(int pos, BadgeBean badge) {
        for (SortEntity txt : semesters) {
            if (txt.isChecked()) {
                ActivityLauncher.openBadgeDetail(activity2, txt.getSemesterYearCode(), txt.getSemester(), badge.getType());
                break;
            }
        }
    }

    private void showSemesterPopup() {
        // The popup is created once around the semesters list and reused on later clicks.
        if (semesterPopup == null) {
            semesterPopup = PopupUtils.createSemesterPopup(activity2, semesters, new PopupUtils.SemesterSelectListener() {
                @Override
                public void onSemesterSelected(int pos, SortEntity txt) {
                    tvSemester.setText(txt.getName());
                    // Stored so that a later loadSelectedUserBadges reuses this choice rather than
                    // the current semester.
                    selectedYearCode = txt.getSemesterYearCode();
                    selectedSemester = txt.getSemester();
                    loadUserBadges(txt.getSemesterYearCode(), txt.getSemester());
                }

                @Override
                public void onDismiss() {
                    tvSemester.setSelected(false);
                }
            });
        }
        // A click while the popup is already open does nothing, so it is not shown twice.
        if (semesterPopup.isShowing()) {
            return;
        }
        PopupUtils.showAsDropDown(activity2, semesterPopup, viewLine, 0, 0);
        // The selected state marks the semester label while the popup is open; onDismiss clears
        // it.
        tvSemester.setSelected(true);
    }

    /**
     * Builds one group per key of category_badges in insertion order, keeping catalogue order
     * within the obtained half and within the unobtained half. Types with no bean in badgeMap are
     * dropped. Example: types a, b, c where only c is obtained come out as c, a, b.
     */
    private void rebuildGroups() {
        badgeGroup.clear();
        adapter.notifyDataSetChanged();
        for (String category : category_badges.keySet()) {
            BadgeParentBean parent = new BadgeParentBean();
            parent.setCategory(category);
            parent.setCategory_name(categories.get(category));
            parent.setBadgeList(new ArrayList<>());
            // Obtained badges are listed before the ones not obtained yet
            List<BadgeBean> obtained = new ArrayList<>();
            List<BadgeBean> unobtained = new ArrayList<>();
            if (category_badges.get(category) != null) {
                for (String badge_type : category_badges.get(category)) {
                    if (badgeMap.get(badge_type) != null) {
                        if (badgeMap.get(badge_type).getUserObtainBadge() != null) {
                            obtained.add(badgeMap.get(badge_type));
                        } else {
                            unobtained.add(badgeMap.get(badge_type));
                        }
                    }
                }
            }
            if (obtained.size() > 0) {
                parent.getBadgeList().addAll(obtained);
            }
            if (unobtained.size() > 0) {
                parent.getBadgeList().addAll(unobtained);
            }
            // A category is added even when none of its types resolve, leaving it with an empty
            // badge list.
            badgeGroup.add(parent);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs before each user-badge request so a badge marked for the previous semester does not
     * stay marked when the new response omits it or the request fails.
     */
    private void clearUserObtained() {
        for (String type : badgeMap.keySet()) {
            if (badgeMap.get(type) != null) {
                badgeMap.get(type).setUserObtainBadge(null);
            }
        }
    }

    /**
     * Fetches the full catalogue with no parameters and indexes it into categories,
     * category_badges and badgeMap. Whether this succeeds or not, it continues to the user-badge
     * load, which is the step that builds the groups; after a failure the maps stay empty and the
     * list shows nothing.
     */
    private void loadBadges() {
        Map<String, String> params = new HashMap<>();
        ApiClient.create(MasterApi.class)
                .getBadges(params)
                        .enqueue(new Callback<List<BadgeBean>>() {
                            @Override
                            public void onFailure(Call<List<BadgeBean>> call, Throwable t) {
                                loadSelectedUserBadges();
                            }

                            @Override
                            public void onResponse(Call<List<BadgeBean>> call, Response<List<BadgeBean>> response) {
                                if (response.isSuccessful() && response.body() != null) {
                                    if (badges == null) {
                                        badges = new ArrayList<>();
                                    }
                                    if (badgeGroup == null) {
                                        badgeGroup = new ArrayList<>();
                                    }
                                    badges.clear();
                                    badges.addAll(response.body());
                                    // Each badge is appended to its category's type list and keyed
                                    // by type in badgeMap; a type seen twice replaces the earlier
                                    // bean in badgeMap.
                                    for (BadgeBean badge : badges) {
                                        if (!categories.containsKey(badge.getCategory())) {
                                            categories.put(badge.getCategory(), badge.getCategory_name());
                                        }
                                        // Creates the category's type list on first sight or when
                                        // the stored value is null; otherwise the type is
                                        // appended.
                                        if (category_badges.containsKey(badge.getCategory())) {
                                            if (category_badges.get(badge.getCategory()) != null) {
                                                category_badges.get(badge.getCategory()).add(badge.getType());
                                            } else {
                                                List<String> list = new ArrayList<>();
                                                list.add(badge.getType());
                                                category_badges.put(badge.getCategory(), list);
                                            }
                                        } else {
                                            List<String> list = new ArrayList<>();
                                            list.add(badge.getType());
                                            category_badges.put(badge.getCategory(), list);
                                        }
                                        badgeMap.put(badge.getType(), badge);
                                    }
                                }
                                loadSelectedUserBadges();
                            }
                        });
    }

    /**
     * Lists the selectable semesters from the stored entry year, raised to a fixed minimum,
     * through the current year; code 1 is labelled autumn and code 2 spring. The entry year yields
     * only its autumn, earlier full years yield spring then autumn, and the current year yields
     * spring from February and autumn from September. Example: entry year E, current year E+2, in
     * March gives E autumn, E+1 spring, E+1 autumn, E+2 spring, with the last one checked. A later
     * entry year gives an empty list.
     */
    private List<SortEntity> buildSemesters() {
        List<SortEntity> txts = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.YEAR);
        int entry = AppPreferences.getInstance().getEntryYear();
        if (entry < 2024) {
            entry = 2024;
        }
        for (int year = entry; year <= now; year++) {
            // Tested first, so when the entry year equals the current year that year gets only its
            // autumn entry, whatever the month.
            if (year == entry) {
                SortEntity txt = new SortEntity();
                txt.setName(new StringBuilder().append(year).append("年").append("秋季").toString());
                txt.setSemesterYearCode(SchoolYearUtil.schoolYearOf(year, 1));
                txt.setSemester(1);
                txts.add(txt);
            } else if (year >= now) {
                // The current year only lists the semesters that have started by this month
                if (calendar.get(Calendar.MONTH) + 1 >= 2) {
                    SortEntity txt = new SortEntity();
                    txt.setName(new StringBuilder().append(year).append("年").append("春季").toString());
                    txt.setSemesterYearCode(SchoolYearUtil.schoolYearOf(year, 2));
                    txt.setSemester(2);
                    txts.add(txt);
                }
                if (calendar.get(Calendar.MONTH) + 1 >= 9) {
                    SortEntity txt = new SortEntity();
                    txt.setName(new StringBuilder().append(year).append("年").append("秋季").toString());
                    txt.setSemesterYearCode(SchoolYearUtil.schoolYearOf(year, 1));
                    txt.setSemester(1);
                    txts.add(txt);
                }
            } else {
                SortEntity spring = new SortEntity();
                spring.setName(new StringBuilder().append(year).append("年").append("春季").toString());
                spring.setSemesterYearCode(SchoolYearUtil.schoolYearOf(year, 2));
                spring.setSemester(2);
                txts.add(spring);

                SortEntity autumn = new SortEntity();
                autumn.setName(new StringBuilder().append(year).append("年").append("秋季").toString());
                autumn.setSemesterYearCode(SchoolYearUtil.schoolYearOf(year, 1));
                autumn.setSemester(1);
                txts.add(autumn);
            }
        }
        // The latest semester is checked by default.
        if (txts.size() > 0) {
            txts.get(txts.size() - 1).setChecked(true);
        }
        return txts;
    }

    /**
     * Reloads the user badges for the popup choice, or for the current school semester before any
     * choice has been made.
     */
    private void loadSelectedUserBadges() {
        if (selectedYearCode != null) {
            loadUserBadges(selectedYearCode, selectedSemester);
        } else {
            loadUserBadges(SchoolYearUtil.currentSchoolYear(), SchoolYearUtil.currentSemester());
        }
    }

    /**
     * Does nothing, not even clearing marks, when the year code is empty or the semester is below
     * 1. Otherwise it clears the marks, requests the user's badges for that semester and sets each
     * returned record on the catalogue bean of the same type; records whose type is not in the
     * catalogue are skipped.
     */
    private void loadUserBadges(String year_code, int semester) {
        if (TextUtils.isEmpty(year_code) || semester < 1) {
            return;
        }
        clearUserObtained();
        Map<String, String> params = new HashMap<>();
        params.put("year_code", year_code);
        params.put("semester", String.valueOf(semester));
        userBadgeCall = ApiClient.create(MasterApi.class)
                .getUserBadgeList(params);
        userBadgeCall.enqueue(new Callback<List<BadgeUserBean>>() {
                            @Override
                            public void onFailure(Call<List<BadgeUserBean>> call, Throwable t) {
                                if (call != userBadgeCall) {
                                    return;
                                }
                                // A failure still rebuilds the list, showing every badge as not
                                // obtained because the marks were already cleared.
                                rebuildGroups();
                            }

                            @Override
                            public void onResponse(Call<List<BadgeUserBean>> call, Response<List<BadgeUserBean>> response) {
                                if (call != userBadgeCall) {
                                    return;
                                }
                                if (response.isSuccessful() && response.body() != null) {
                                    for (BadgeUserBean user : response.body()) {
                                        if (badgeMap.containsKey(user.getBadgeType())) {
                                            if (badgeMap.get(user.getBadgeType()) != null) {
                                                badgeMap.get(user.getBadgeType()).setUserObtainBadge(user);
                                            }
                                        }
                                    }
                                }
                                rebuildGroups();
                            }
                        });
    }

    /**
     * Wires the views and the adapter, then fills the semester list and shows the latest
     * semester's name on the label.
     */
    private void initViews() {
        setTitleText("我的徽章");
        ActivityHelper.configure(this);
        RelativeLayout rlTitle = findViewById(R.id.rl_title);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvSemester = findViewById(R.id.tv_semester);
        rvBadge = findViewById(R.id.rv_badge);
        viewLine = findViewById(R.id.view_line);

        ivBack.setOnClickListener(this::onBackClicked);
        tvSemester.setOnClickListener(this::onSemesterClicked);

        adapter = new BadgeGroupAdapter(context2, badgeGroup);
        adapter.setOnBadgeClickListener(this::onBadgeClicked);
        rvBadge.setLayoutManager(new LinearLayoutManager(context2, LinearLayoutManager.VERTICAL, false));
        rvBadge.setAdapter(adapter);

        semesters = buildSemesters();
        if (semesters.size() > 0) {
            semesters.get(semesters.size() - 1).setChecked(true);
            tvSemester.setText(semesters.get(semesters.size() - 1).getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns OK with a non-empty type extra when the user chooses to study
        // an unobtained badge; this screen forwards that same intent to its own caller and closes.
        if (resultCode == RESULT_OK && requestCode == ActivityLauncher.REQUEST_BADGE_DETAIL) {
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("type"))) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSemesterClicked(View view) {
        showSemesterPopup();
    }

}
