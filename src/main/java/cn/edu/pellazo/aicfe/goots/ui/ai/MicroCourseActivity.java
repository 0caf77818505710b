/*
 * Shows three micro-course pages in a ViewPager kept in step with a CommonTabLayout, one
 * MicroCourseFragment per tab. The activity holds the subject, resource-type and education-period
 * filters, the search keyword and an "excellent" toggle, and pushes them to whichever fragment is
 * current. Filters are picked in a popup that is built once and then reused. The keyword comes
 * back from SearchActivity as a result under request code 7. Swiping or tapping a tab both end in
 * onPageSelected, which updates currentFragment and reapplies every filter.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.OptionGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.TabEntity;
import cn.edu.pellazo.aicfe.goots.net.LogReporter;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;

import com.flyco.tablayout.CommonTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MicroCourseActivity extends BaseActivity implements  ViewPager.OnPageChangeListener, View.OnClickListener {
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * One fragment per tab title, so list index, tab index and pager position all line up.
     */
    private List<MicroCourseFragment> fragments;
    private FragmentListAdapter pagerAdapter;
    private RelativeLayout searchLayout;
    private TextView searchEdit;
    private ImageView searchDelImg;

    private TextView excellentText;
    /**
     * The number of titles fixes how many fragments and pages exist, and each title's length sets
     * its tab indicator width.
     */
    private String[] tabTitles = new String[] {"最新", "最热", "评分最高"};
    private ArrayList<com.flyco.tablayout.listener.CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Receives every filter and search call; set to the first fragment in initViews and replaced
     * on each page change.
     */
    private MicroCourseFragment currentFragment;
    /**
     * The filters start at "全部" (all), matching position 0 that each grid adapter preselects in
     * showScreenPopup.
     */
    private String subjectFilter = "全部";
    private String resourceTypeFilter = "全部";
    private String eduPeriodFilter = "全部";

    private PopupWindow screenPopup;
    /**
     * Builds the popup only on the first call and returns early afterwards, so grid selections
     * survive between openings; showing it is left to showFilterPopup.
     */
    private void showScreenPopup() {
        if (screenPopup != null) return;

        screenPopup = new PopupWindow(this);
        final View inner = View.inflate(this, R.layout.pop_layout_screen_live, null);
        screenPopup.setContentView(inner);

        // 点击根布局时弹窗消失，点击标题不做处理
        inner.findViewById(R.id.tv_title).setOnClickListener(this);
        // onClick dismisses only for R.id.pop_root, so the dismiss-on-root behaviour depends on
        // the layout root carrying that id.
        inner.setOnClickListener(this);

        // 学科
        GridView gridView = inner.findViewById(R.id.gridview);

        // Options are matched against subjectFilter by display string, not by position.
        String[] types = CodeListUtils.getTypeNamesWithAll(this, CodeListUtils.courseHssType, R.array.screen_subject);
        OptionGridAdapter adapter = new OptionGridAdapter(this, types);
        adapter.setScreenSubjectListener(new OptionGridAdapter.ScreenSubjectListener() {
            @Override
            public void onScreenSelected(int pos, String s) {
                // Dismissing before the equality check means picking the active option still
                // closes the popup but skips the reload and the log report.
                screenPopup.dismiss();

                if (TextUtils.equals(subjectFilter, s)) {
                    return;
                }
                subjectFilter = s;
                // Any exception from the fragment or the reporter is caught and ignored;
                // subjectFilter has already changed by then.
                try {
                    currentFragment.applyFilters(subjectFilter,resourceTypeFilter,eduPeriodFilter, searchEdit.getText().toString(), excellentText.isSelected());
                    LogReporter.reportSearch(searchEdit.getText().toString(), subjectFilter);
                } catch (Exception ex) {
                }
            }
        });
        // Highlights the first entry to match the initial "全部" filter value.
        adapter.setSelectedPosition(0);
        gridView.setAdapter(adapter);

        // 资源类型
        inner.findViewById(R.id.tv_resource_type).setVisibility(View.VISIBLE);
        GridView resourceTypeGrid = inner.findViewById(R.id.gv_resource_type);
        resourceTypeGrid.setVisibility(View.VISIBLE);
        // The first entry equals the initial resourceTypeFilter, so the grid's preselected item
        // agrees with the stored filter.
        String[] resType = {"全部", "学科资源", "学生加油站", "中考专题", "高考专题", "其他专题", "高频知识点", "体质健康资源", "心理健康资源"};
        OptionGridAdapter resourceTypeAdapter = new OptionGridAdapter(this, resType);
        resourceTypeAdapter.setScreenSubjectListener(new OptionGridAdapter.ScreenSubjectListener() {
            @Override
            public void onScreenSelected(int pos, String s) {
                screenPopup.dismiss();
                if (TextUtils.equals(resourceTypeFilter, s)) {
                    return;
                }
                resourceTypeFilter = s;
                try {
                    currentFragment.applyFilters(subjectFilter,resourceTypeFilter,eduPeriodFilter, searchEdit.getText().toString(), excellentText.isSelected());
                    // Logs the keyword with the subject filter, not the resource type just chosen.
                    LogReporter.reportSearch(searchEdit.getText().toString(), subjectFilter);
                } catch (Exception ex) {
                }
            }
        });
        resourceTypeAdapter.setSelectedPosition(0);
        resourceTypeGrid.setAdapter(resourceTypeAdapter);

        // 教育学段
        inner.findViewById(R.id.tv_edu_period).setVisibility(View.VISIBLE);
        GridView eduPeriodGrid = inner.findViewById(R.id.gv_edu_period);
        eduPeriodGrid.setVisibility(View.VISIBLE);
        // Picking "初中" when eduPeriodFilter is "全部" stores the new value and reloads; picking it
        // again only closes the popup.
        String[] edus = {"全部", "初中", "高中"};
        OptionGridAdapter eduPeriodAdapter = new OptionGridAdapter(this, edus);
        eduPeriodAdapter.setScreenSubjectListener(new OptionGridAdapter.ScreenSubjectListener() {
            @Override
            public void onScreenSelected(int pos, String s) {
                screenPopup.dismiss();
                if (TextUtils.equals(eduPeriodFilter, s)) {
                    return;
                }
                eduPeriodFilter = s;
                try {
                    currentFragment.applyFilters(subjectFilter,resourceTypeFilter,eduPeriodFilter, searchEdit.getText().toString(), excellentText.isSelected());
                    LogReporter.reportSearch(searchEdit.getText().toString(), subjectFilter);
                } catch (Exception ex) {
                }
            }
        });
        eduPeriodAdapter.setSelectedPosition(0);
        eduPeriodGrid.setAdapter(eduPeriodAdapter);

        // ARGB colour with alpha 0x40 over black, giving a dim translucent backdrop.
        screenPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));  // 背景阴影
        screenPopup.setOutsideTouchable(true);  // 点击其他区域消失
        screenPopup.setFocusable(true);  // 获取焦点
        // Filling the screen lets the translucent root catch taps outside the grids.
        screenPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        screenPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initViews() {
        hideTitleRight();
        setTitleText(R.string.micro_course_title);
        showFilter();
        setFilterClickListener(this);

        tabLayout = findViewById(R.id.ctl);

        searchLayout = findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        searchEdit = findViewById(R.id.search_edit);

        excellentText = findViewById(R.id.tv_excellent);
        searchDelImg = findViewById(R.id.search_del_img);
        searchDelImg.setOnClickListener(this);

        viewPager = findViewById(R.id.viewpager);

        for (String title : tabTitles) {
            tabEntities.add(new TabEntity(title));
        }
        tabLayout.setTabData(tabEntities);
        // Width is the title's character count times the tab text size, converted by px2dp; for
        // "最新" with a 42 px text size that is 84 px before conversion.
        tabLayout.setIndicatorWidth(DensityUtils.px2dp(tabTitles[tabLayout.getCurrentTab()].length() * tabLayout.getTextsize ()));

        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            // Looks for a fragment restored after recreation under the tag FragmentPagerAdapter
            // gives position i; without reuse the list would hold new instances while the pager
            // shows the restored ones, and filter calls would reach fragments that are not on
            // screen.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            // Positions 0 to 2 are passed to newInstance as 1 to 3.
            fragments.add(restored instanceof MicroCourseFragment ? (MicroCourseFragment) restored : MicroCourseFragment.newInstance(i + 1));
        }

        if (fragments.size() > 0) {
            currentFragment = fragments.get(0);
        }

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // A tab tap moves the pager through switchTab; the pager then fires onPageSelected, which
        // switches again and reapplies filters.
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int pos) {
                switchTab(pos);
            }

            @Override
            public void onTabReselect(int pos) {
            }
        });


        excellentText.setOnClickListener(this);
    }

    /**
     * pos must lie within 0 to tabTitles.length - 1, since it indexes both fragments and
     * tabTitles.
     */
    private void switchTab(int pos) {
        viewPager.setCurrentItem(pos);
        currentFragment = fragments.get(pos);
        tabLayout.setIndicatorWidth(DensityUtils.px2dp(tabTitles[pos].length() * tabLayout.getTextsize ()));
    }

    /**
     * The popup is anchored below titleBar, not below the anchor view passed in.
     */
    private void showFilterPopup(View anchor) {
        showScreenPopup();
        // Prevents a second show while the popup is already open.
        if (screenPopup.isShowing()) {
            return;
        }

        PopupUtils.showAsDropDown(this, screenPopup, titleBar, 0, 0);
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, MicroCourseActivity.class);
        context.startActivity(intent);
    }

    /**
     * onCreate acts on the extra only when it equals "to_search".
     */
    public static void startWithPage(Context context, String toNextPage) {
        Intent intent = new Intent(context, MicroCourseActivity.class);
        intent.putExtra("to_next_page", toNextPage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_course);
        initViews();

        if (getIntent() != null) {
            String toNextPage = getIntent().getStringExtra("to_next_page");
            // Opens search straight away; the chosen keyword returns through onActivityResult
            // under request code 7.
            if (!TextUtils.isEmpty(toNextPage) && TextUtils.equals(toNextPage, "to_search")) {
                SearchActivity.startForResult(this, 7);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the keyword and filters as they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 7: {
                try {
                    // If data is null this throws, and the catch below prints the trace and leaves
                    // the view unchanged.
                    String searchKey = data.getStringExtra("search_key_word");
                    if (!TextUtils.isEmpty(searchKey)) {
                        searchDelImg.setVisibility(View.VISIBLE);
                    } else {
                        searchDelImg.setVisibility(View.GONE);
                    }

                    searchEdit.setText(searchKey);
                    // applySearch receives the subject, keyword and excellent flag, but not the
                    // resource-type or period filters.
                    currentFragment.applySearch(subjectFilter, searchEdit.getText().toString(), excellentText.isSelected());
                    LogReporter.reportSearch(searchKey, subjectFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_filter: {
                showFilterPopup(v);
                break;
            }
            case R.id.pop_root: {
                screenPopup.dismiss();
                break;
            }
            case R.id.rl_search: {
                SearchActivity.startForResult(this, 7);
                break;
            }

            case R.id.tv_excellent: {
                // Selected state is the toggle; the colour mirrors it, then the current page is
                // reloaded with the new flag.
                excellentText.setSelected(!excellentText.isSelected());
                excellentText.setTextColor(excellentText.isSelected() ? getResources().getColor(R.color.base_color) : getResources().getColor(R.color.color_cc));
                currentFragment.applySearch(subjectFilter, searchEdit.getText().toString(), excellentText.isSelected());
                break;
            }
            case R.id.search_del_img: {
                clearSearch();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (viewPager != null) {
            try {
                // Detaches this activity from the pager so no page callbacks arrive during
                // teardown.
                viewPager.removeOnPageChangeListener(this);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step when the page changes by swiping.
        tabLayout.setCurrentTab(position);
        switchTab(position);
        // Reapplies the current filters, keyword and excellent flag to the page being shown.
        // Filters may have changed while the page was off-screen.
        currentFragment.applyFilters(subjectFilter,resourceTypeFilter,eduPeriodFilter, searchEdit.getText().toString(), excellentText.isSelected());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Holds the caller's list as given. getCount returns its size and getItem returns the element
     * at that position, so the list must not change behind the pager.
     */
    public static class FragmentListAdapter<T extends Fragment> extends FragmentPagerAdapter {

        private List<T> fragments;

        public FragmentListAdapter(FragmentManager fm, List<T> list) {
            super(fm);
            this.fragments = list;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Empties the keyword, hides the delete icon and reloads the current page with an empty search
     * string.
     */
    public void clearSearch() {
        searchEdit.setText("");
        searchDelImg.setVisibility(View.GONE);
        currentFragment.applySearch(subjectFilter, searchEdit.getText().toString(), excellentText.isSelected());
    }

}
