/*
 * Shows a lesson that has not started and lets the user enroll in it or cancel the enrollment. The
 * screen starts from a lesson bean or a lesson id passed in the intent. With only an id, the
 * lesson is fetched first and the views are built in that callback, so initViews and everything it
 * wires up read the lesson field as already set. A serial lesson gets a catalog tab beside the
 * introduction tab. The introduction fragment reports each reload of the lesson back here, and
 * that report redraws the enroll button. Each request picks the double-teacher or the single
 * endpoint from a stored preference that defaults to double.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.LessonPagerAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.BaseCode;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.GootsErrorCode;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.CoachClaimApi;
import cn.edu.pellazo.aicfe.goots.ui.serial.SerialCatalogFragment;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ResponseBodyReader;
import cn.edu.pellazo.aicfe.goots.utils.TabLayoutUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;

import com.google.android.material.tabs.TabLayout;
import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseNotStart2Activity extends BaseActivity {
    private ImageView coverImage;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView enrollButton;
    private TextView teacherButton;
    private String lessonId;
    /**
     * Current lesson. It is replaced whenever the introduction fragment reports a reload, so the
     * enroll click and updateEnrollButton read the latest apply state and enrollment count.
     */
    private GootsNotStartLessonBean lesson;
    private SerialCatalogFragment serialCatalogFragment;
    private CourseNotStartOnGoingIntroduceFragment introduceFragment;
    /**
     * Parallel to fragments: entry i is the tab title of fragment i, and the page listener maps a
     * position back to its title to decide whether the enroll button shows.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Read from the extras and false when there are none; it is only forwarded to the introduction
     * fragment's factory.
     */
    private boolean lessonToTeacher;
    private GuideTeacherInfo guideTeacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_start_course2);
        // A non-empty id extra wins. The bean extra is read only when no id was passed, and it
        // then supplies the id used by every request.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("course_lesson_id"))) {
            lessonId = getIntent().getStringExtra("course_lesson_id");
        } else {
            lesson = (GootsNotStartLessonBean) getIntent().getSerializableExtra("course_lesson");
            lessonId = lesson.getLive_lesson_id();
        }
        if (getIntent().getExtras() != null) {
            lessonToTeacher = getIntent().getExtras().getBoolean("lesson_to_teacher");
        }
        // Nothing usable closes the screen. An id alone fetches the lesson and builds the views
        // when it arrives. A bean builds them at once.
        if (lesson == null && TextUtils.isEmpty(lessonId)) {
            ToastUtils.show(context, "课程信息为空，请重试。");
            finish();
            return;
        }
        if (lesson == null) {
            loadLesson();
            return;
        }
        initViews();
    }

    /**
     * Fetches the lesson by id asynchronously. Only a successful response with a body moves on to
     * initViews. An HTTP error, an empty body or a network failure shows a toast and closes the
     * screen.
     */
    private void loadLesson() {
        Callback<GootsNotStartLessonBean> lessonDetailCallback = new Callback<GootsNotStartLessonBean>() {
            @Override
            public void onResponse(Call<GootsNotStartLessonBean> call, Response<GootsNotStartLessonBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    lesson = response.body();
                    initViews();
                    return;
                }
                ToastUtils.show("获取课程信息失败");
                finish();
            }

            @Override
            public void onFailure(Call<GootsNotStartLessonBean> call, Throwable t) {
                ToastUtils.show("获取课程信息失败");
                finish();
            }
        };
        // Same mode switch as the enrollment requests.
        if (AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            ApiClient.create(CoachClaimApi.class).queryLessonDetailDouble(lessonId).enqueue(lessonDetailCallback);
        } else {
            ApiClient.create(CoachClaimApi.class).queryLessonDetail(lessonId).enqueue(lessonDetailCallback);
        }
    }

    /**
     * Builds the screen from the lesson and must run once, after lesson is set. It appends to
     * tabTitles and fragments, so a second call would add the tabs again.
     */
    private void initViews() {
        if (lesson != null && !TextUtils.isEmpty(lesson.getTitle())) {
            setTitleText(lesson.getTitle());
        }
        coverImage = findViewById(R.id.iv_cover);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        enrollButton = findViewById(R.id.tv_enter);
        // Kept hidden until the tab setup below decides whether it belongs on the first page.
        enrollButton.setVisibility(View.GONE);

        // The right-hand text of the title bar, which BaseActivity provides, serves as the teacher
        // button.
        teacherButton = titleRightText;
        teacherButton.setText(R.string.course_teacher);
        teacherButton.setVisibility(View.VISIBLE);
        teacherButton.setOnClickListener(this::openTeacherDetail);
        ImageLoader.getInstance().displayImage(this, lesson.getCover_img(), R.mipmap.ic_course_1, coverImage);
        // An empty serial id or the id "0" means a single lesson. There is no tab strip, and the
        // introduction is the only page, so the enroll button shows at once.
        if (TextUtils.isEmpty(lesson.getSerialLessonId()) || TextUtils.equals(lesson.getSerialLessonId(), "0")) {
            tabLayout.setVisibility(View.GONE);
            enrollButton.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabTitles.add("课程目录");
            // The catalog is added first, so a serial lesson has the pages [catalog,
            // introduction]. When the catalog signals a change, the introduction reloads the
            // lesson.
            serialCatalogFragment = SerialCatalogFragment.newInstance(lesson.getSerialLessonId());
            fragments.add(serialCatalogFragment);
            serialCatalogFragment.setApplyVisible(true);
            serialCatalogFragment.setCallback(this::refreshIntroduce);
        }

        tabTitles.add("课程介绍");
        // With a bean, the fragment starts from that bean; the id form hands the fragment only the
        // id.
        if (lesson == null) {
            introduceFragment = CourseNotStartOnGoingIntroduceFragment.newInstanceWithLessonId(lessonId, lessonToTeacher);
        } else {
            introduceFragment = CourseNotStartOnGoingIntroduceFragment.newInstanceWithBean(lesson, lessonToTeacher);
        }
        // Both callbacks redraw the enroll button. onLessonLoaded also swaps in the fresh bean,
        // and this is how enroll and cancel results reach the button.
        introduceFragment.setLessonLoadListener(new CourseNotStartOnGoingIntroduceFragment.LessonLoadListener() {
            @Override
            public void onLessonLoaded(GootsNotStartLessonBean bean) {
                lesson = bean;
                updateEnrollButton();
            }

            @Override
            public void onDataRendered() {
                updateEnrollButton();
            }
        });
        fragments.add(introduceFragment);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        LessonPagerAdapter pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(tabTitles);

        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive (one or two here), so switching tabs does not recreate the
        // catalog or the introduction fragment.
        viewPager.setOffscreenPageLimit(fragments.size());
        // With two pages, the screen opens on the introduction at index 1 and shows the enroll
        // button. With one page the button is already visible.
        if (tabTitles.size() > 1) {
            viewPager.setCurrentItem(1);
            enrollButton.setVisibility(View.VISIBLE);
        }
        tabLayout.setupWithViewPager(viewPager);
        // The first child of the TabLayout is the strip holding the tab views. A divider is drawn
        // between the tabs, inset by 14dp converted to pixels.
        LinearLayout llTab = (LinearLayout) tabLayout.getChildAt(0);
        llTab.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        llTab.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.vertical_line_shape));
        llTab.setDividerPadding(DensityUtils.dp2px(14.0F));
        TabLayoutUtils.setIndicatorMargin(tabLayout, 42, 42);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Matches by title, so the button shows only on the introduction page, whatever
                // its index.
                if (TextUtils.equals(tabTitles.get(position), "课程介绍")) {
                    enrollButton.setVisibility(View.VISIBLE);
                } else {
                    enrollButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases. If the lesson is already applied, the click cancels. An
                // interactive lesson whose count has reached APPLY_MAX is refused locally and the
                // button is disabled without a request. Anything else, including an empty apply
                // state, sends an enroll request.
                if (!TextUtils.isEmpty(lesson.getApply_state()) && lesson.getApply_state().equals(GootsNotStartLessonBean.APPLYED)) {
                    cancelEnroll();
                } else if (!TextUtils.isEmpty(lesson.getApply_state())
                        && lesson.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_INTERACTIVE
                        && lesson.getEnroll_student_count() >= GootsNotStartLessonBean.APPLY_MAX) {
                    ToastUtils.show("报名失败,报名人数已达上限。");
                    enrollButton.setText(R.string.course_enroll_max);
                    enrollButton.setEnabled(false);
                } else {
                    enroll();
                }
            }
        });
    }

    private void openTeacherDetail(View view) {
        CoachClaimRouter.openTeacherDetail(activity, lesson, guideTeacher);
    }

    private void refreshIntroduce() {
        introduceFragment.loadLesson();
    }

    /**
     * Maps the lesson's apply state to the button. An empty state gives the green enroll label,
     * and APPLYED gives the orange cancel label. Another state on an interactive lesson with a
     * count at or above APPLY_MAX gives the grey, disabled full label. Every remaining case gives
     * the green enroll label again.
     */
    private void updateEnrollButton() {
        if (TextUtils.isEmpty(lesson.getApply_state())) {
            enrollButton.setText(R.string.course_enroll);
            enrollButton.setEnabled(true);
            enrollButton.setBackgroundColor(Color.parseColor("#2ec4a9"));
        } else if (lesson.getApply_state().equals(GootsNotStartLessonBean.APPLYED)) {
            enrollButton.setText(R.string.course_cancel_enroll);
            enrollButton.setEnabled(true);
            enrollButton.setBackgroundColor(Color.parseColor("#FFB13C"));
        } else if (lesson.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_INTERACTIVE
                && lesson.getEnroll_student_count() >= GootsNotStartLessonBean.APPLY_MAX) {
            enrollButton.setText(R.string.course_enroll_max);
            enrollButton.setEnabled(false);
            enrollButton.setBackgroundColor(Color.parseColor("#dddddd"));
        } else {
            enrollButton.setText(R.string.course_enroll);
            enrollButton.setEnabled(true);
            enrollButton.setBackgroundColor(Color.parseColor("#2ec4a9"));
        }
    }

    /**
     * The button is not changed here on success. Reloading the introduction fragment brings a new
     * bean through onLessonLoaded, which redraws the button.
     */
    private void cancelEnroll() {
        Callback<ResponseBody> unApplyCourseCallback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ToastUtils.show("已取消报名");
                    introduceFragment.loadLesson();
                } else {
                    ToastUtils.show("取消报名失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.show("取消报名失败");
            }
        };
        // Double-teacher mode uses its own endpoints
        if (AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            ApiClient.create(CoachClaimApi.class).unApplyLessonDouble(lessonId).enqueue(unApplyCourseCallback);
        } else {
            ApiClient.create(CoachClaimApi.class).unApplyLesson(lessonId).enqueue(unApplyCourseCallback);
        }
    }

    private void enroll() {
        Callback<ResponseBody> applyCourseCallback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A successful HTTP status is not enough on its own. The body is parsed as a
                // BaseCode, and the code FEP/ENROLLMENT_IS_FULL means the lesson filled up.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String bodyStr = ResponseBodyReader.readString(body);
                        if (!TextUtils.isEmpty(bodyStr)) {
                            BaseCode baseCode = JsonUtils2.fromJson(bodyStr, BaseCode.class);
                            if (baseCode != null && "FEP/ENROLLMENT_IS_FULL".equals(baseCode.getCode())) {
                                // Greys out the button at once and shows the mapped message when
                                // there is one. The return skips the success path, so no reload
                                // happens.
                                setEnrollFull();
                                String message = GootsErrorCode.errorMessage(baseCode.getCode());
                                if (!TextUtils.isEmpty(message)) {
                                    ToastUtils.show("报名失败,"+message);
                                }
                                return;
                            }
                        }
                        // An empty body text or any other code counts as success, and the reload
                        // then redraws the button from the server state.
                        ToastUtils.show("报名成功");
                        introduceFragment.loadLesson();
                    } else {
                        // A response with no body at all is treated as a failure.
                        ToastUtils.show("报名失败");
                    }
                } else {
                    ToastUtils.show("报名失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.show("报名失败");
            }
        };
        if (AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            ApiClient.create(CoachClaimApi.class).applyLessonDouble(lessonId).enqueue(applyCourseCallback);
        } else {
            ApiClient.create(CoachClaimApi.class).applyLesson(lessonId).enqueue(applyCourseCallback);
        }
    }

    /**
     * Gives the same look as the full branch of updateEnrollButton, applied without waiting for a
     * reload.
     */
    private void setEnrollFull() {
        enrollButton.setText(R.string.course_enroll_max);
        enrollButton.setEnabled(false);
        enrollButton.setBackgroundColor(Color.parseColor("#dddddd"));
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller on back, whether or not anything changed.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
