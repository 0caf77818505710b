/*
 * Hosts a two-page booking screen: page 0 is a CourseListFragment and page 1 is a
 * SerialListFragment, both in a ViewPager that stays in step with a RadioGroup of tabs. The screen
 * button opens a full-screen filter popup for whichever page is showing. Each popup is built once,
 * on first use, and then reused. A choice in a popup is stored in one of four label fields, and
 * only a changed value is passed to the matching fragment. The activity also forwards successful
 * activity results to the fragments, and reloads the serial list when a SerialApplyRefreshEvent
 * arrives on EventBus.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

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
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.OptionGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.event.SerialApplyRefreshEvent;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseListFragment;
import cn.edu.pellazo.aicfe.goots.ui.serial.SerialListFragment;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.BaseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播课程预约
 */
public class CourseApply2Activity extends BaseSwipeBackActivity {

    /**
     * Order matters: index 0 must be the course list and index 1 the serial list, because
     * onTabChanged, onPageSelected and the screen button all map pages by these positions.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    private ImageView backButton;
    private RadioGroup tabGroup;
    private TextView screenButton;
    private ViewPager viewPager;

    private CourseListFragment courseFragment;
    private SerialListFragment serialFragment;

    private PopupWindow coursePopup;
    private PopupWindow serialPopup;

    /**
     * Last applied filter label for each list. The starting value "全部" matches grid entry 0, which
     * each popup preselects with setSelectedPosition(0). The selection handlers compare against
     * these fields so that picking the current value does not reload anything.
     */
    private String courseSubject = "全部";
    private String serialSubject = "全部";
    private String courseStatus = "全部";
    private String serialStatus = "全部";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_apply);
        ViewUtils2.setupStatusBar(this, R.id.toolbar);
        // Registration here is paired with the unregister in onDestroy, so onSerialRefreshEvent is
        // only delivered while the activity exists.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        tabGroup = findViewById(R.id.rg_tab);
        // This runs before the change listener is attached, so it does not trigger onTabChanged;
        // the pager already starts on page 0.
        tabGroup.check(R.id.rb_course);
        screenButton = findViewById(R.id.tv_screen);
        viewPager = findViewById(R.id.view_pager);
        courseFragment = CourseListFragment.newInstance(216);

        serialFragment = SerialListFragment.newInstance("serial_list_apply");
        fragments.add(courseFragment);
        fragments.add(serialFragment);

        viewPager.setAdapter(new BaseFragmentPagerAdapter<>(getSupportFragmentManager(), fragments));

        backButton.setOnClickListener(clickListener);
        screenButton.setOnClickListener(clickListener);
        // The tab listener and the page listener drive each other. The cycle ends because
        // RadioGroup.check ignores an id that is already checked, and setCurrentItem on the
        // current page selects nothing new.
        tabGroup.setOnCheckedChangeListener((group, checkId) -> onTabChanged(group, checkId));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabGroup.check(position == 0 ? R.id.rb_course : R.id.rb_micro_course   );
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * The backdrop, the title and the whole content view each dismiss the course popup, so a tap
     * anywhere except an option closes it.
     */
    private void onCoursePopRootClick(View view) {
        coursePopup.dismiss();
    }

    private void onCoursePopTitleClick(View view) {
        coursePopup.dismiss();
    }

    private void onCoursePopContainerClick(View view) {
        coursePopup.dismiss();
    }

    /**
     * The popup is dismissed before the equality check, so even re-picking the current subject
     * closes it. For example, choosing "全部" right after opening returns early and leaves
     * courseSubject and the fragment untouched.
     */
    private void onCourseSubjectSelected(int position, String value) {
        coursePopup.dismiss();
        if(TextUtils.equals(courseSubject, value)) {
            return;
        }
        courseSubject = value;
        if(courseFragment != null) {
            courseFragment.applySubjectFilter(value);
        }
    }

    private void onCourseStatusSelected(int position, String value) {
        coursePopup.dismiss();
        if(TextUtils.equals(courseStatus, value)) {
            return;
        }
        courseStatus = value;
        if(courseFragment != null) {
            // The fragment receives the status code, not the label.
            courseFragment.search(toStatusCode(value));
        }
    }

    /**
     * Maps the three concrete course status labels to request codes. Any other label, including
     * "全部", falls through to an empty string, which search receives as the unfiltered case.
     */
    private String toStatusCode(String value) {
        switch (value) {
            case "未开始":
                return "no_start";
            case "进行中":
                return "under_way";
            case "已完成":
                return "terminate";
        }
        return "";
    }

    private void onSerialPopRootClick(View view) {
        serialPopup.dismiss();
    }

    private void onSerialPopTitleClick(View view) {
        serialPopup.dismiss();
    }

    /**
     * Unlike the course handlers, the serial handlers pass the raw label straight to the fragment.
     */
    private void onSerialSubjectSelected(int position, String value) {
        serialPopup.dismiss();
        if(TextUtils.equals(serialSubject, value)) {
            return;
        }
        serialSubject = value;
        serialFragment.setCourseFilter(value);
    }

    private void onSerialStatusSelected(int position, String value) {
        serialPopup.dismiss();
        if(TextUtils.equals(serialStatus, value)) {
            return;
        }
        serialStatus = value;
        serialFragment.setStatusFilter(value);
    }

    /**
     * Ids other than the two tabs are ignored.
     */
    private void onTabChanged(RadioGroup group, int checkId) {
        switch (checkId) {
            case R.id.rb_course:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_micro_course:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * The guard makes construction happen once. Reused adapters keep their highlighted positions,
     * so they stay consistent with courseSubject and courseStatus between showings.
     */
    private void createCoursePopup(){
        if(coursePopup != null) {
            return;
        }
        coursePopup = new PopupWindow(this);
        View view = View.inflate(this, R.layout.pop_layout_screen_live, null);
        coursePopup.setContentView(view);
        View popRoot = view.findViewById(R.id.pop_root);
        popRoot.setOnClickListener(this::onCoursePopRootClick);
        View title = view.findViewById(R.id.tv_title);
        title.setOnClickListener(this::onCoursePopTitleClick);
        view.setOnClickListener(this::onCoursePopContainerClick);
        GridView gridView = view.findViewById(R.id.gridview);
        // Subject labels come from CodeListUtils for courseHssType together with
        // R.array.screen_subject. The serial popup uses the same source.
        String subjectArr[] = CodeListUtils.getTypeNames(this, CodeListUtils.courseHssType,
                R.array.screen_subject);
        OptionGridAdapter filterAdapter = new OptionGridAdapter(this, subjectArr);
        filterAdapter.setScreenSubjectListener(this::onCourseSubjectSelected);
        filterAdapter.setSelectedPosition(0);
        gridView.setAdapter(filterAdapter);
        TextView tv_grade = view.findViewById(R.id.tv_grade);
        tv_grade.setText("课程状态");
        tv_grade.setVisibility(View.VISIBLE);
        GridView gv_grade = view.findViewById(R.id.gv_grade);
        gv_grade.setVisibility(View.VISIBLE);
        // Four entries, all of which toStatusCode handles; entry 0 is the preselected default.
        String statusArr[] = new String [ ] {"全部", "未开始", "进行中", "已完成"};
        OptionGridAdapter statusAdapter = new OptionGridAdapter(this, statusArr);
        statusAdapter.setScreenSubjectListener(this::onCourseStatusSelected);
        statusAdapter.setSelectedPosition(0);
        gv_grade.setAdapter(statusAdapter);
        // A translucent black background, together with outside touch and focus, lets outside taps
        // and the back key dismiss the popup. MATCH_PARENT in both directions makes it cover the
        // screen area below its anchor.
        coursePopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        coursePopup.setOutsideTouchable(true);
        coursePopup.setFocusable(true);
        coursePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        coursePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds the same layout as the course popup, but shows the resource-type section instead of
     * the grade section. Only the root and the title get dismiss listeners here.
     */
    private void createSerialPopup(){
        if(serialPopup != null) {
            return;
        }
        serialPopup = new PopupWindow(this);
        View view = View.inflate(this, R.layout.pop_layout_screen_live, null);
        serialPopup.setContentView(view);
        View popRoot = view.findViewById(R.id.pop_root);
        popRoot.setOnClickListener(this::onSerialPopRootClick);
        View title = view.findViewById(R.id.tv_title);
        title.setOnClickListener(this::onSerialPopTitleClick);
        GridView gridView = view.findViewById(R.id.gridview);
        String subjectArr[] = CodeListUtils.getTypeNames(this, CodeListUtils.courseHssType,
                R.array.screen_subject);
        OptionGridAdapter filterAdapter = new OptionGridAdapter(this, subjectArr);
        filterAdapter.setScreenSubjectListener(this::onSerialSubjectSelected);
        filterAdapter.setSelectedPosition(0);
        gridView.setAdapter(filterAdapter);
        // 按状态过滤
        TextView tv_resource_type = view.findViewById(R.id.tv_resource_type);
        tv_resource_type.setVisibility(View.VISIBLE);
        tv_resource_type.setText("状态");
        GridView gv_resource_type = view.findViewById(R.id.gv_resource_type);
        gv_resource_type.setVisibility(View.VISIBLE);
        // Only three serial statuses are offered; there is no not-started entry.
        String statuTypeArr[] = new String [ ] {"全部", "进行中", "已完成"};
        OptionGridAdapter statusAdapter = new OptionGridAdapter(this, statuTypeArr);
        statusAdapter.setScreenSubjectListener(this::onSerialStatusSelected);
        statusAdapter.setSelectedPosition(0);
        gv_resource_type.setAdapter(statusAdapter);
        serialPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        serialPopup.setOutsideTouchable(true);
        serialPopup.setFocusable(true);
        serialPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        serialPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The isShowing check keeps a second tap on the screen button from showing the popup again.
     */
    private void showCoursePopup(){
        if(coursePopup == null) {
            createCoursePopup();
        }
        if(coursePopup.isShowing()) {
            return;
        }

        // The popup is anchored under the toolbar with zero offsets through PopupUtils.
        PopupUtils.showAsDropDown(this, coursePopup,
                findViewById(R.id.toolbar), 0, 0);
    }

    /**
     * The creation call is unconditional because createSerialPopup returns early once the popup
     * exists.
     */
    private void showSerialPopup(){
        createSerialPopup();
        if(serialPopup.isShowing()) {
            return;
        }

        PopupUtils.showAsDropDown(this, serialPopup,
                findViewById(R.id.toolbar), 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results with request code 2 or 11 reach a fragment; canceled results and
        // other codes stop here.
        super.onActivityResult(requestCode, resultCode, data);
        // 转发给课程列表页（请求 2）和系列课程列表页（搜索，请求 11）
        if(resultCode == Activity.RESULT_OK && requestCode == 2) {
            courseFragment.onActivityResult(requestCode, resultCode, data);
        } else if(resultCode == Activity.RESULT_OK && requestCode == 11) {
            serialFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * MAIN thread mode runs reload on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSerialRefreshEvent(SerialApplyRefreshEvent event) {
        serialFragment.reload();
    }

    /**
     * The back icon and the screen button share one listener, which dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_screen:
                    // Page 0 gets the course filters; any other page gets the serial filters.
                    if(viewPager.getCurrentItem() == 0) {
                        showCoursePopup();
                    } else {
                        showSerialPopup();
                    }
                    break;
            }
        }
    };
}
