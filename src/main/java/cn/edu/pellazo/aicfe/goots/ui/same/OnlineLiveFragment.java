/*
 * Hosts three course lists (not started, ongoing and complete) as pages of a ViewPager that is
 * kept in step with a RadioGroup of tabs, and adds a subject filter popup and a search bar used on
 * the first and last pages. Checking a tab moves the pager, and a swipe to another page checks the
 * matching tab, so either control drives the other. The chosen subject lives in screenFilter and
 * is pushed to all three lists. A keyword is kept per page in notStartKeyword or completeKeyword
 * and is sent only to that page's list. Searches open SearchActivity and return through
 * onActivityResult, which OnlineMainActivity forwards to this fragment.
 */
package cn.edu.pellazo.aicfe.goots.ui.same;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.OptionGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseNotStartActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.BaseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播课主Fragment
 * <p>
 * <p>直播课程分为 正在进行 未开始 已结束三种类型
 */
public class OnlineLiveFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener, View.OnClickListener, OptionGridAdapter.ScreenSubjectListener {


    private ViewPager viewPager;
    private RadioGroup tabGroup;

    /**
     * Label of the filter trigger; it shows either the generic screen string or the chosen subject
     * name.
     */
    private TextView screenText;
    /**
     * Built lazily by initScreenPopup on the first open and reused afterwards.
     */
    private PopupWindow screenPopup;

    /**
     * The order of insertion in initViews fixes the page indices: 0 is not started, 1 is ongoing
     * and 2 is complete. onPageSelected, onCheckedChanged, clearSearch and onActivityResult all
     * rely on this order.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();
    private CourseOnlineListFragment notStartFragment;
    private CourseOnlineListFragment ongoingFragment;
    private CourseOnlineListFragment completeFragment;

    private RelativeLayout searchLayout;
    private TextView searchEdit;
    private ImageView searchDelImage;
    /**
     * 筛选的学科
     */
    private String screenFilter = "全部";
    /**
     * Keywords are kept per page because the search bar is shared; switching tabs puts the stored
     * keyword back into the bar, and an empty string means no keyword.
     */
    private String notStartKeyword = "";
    private String completeKeyword = "";


