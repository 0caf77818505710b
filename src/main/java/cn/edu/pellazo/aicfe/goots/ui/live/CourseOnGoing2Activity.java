/*
 * Shows a lesson that is in progress and lets the user enter it live, as a playback or as an
 * evaluation. Callers start it through launch with a lesson bean or through launchById with an id.
 * With only an id, the lesson is fetched, its knowledge codes are turned into names, and the views
 * are built in the callback. The bottom button does not enroll here. It asks LessonEnterPresenter
 * for the lesson's current info, and the presenter's callback decides which player or page opens.
 * Reloads in the introduction fragment only replace the stored bean.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.LessonPagerAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayerRecordedActivity;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.CoachClaimApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.serial.SerialCatalogFragment;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.TabLayoutUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;

import com.google.android.material.tabs.TabLayout;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import com.permissionx.guolindev.PermissionX;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseOnGoing2Activity extends BaseActivity {

    /** Ongoing lesson page for a lesson already loaded. */
    public static void launch(Activity activity, GootsNotStartLessonBean lesson, boolean lessonToTeacher) {
        // The bean travels as a Serializable extra, and onCreate reads it only when the id extra
        // is empty.
        Intent intent = new Intent(activity, CourseOnGoing2Activity.class);
        intent.putExtra("course_lesson", lesson);
        intent.putExtra("lesson_to_teacher", lessonToTeacher);
        activity.startActivity(intent);
    }

    /** Ongoing lesson page for a lesson id; the page loads the lesson. */
    public static void launchById(Activity activity, String lessonId, boolean lessonToTeacher) {
        // In onCreate, the id extra takes priority over any bean.
        Intent intent = new Intent(activity, CourseOnGoing2Activity.class);
        intent.putExtra("course_lesson_id", lessonId);
        intent.putExtra("lesson_to_teacher", lessonToTeacher);
        activity.startActivity(intent);
    }
    private ImageView coverImage;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView enrollButton;
    private TextView teacherButton;
    private String lessonId;
    /**
     * Set from the intent or from the fetched response before initViews runs. enterLesson reads
     * its teacher id when the button is tapped.
     */
    private GootsNotStartLessonBean lesson;
    private SerialCatalogFragment serialCatalogFragment;
    private CourseNotStartOnGoingIntroduceFragment introduceFragment;
    /**
     * Parallel to fragments: entry i is the tab title of fragment i, and the page listener maps a
     * position back to a title.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();
    private boolean lessonToTeacher = false;
    private GuideTeacherInfo guideTeacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongoing_course2);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("course_lesson_id"))) {
            lessonId = getIntent().getStringExtra("course_lesson_id");
        } else {
            lesson = (GootsNotStartLessonBean) getIntent().getSerializableExtra("course_lesson");
            // A missing bean leaves the id null here, and the check below then closes the screen.
            lessonId = lesson != null ? lesson.getLive_lesson_id() : null;
        }
        if (getIntent().getExtras() != null) {
            lessonToTeacher = getIntent().getExtras().getBoolean("lesson_to_teacher");
        }
        // There are three outcomes: nothing usable closes the screen, an id alone fetches the
        // lesson first, and a bean builds the views at once.
        if (lesson == null && TextUtils.isEmpty(lessonId)) {
            ToastUtils.show(context, "课程信息为空，请重试。");
            finish();
        } else if (lesson == null && !TextUtils.isEmpty(lessonId)) {
            loadLesson();
        } else {
            initViews();
        }
    }

    /**
     * Builds the views once, after lesson is set. Each call appends to tabTitles and fragments.
     */
    private void initViews() {
        if (lesson != null && !TextUtils.isEmpty(lesson.getTitle())) {
            setTitleText(lesson.getTitle());
        }
        coverImage = findViewById(R.id.iv_cover);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        enrollButton = findViewById(R.id.tv_enter);
        enrollButton.setVisibility(View.GONE);

        teacherButton = titleRightText;
        teacherButton.setText(R.string.course_teacher);
        teacherButton.setVisibility(View.VISIBLE);
        teacherButton.setOnClickListener(this::openTeacherDetail);
        // When the bean has no cover, an empty string is passed and the placeholder image stands
        // in.
        ImageLoader.getInstance().displayImage(this, !TextUtils.isEmpty(lesson.getCover_img()) ? lesson.getCover_img() : "", R.mipmap.ic_course_1, coverImage);
        // An empty serial id or the id "0" means a single lesson. There is no tab strip, the
        // introduction is the only page, and the button shows at once.
        if (TextUtils.isEmpty(lesson.getSerialLessonId()) || TextUtils.equals(lesson.getSerialLessonId(), "0")) {
            tabLayout.setVisibility(View.GONE);
            enrollButton.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabTitles.add("课程目录");
            serialCatalogFragment = SerialCatalogFragment.newInstance(lesson.getSerialLessonId());
            fragments.add(serialCatalogFragment);
            serialCatalogFragment.setApplyVisible(true);
            // A change signalled by the catalog makes the introduction fragment reload its lesson.
            serialCatalogFragment.setCallback(() -> introduceFragment.loadLesson());
        }

        tabTitles.add("课程介绍");
        if (lesson == null) {
            introduceFragment = CourseNotStartOnGoingIntroduceFragment.newInstanceWithLessonId(lessonId, lessonToTeacher);
        } else {
            introduceFragment = CourseNotStartOnGoingIntroduceFragment.newInstanceWithBean(lesson, lessonToTeacher);
        }
        // Only keeps the newest bean. The button on this screen enters the lesson, so nothing
        // needs redrawing.
        introduceFragment.setLessonLoadListener(new CourseNotStartOnGoingIntroduceFragment.LessonLoadListener() {
            @Override
            public void onLessonLoaded(GootsNotStartLessonBean bean) {
                lesson = bean;
            }

            @Override
            public void onDataRendered() {

            }
        });
        fragments.add(introduceFragment);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        LessonPagerAdapter pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(tabTitles);

        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive, one or two here, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());
        // With two pages, the screen opens on the introduction at index 1 and shows the button.
        if (tabTitles.size() > 1) {
            viewPager.setCurrentItem(1);
            enrollButton.setVisibility(View.VISIBLE);
        }
        tabLayout.setupWithViewPager(viewPager);
        // The first child of the TabLayout holds the tab views. A divider is drawn between them,
        // inset by 14dp converted to pixels.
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
                // Matches by title, so the button shows only on the introduction page.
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
        // Tapping the bottom button starts the enter flow below.
        enrollButton.setOnClickListener((v -> enterLesson(v)));
    }

    private void openTeacherDetail(View view) {
        CoachClaimRouter.openTeacherDetail(activity, lesson, guideTeacher);
    }

    /**
     * Queries the lesson's current info with the lesson id and the bean's teacher id. The
     * presenter answers through the callbacks defined here.
     */
    private void enterLesson(View v) {
        LessonEnterCallback lessonEnterCallback = new LessonEnterCallback() {
            @Override
            public void onLive(LessonInfo lesson) {
                // Entering needs the info object; a null one stops here with a toast.
                if (lesson == null) {
                    ToastUtils.show("课程信息为空，进入课程失败");
                    return;
                }
                try {
                    // Live interaction needs the microphone; ask for it before entering
                    if (!PermissionX.isGranted(context, Manifest.permission.RECORD_AUDIO)) {
                        // PermissionX is initialised with a FragmentActivity, so context is cast
                        // to one.
                        PermissionBuilder request = PermissionX.init((FragmentActivity) context).permissions(Manifest.permission.RECORD_AUDIO);
                        // Shows the reason dialog, with the text set in onExplainRequestReason,
                        // before the system prompt.
                        request.explainReasonBeforeRequest();
                        request.onExplainRequestReason((scope, deniedList) -> {
                            String message = "为更好的进行直播间互动，好双师需要您开启以下权限";
                            scope.showRequestReasonDialog(deniedList, message, "我知道了");
                        });
                        // When the permission is granted here, the lesson opens from the result;
                        // when it was already granted, the start below is used.
                        request.request((allGranted, grantedList, deniedList) -> {
                            if (allGranted) {
                                LiveVideoPlayer2Activity.launch(context, lesson);
                                finish();
                            } else {
                                ToastUtils.show("为更好的进行直播间互动，好双师需要您在设置-应用管理-好双师-权限中开启麦克风权限。");
                            }
                        });
                        // The return stops the launch below from also running while the request is
                        // pending.
                        return;
                    }
                } catch (Exception exception) {
                    // An exception from the permission check is only logged, and the flow goes on
                    // to launch the player below.
                    exception.printStackTrace();
                }
                // Reached when the microphone is already granted or the check threw.
                LiveVideoPlayer2Activity.launch(activity, lesson);
                finish();
            }

            @Override
            public void onEvaluate(LessonInfo lesson) {
                // The evaluation page opens on top, and this screen stays open.
                EvaluateWebActivity.startLessonEvaluate(activity, lesson);
            }

            @Override
            public void onPlayback(LessonInfo lesson) {
                // Playback needs a video URL. Course type 1 opens the live player and type 2 opens
                // the recorded-lesson player. Any other type opens nothing, but the screen still
                // finishes.
                if (TextUtils.isEmpty(lesson.getLessonvedio_url())) {
                    ToastUtils.show("未获取到课程信息");
                } else {
                    if (lesson.getCourse_type()==1) {
                        LiveVideoPlayer2Activity.launch(activity, lesson);
                    } else if (lesson.getCourse_type() == 2) {
                        LiveVideoPlayerRecordedActivity.start(activity, lesson);
                    }
                    finish();
                }
            }

            @Override
            public void onError(int state) {
                // Hides the loading indicator and passes the state number straight to
                // ToastUtils.show.
                dismissLoading();
                ToastUtils.show(state);
            }
        };
        LessonEnterPresenter lessonEnterPresenter = new LessonEnterPresenter(lessonEnterCallback);
        lessonEnterPresenter.queryLessonInfo(lessonId, lesson.getTeacher_id());
    }

    /**
     * Fetches the lesson by id from the double or the single endpoint, chosen by the stored
     * preference. Only a successful response with a body reaches initViews; every other outcome
     * shows a toast and closes the screen.
     */
    public void loadLesson() {
        Callback<GootsNotStartLessonBean> queryLiveLessonDetailCallback = new Callback<GootsNotStartLessonBean>() {
            @Override
            public void onResponse(Call<GootsNotStartLessonBean> call, Response<GootsNotStartLessonBean> response) {
                if (response.isSuccessful()) {
                    GootsNotStartLessonBean bean = response.body();
                    if (bean != null) {
                        // Replace knowledge codes with their display names
                        List<String> knows = new ArrayList<>();
                        // Codes without a name in the local knowledge database are dropped. For
                        // example, codes [c1, c2] where only c1 has a name give a list with that
                        // one name. A null or empty list becomes an empty list.
                        if (bean.getKnowledges() != null && bean.getKnowledges().size() > 0) {
                            for (String code : bean.getKnowledges()) {
                                String knowledge = KnowledgeDBManager.getManager().getNameByCode(code);
                                if (!TextUtils.isEmpty(knowledge)) {
                                    knows.add(knowledge);
                                }
                            }
                        }
                        bean.setKnowledges(knows);
                        lesson = bean;
                        initViews();
                        return;
                    }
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
        if (AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            ApiClient.create(CoachClaimApi.class).queryLessonDetailDouble(lessonId).enqueue(queryLiveLessonDetailCallback);
        } else {
            ApiClient.create(CoachClaimApi.class).queryLessonDetail(lessonId).enqueue(queryLiveLessonDetailCallback);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller on back, whether or not anything changed.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