    @Override
    public void initViews() {
        // The codes 205, 206 and 207 are passed on unchanged to each list's newInstance; the order
        // in which the lists are added to fragmentList sets each one's page position.
        notStartFragment = CourseOnlineListFragment.newInstance(205);
        fragmentList.add(notStartFragment);


        ongoingFragment = CourseOnlineListFragment.newInstance(206);
        fragmentList.add(ongoingFragment);

        completeFragment = CourseOnlineListFragment.newInstance(207);
        fragmentList.add(completeFragment);


        ViewUtils2.setupToolbar(getActivity(), rootView, R.id.toolbar);
        // The search bar is looked up first: checking a tab shows or hides it.
        screenText = rootView.findViewById(R.id.tv_screen);
        screenText.setOnClickListener(this);

        searchLayout = rootView.findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        searchEdit = rootView.findViewById(R.id.search_edit);
        searchDelImage = rootView.findViewById(R.id.search_del_img);
        searchDelImage.setOnClickListener(this);
        viewPager = rootView.findViewById(R.id.viewpager);
        tabGroup = rootView.findViewById(R.id.rg_tab);
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(R.id.rb_ongoing);
        viewPager.setAdapter(new BaseFragmentPagerAdapter<>(getChildFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(this);
        // Opens on page 1, the ongoing list, which matches the tab checked above.
        viewPager.setCurrentItem(1);
    }


    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListeners() {

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_online;
    }


    /**
     * 跳转到正在进行
     */
    public void selectOngoingTab() {
        // Guards against a call made before initViews has set tabGroup.
        if (tabGroup == null) {
            return;
        }
        // Switches only when another tab is checked; checking rb_ongoing moves the pager to page 1
        // through onCheckedChanged.
        if (tabGroup.getCheckedRadioButtonId() != R.id.rb_ongoing) {
            tabGroup.check(R.id.rb_ongoing);
        }
    }

    private void initScreenPopup() {
        // Built once, so the adapter is created and its listener is set only on the first call.
        if (screenPopup != null) {
            return;
        }
        screenPopup = new PopupWindow(getActivity());
        View contentView = View.inflate(getActivity(), R.layout.pop_layout_screen_live, null);
        screenPopup.setContentView(contentView);
        contentView.findViewById(R.id.tv_title).setOnClickListener(this);
        contentView.setOnClickListener(this);

        GridView gridview = contentView.findViewById(R.id.gridview);
        String[] subjects = CodeListUtils.getTypeNamesWithAll(context, CodeListUtils.courseHssType, R.array.screen_subject);
        OptionGridAdapter adapter = new OptionGridAdapter(getActivity(), subjects);
        adapter.setScreenSubjectListener(this);
        // Position 0 is preselected; onScreenSelected shows the generic screen label for that
        // position.
        adapter.setSelectedPosition(0);
        gridview.setAdapter(adapter);
        /* 设置背景不同色,占屏幕的透明度 ，产生阴影效果 */
        screenPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        // Together with the background set above, these settings let a tap outside or the back key
        // close the popup, and the MATCH_PARENT size spreads the translucent shade over the area.
        screenPopup.setOutsideTouchable(true);
        screenPopup.setFocusable(true);
        screenPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        screenPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 按学科筛选所有列表
     */
    private void updateSubjectFilter(String subject) {
        // Every list gets the subject, not only the visible page, so switching tabs shows data
        // that is already filtered.
        notStartFragment.search(subject);
        ongoingFragment.search(subject);
        completeFragment.search(subject);
    }


    private void showScreenPopup(View view) {
        initScreenPopup();
        if (screenPopup.isShowing()) return;
        // Anchored under the tab row with no offset. The context is cast to Activity, so the
        // fragment must be attached to one, and the isShowing check above stops a second show
        // while the popup is open.
        PopupUtils.showAsDropDown((Activity) context, screenPopup, tabGroup, 0, 0);
    }

    @Override
    public void onScreenSelected(int page, String subject) {
        // Dismissed first, so even a repeated choice closes the popup.
        screenPopup.dismiss();
        // If the subject is the same as before, the label is not changed and no list is reloaded.
        if (TextUtils.equals(screenFilter, subject)) return;

        // For example, choosing the grid item at page 0 sets the label to the generic screen
        // string, while any other item shows its own subject name.
        screenText.setText(page == 0 ? getActivity().getResources().getString(R.string.screen) : subject);
        screenFilter = subject;
        updateSubjectFilter(subject);
    }

    /**
     * 搜索完成后，重新加载数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Code 2 is the request code onClick passes to SearchActivity.startForResult. Results
            // are applied only on the not-started or complete page, the only pages that show the
            // search bar.
            if (requestCode == 2 && (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 2)) {
                // A null data intent throws inside this block; the exception is only printed, and
                // the keyword and lists stay unchanged.
                try {
                    String keyWord = data.getStringExtra("search_key_word");
                    if (!TextUtils.isEmpty(keyWord)) {
                        GootsLog.logErrorMessage("LiveFragment keyword:" + keyWord);
                        searchDelImage.setVisibility(View.VISIBLE);
                    } else {
                        searchDelImage.setVisibility(View.GONE);
                    }
                    searchEdit.setText(keyWord);
                    // Stores the keyword for the current page so onCheckedChanged can restore it
                    // later. For example, a search on page 2 sets completeKeyword and reloads only
                    // completeFragment, using the current subject.
                    if (viewPager.getCurrentItem() == 0) {
                        notStartKeyword = keyWord;
                        notStartFragment.search(screenFilter, keyWord);
                    } else if (viewPager.getCurrentItem() == 2) {
                        completeKeyword = keyWord;
                        completeFragment.search(screenFilter, keyWord);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == CourseNotStartActivity.REQUEST_CODE) {
                // Returning from the not-started course screen reloads that list with the current
                // subject and whatever text is in the shared search bar.
                notStartFragment.search(screenFilter, searchEdit.getText().toString());
            }
        }
    }

    /**
     * TabList切换
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Also reached from onPageSelected when the user swipes, so the tab and the page stay in
        // step in both directions.
        switch (checkedId) {
            case R.id.rb_not_start:
                searchLayout.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                if (!TextUtils.isEmpty(notStartKeyword)) {
                    searchEdit.setText(notStartKeyword);
                    searchDelImage.setVisibility(View.VISIBLE);
                } else {
                    searchEdit.setHint(R.string.search_hint_course_2);
                    // Runs after setCurrentItem, so clearSearch reads the new page index and
                    // reloads that page's list with an empty keyword.
                    clearSearch();
                }
                break;
            case R.id.rb_ongoing:
                // The ongoing page has no search, so the bar is hidden and no keyword is applied.
                searchLayout.setVisibility(View.GONE);
                viewPager.setCurrentItem(1);
                break;
            case R.id.rb_complete:
                searchLayout.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(2);

                if (!TextUtils.isEmpty(completeKeyword)) {
                    searchEdit.setText(completeKeyword);
                    searchDelImage.setVisibility(View.VISIBLE);
                } else {
                    searchEdit.setHint(R.string.search_hint_course);
                    clearSearch();
                }
                break;
        }
    }

    public void clearSearch() {
        // Does nothing on the ongoing page. Otherwise it empties the bar, hides the delete icon
        // and reloads only the current page's list, keeping the subject filter.
        if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 2) {
            searchEdit.setText("");
            searchDelImage.setVisibility(View.GONE);
            if (viewPager.getCurrentItem() == 0) {
                notStartKeyword = "";
                notStartFragment.search(screenFilter, "");
            } else if (viewPager.getCurrentItem() == 2) {
                completeKeyword = "";
                completeFragment.search(screenFilter, "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_screen:
                showScreenPopup(v);
                break;
            case R.id.rl_search:
                // Started from the host activity, so the result returns to OnlineMainActivity,
                // which forwards it to this fragment's onActivityResult.
                SearchActivity.startForResult(getActivity(), 2);
                break;
            case R.id.search_del_img:
                clearSearch();
                break;
            // Clicks on the view with id pop_root close the filter popup; title clicks inside the
            // popup also reach this method but match no case.
            case R.id.pop_root:
                screenPopup.dismiss();
                break;
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Copies a swipe onto the tab group; checking the tab re-enters onCheckedChanged, which
        // sets the same page again.
        switch (position) {
            case 0:
                tabGroup.check(R.id.rb_not_start);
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before initViews has assigned viewPager;
        // any failure while removing the listener is ignored.
        if (viewPager != null) {
            try {
                viewPager.removeOnPageChangeListener(this);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the ongoing list is told about permission results; the other two lists are not.
        ongoingFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
