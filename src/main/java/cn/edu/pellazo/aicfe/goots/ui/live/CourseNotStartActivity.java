/*
 * Shows a live lesson that has not started yet and lets the student enroll or cancel enrollment.
 * The page shows the cover, time, grades, teacher, knowledge points, preview files and recommended
 * resources. onCreate finds the views, then initData either takes a lesson id from the intent or
 * binds a serialized lesson at once, and always requests the lesson detail. Each successful reply
 * replaces the lesson field, rebinds the header and runs refreshViews, which rebuilds knowledge
 * points, the enroll button, previews and resources. The lesson field and enrollCount are shared
 * by the click handlers and network callbacks. Every request uses one of two API variants, chosen
 * by the stored "current_mode_is_double" preference.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.AppointmentDateAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.CourseFileAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.BaseCode;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.PreviewFileEntity;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.GootsErrorCode;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ResponseBodyReader;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;

import com.wutong.imagesharelib.ImageLoader;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * description ：未开播的页面
 */
public class CourseNotStartActivity extends BaseActivity {
    private ImageView coverImage;
    private TextView courseTypeText;
    private TextView titleView;
    private TextView timeText;
    private TextView memberCountText;
    private TextView teacherInfoText;
    private TextView briefText;
    private TextView knowledgeLabel;
    private RecyclerView knowledgeList;
    private TextView extendText;
    private TextView gradeText;
    private TextView schoolText;
    private ImageView headImage;
    private TextView recommendText;
    private TextView enterButton;
    private TextView previewLabel;
    private RecyclerView previewList;
    /**
     * Each root layout only toggles the visibility of its section. The matching group layout holds
     * the rows that bindResources inflates.
     */
    private LinearLayout chapterRootLayout, chapterGroupLayout;
    private LinearLayout resourceRootLayout, resourceGroupLayout;

    //请求码
    public static int REQUEST_CODE = 21000;
    /**
     * Intent key for a bare lesson id. When present and non-empty, initData uses it and ignores
     * the serialized lesson.
     */
    private static String EXTRA_LESSON_ID = "lesson_id";
    /**
     * Intent key for the serialized GootsNotStartLessonBean that launch always supplies.
     * onBackPressed also puts an empty string under this key in its result.
     */
    private static String EXTRA_COURSE_INFO = "course_info";
    /**
     * Created anew by each bindKnowledge call that has knowledge points. toggleKnowledgeFold
     * notifies it after changing knowledgeShown.
     */
    private AppointmentDateAdapter knowledgeAdapter;
    /**
     * Created once in initViews and bound to previewFiles. The download callbacks notify it as
     * progress changes.
     */
    private CourseFileAdapter previewAdapter;
    /**
     * The same list instance is handed to previewAdapter. bindPreview clears and refills it rather
     * than replacing it, so the adapter keeps reading the current files.
     */
    private List<PreviewFileEntity> previewFiles;
    /**
     * Comes from the intent extra or from the serialized lesson. Used by the detail, enroll and
     * cancel requests.
     */
    private String lessonId;//课程id
    //课程信息
    private GootsNotStartLessonBean lesson;
    //教师信息
    private GuideTeacherInfo teacherInfo;
    //默认0人
    private int enrollCount = 0;

    /**
     * Taken from the "lesson_to_teacher" extra, which defaults to false when absent.
     * bindClickListeners uses it to decide whether the teacher row opens the teacher page.
     */
    private boolean lessonToTeacher = false;

    /**
     * A tap on a preview row either starts a download or opens the local copy. A file counts as
     * downloaded when it exists at the download path or its progress is 100. Otherwise a download
     * starts only when progress is 0. A tap while progress is between 1 and 99 therefore does
     * nothing.
     */
    private CourseFileAdapter.OnItemActionListener previewClickListener = new CourseFileAdapter.OnItemActionListener() {
        @Override
        public void onItemAction(int parentPosition, final int position) {
            // Returns early when there is no list or the position lies past its size. Any lookup
            // that still fails falls to the outer catch, which shows the invalid-path toast.
            if (previewFiles == null || previewFiles.size() < position) {
                return;
            }
            try {
                final PreviewFileEntity previewFile = previewFiles.get(position);
                if (previewFile == null || TextUtils.isEmpty(previewFile.getAccess_url())) {
                    ToastHelper.showToastText("文件路径已失效，无法下载文件。");
                    return;
                }
                //生成文件名
                String path = FileUtils.getDownloadDir();
                // Built with the same FileUtils call as in downloadPreviewFile, so both look for
                // the same file name.
                String name = FileUtils.getFileName(previewFile.getAccess_url(), previewFile.getFile_name());
                if (!new File(path + name).exists() && previewFile.getProgress() != 100) {
                    //没下载
                    if (previewFile.getProgress() == 0) {
                        // Progress 0 covers both a file never started and a failed download,
                        // because onFail resets progress to 0.
                        downloadPreviewFile(previewFile);
                    }
                } else {
                    //已下载
                    try {
                        Intent openFileIntent = FileUtils.getOpenFileIntent(path + name);
                        // Resolving first lets the common no-handler case show a toast. The catch
                        // below still covers an ActivityNotFoundException thrown by startActivity
                        // itself.
                        if (getPackageManager().resolveActivity(openFileIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            startActivity(openFileIntent);
                        } else {
                            ToastHelper.showToastText("未找到打开文件的应用程序");
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ToastHelper.showToastText("未找到打开文件的应用程序");
                    }
                }

            } catch (Exception e) {
                // Any other failure in this handler, such as an out-of-range position, ends here
                // with the same invalid-path toast.
                e.printStackTrace();
                ToastHelper.showToastText("文件路径已失效，无法下载文件。");
            }
        }
    };

    /**
     * One listener serves the share icon, the teacher row and the enter button, dispatched by view
     * id. Every branch reads lesson.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_share:
                    // Passes the current lesson together with teacherInfo, which is only filled
                    // once loadTeacherInfo has succeeded.
                    ActivityNavigator.openCourseShareForGoots(activity2, lesson, teacherInfo);
                    break;
                case R.id.rl_teacher_info:
                    TeacherInfoActivity.start(CourseNotStartActivity.this, lesson.getTeacher_id());
                    break;
                // Three outcomes are possible. An applied lesson is cancelled. An interactive
                // lesson already at APPLY_MAX is blocked locally: a toast shows, the button is
                // disabled and no request is sent. Anything else sends an enroll request. For
                // example, an interactive lesson with a non-empty, non-applied state and
                // enrollCount equal to APPLY_MAX takes the middle branch. An empty apply state
                // always goes to enroll, and the server decides.
                case R.id.tv_enter:
                    //取消、报名
                    if (!TextUtils.isEmpty(lesson.getApply_state()) &&
                            lesson.getApply_state().equals(GootsNotStartLessonBean.APPLYED)) {
                        cancelEnroll();
                    } else if (!TextUtils.isEmpty(lesson.getApply_state()) &&
                            lesson.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_INTERACTIVE &&
                            enrollCount >= GootsNotStartLessonBean.APPLY_MAX) {
                        ToastHelper.showToastText("报名失败,报名人数已达上限。");
                        enterButton.setText(R.string.course_enroll_max);
                        enterButton.setEnabled(false);
                    } else {
                        enroll();
                    }
                    break;
            }
        }
    };

    /*
     * 取消报名
     */
    private void cancelEnroll() {
        // On success the local count drops by one and is shown at once, then the detail is
        // reloaded from the server. Both kinds of failure only restore the button from the lesson
        // and show a toast.
        Callback<ResponseBody> cancelEnrollCallback = new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                refreshEnrollState();
                ToastHelper.showToastText("取消报名失败");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    //刷新界面
                    refreshEnrollState();
                    // refreshEnrollState runs first and resets enrollCount to the lesson's stored
                    // count unless the local count is higher. The decrement then applies to that
                    // value. For example, a stored count of 10 becomes 9 and "9人报名" is shown until
                    // loadLessonDetail rebinds the server value.
                    enrollCount--;
                    memberCountText.setText(enrollCount + "人报名");
                    ToastHelper.showToastText("已取消报名");
                    //刷新数据
                    loadLessonDetail();
                } else {
                    refreshEnrollState();
                    ToastHelper.showToastText("取消报名失败");
                }
            }
        };
        // The preference defaults to true when unset, which selects cancelLessonApply. False
        // selects cancelSchoolLessonApply.
        if (AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            ApiClient.create(MasterApi.class).cancelLessonApply(lessonId).enqueue(cancelEnrollCallback);
        } else {
            ApiClient.create(MasterApi.class).cancelSchoolLessonApply(lessonId).enqueue(cancelEnrollCallback);
        }
    }

    /**
     * Records the file in the course cache database, then starts the download. The callbacks write
     * progress into the same PreviewFileEntity the adapter displays, so the row updates in place.
     * The click listener calls this only when progress is 0.
     */
    private void downloadPreviewFile(final PreviewFileEntity previewFile) {
        if (previewFile == null || TextUtils.isEmpty(previewFile.getAccess_url())) {
            ToastHelper.showToastText("文件路径已失效，无法下载文件。");
            return;
        }
        ToastHelper.showToastRes(R.string.add_download);
        String downloadUrl = previewFile.getAccess_url();
        String dirPath = FileUtils.getDownloadDir();
        String fileName = FileUtils.getFileName(previewFile.getAccess_url(), previewFile.getFile_name());
        String localPath = dirPath + fileName;
        // A slash is inserted only when neither part supplies one. For example, "/sdcard/dl" and
        // "a.pdf" give "/sdcard/dl/a.pdf". When exactly one part has a slash, the two are joined
        // as they are.
        if (!dirPath.endsWith("/") && !fileName.startsWith("/")) {
            localPath = dirPath + "/" + fileName;
        }
        // The cache row is written before the download starts, so it exists even if the download
        // then fails. It reads the lesson title, so lesson must already be bound.
        CourseCacheDBManager.getManager().insert(previewFile, lesson.getTitle(), downloadUrl, localPath);

        DownloadHelper.downloadFile(downloadUrl, dirPath, fileName, null, new DownloadHelper.DownloadCallback() {

            @Override
            public void onProgress(BaseDownloadTask task) {
                int total = task.getTotalBytes();
                // The long cast keeps the product from overflowing int for larger files. For
                // example, 30,000,000 bytes times 100 is 3,000,000,000, which is above
                // Integer.MAX_VALUE but fits in a long.
                int progress = total > 0 ? (int) ((long) task.getSoFarBytes() * 100 / total) : 0;
                GootsLog.logErrorMessage("downloadFile progress:" + progress);
                // Multiplying before dividing keeps integer precision. 512 of 2048 bytes gives
                // 51200 / 2048 = 25, while 512 / 2048 * 100 would give 0; an unknown or zero total gives 0.
                previewFile.setProgress(progress);
                // The whole list is redrawn on each progress tick, since the adapter reads
                // progress from the entities.
                previewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(BaseDownloadTask task, Throwable e) {
                ToastHelper.showToastText("教学课件下载失败");
                // Going back to 0 lets the next tap restart the download, because the click
                // listener only downloads at progress 0.
                previewFile.setProgress(0);
                previewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete(BaseDownloadTask task) {
                ToastHelper.showToastText("教学课件下载完成");
                // With progress at 100, the click listener opens the file instead of downloading
                // it, even if the existence check fails.
                previewFile.setProgress(100);
                previewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the enroll request for lessonId. A successful HTTP reply can still mean the lesson is
     * full, so the body is checked for that code first.
     */
    private void enroll() {
        /**报名**/
        Callback<ResponseBody> enrollCallback = new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                refreshEnrollState();
                ToastHelper.showToastText("报名失败");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String json = ResponseBodyReader.readString(response.body());
                        //满员时返回的 code 为 FEP/ENROLLMENT_IS_FULL
                        if (!TextUtils.isEmpty(json)) {
                            // The body is parsed as a BaseCode only to look for the
                            // full-enrollment code. A blank body or any other code falls through
                            // to the success path.
                            BaseCode code = JsonUtils2.fromJson(json, BaseCode.class);
                            if (code != null && "FEP/ENROLLMENT_IS_FULL".equals(code.getCode())) {
                                // The count is raised to APPLY_MAX before refreshEnrollState runs.
                                // refreshEnrollState leaves the count and button untouched when
                                // that value is above the lesson's stored count. Otherwise it
                                // resets the count from the lesson and restyles the button.
                                enrollCount = GootsNotStartLessonBean.APPLY_MAX;
                                refreshEnrollState();
                                String errorMessage = GootsErrorCode.errorMessage(code.getCode());
                                // The toast is skipped when GootsErrorCode has no message for the
                                // code.
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    ToastHelper.showToastText("报名失败," + errorMessage);
                                }
                                // Returning here skips the count increment and the detail reload.
                                return;
                            }
                        }

                        //刷新界面
                        refreshEnrollState();
                        // Same order as in cancelEnroll: the state is reset from the lesson first,
                        // then the count is incremented. For example, a stored count of 10 becomes
                        // 11 and "11人报名" is shown until the reload rebinds the server value.
                        enrollCount++;
                        memberCountText.setText(enrollCount + "人报名");
                        ToastHelper.showToastText("报名成功");
                        //刷新数据
                        loadLessonDetail();
                    } else {
                        refreshEnrollState();
                        ToastHelper.showToastText("报名失败");
                    }
                } else {
                    refreshEnrollState();
                    ToastHelper.showToastText("报名失败");
                }
            }
        };
        //双师模式
        if (AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            // The preference defaults to true, which selects applyLesson. False selects
            // applySchoolLesson.
            ApiClient.create(MasterApi.class).applyLesson(lessonId).enqueue(enrollCallback);
        } else {
            ApiClient.create(MasterApi.class).applySchoolLesson(lessonId).enqueue(enrollCallback);
        }
    }

    /**
     * 格式化时长
     */
    private String formatDuration() {
        int duration = lesson.getDuration();
        int hour = duration / 3600;
        int hLeft = duration - hour * 3600;
        int min = hLeft / 60;
        int mLeft = hLeft - min * 60;
        if (hour > 0) {
            return hour + "小时" + min + "分钟";
        } else if (min > 0) {
            return min + "分钟";
        } else {
            return mLeft + "秒";
        }
    }

    /*
     * 获取课程详情
     */
    private void loadLessonDetail() {
        // Every outcome, including network failure, ends in refreshViews. A page bound from the
        // intent lesson is therefore still refreshed, while a page opened by id with no lesson yet
        // stays empty.
        Callback<GootsNotStartLessonBean> lessonCallback = new Callback<GootsNotStartLessonBean>() {
            @Override
            public void onFailure(Call<GootsNotStartLessonBean> call, Throwable t) {
                refreshViews();
            }

            @Override
            public void onResponse(Call<GootsNotStartLessonBean> call, Response<GootsNotStartLessonBean> response) {
                if (response.isSuccessful()) {
                    GootsNotStartLessonBean tmpLesson = response.body();
                    if (tmpLesson != null) {
                        //知识点编码转换为中文
                        List<String> names = new ArrayList<>();
                        if (tmpLesson.getKnowledges() != null && tmpLesson.getKnowledges().size() > 0) {
                            // Each knowledge code is looked up in the local database. Codes with
                            // no name are dropped, so the result can be shorter than the reply's
                            // list. A null list becomes an empty one.
                            for (String code : tmpLesson.getKnowledges()) {
                                String name = KnowledgeDBManager.getManager().getNameByCode(code);
                                if (!TextUtils.isEmpty(name)) {
                                    names.add(name);
                                }
                            }
                        }
                        // The codes are replaced by names on the bean itself. bindKnowledge and
                        // toggleKnowledgeFold only ever see names.
                        tmpLesson.setKnowledges(names);
                        // The field is replaced only for a non-null body. A failed or empty reply
                        // keeps the previously bound lesson.
                        lesson = tmpLesson;
                        //绑定数据
                        bindLessonInfo();
                    }
                }
                refreshViews();
            }
        };
        //双师模式
        if (AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            ApiClient.create(MasterApi.class).getLesson(lessonId).enqueue(lessonCallback);
        } else {
            ApiClient.create(MasterApi.class).getSchoolLesson(lessonId).enqueue(lessonCallback);
        }
    }

    /**
     * 加载教师信息
     */
    private void loadTeacherInfo() {
        // Called from bindLessonInfo, so it runs whenever a lesson is bound, including after each
        // detail reload. It reads the teacher id from lesson.
        ApiClient.create(MasterApi.class).getMasterInfo(lesson.getTeacher_id()).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                ToastHelper.showToastRes(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful()) {
                    teacherInfo = response.body();
                    if (teacherInfo == null) {
                        ToastHelper.showToastText("获取数据失败");
                        return;
                    }
                    StringBuilder teacherInfoStringBuilder = new StringBuilder();
                    // Builds "name / subject / first honorary title". " / " is added only when the
                    // builder already has text, so an empty name gives "subject / title" with no
                    // leading separator. Names come from CodeDBManager lookups of the codes.
                    teacherInfoStringBuilder.append(teacherInfo.getReal_name());
                    if (!TextUtils.isEmpty(teacherInfoStringBuilder.toString())) {
                        teacherInfoStringBuilder.append(" / ");
                        teacherInfoStringBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getCourse()));
                    } else {
                        teacherInfoStringBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getCourse()));
                    }
                    if (teacherInfo.getHonorary_titles() != null && teacherInfo.getHonorary_titles().size() > 0) {
                        if (!TextUtils.isEmpty(teacherInfoStringBuilder.toString())) {
                            teacherInfoStringBuilder.append(" / ");
                            teacherInfoStringBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getHonorary_titles().get(0)));
                        } else {
                            teacherInfoStringBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getHonorary_titles().get(0)));
                        }
                    }
                    teacherInfoText.setText(teacherInfoStringBuilder.toString());

                    StringBuilder schoolStringBuilder = new StringBuilder();
                    // Produces "area school". The space is added only when the area name is
                    // non-empty.
                    schoolStringBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getArea()));
                    if (!TextUtils.isEmpty(schoolStringBuilder.toString())) {
                        schoolStringBuilder.append(" ");
                        schoolStringBuilder.append(teacherInfo.getSchool_name());
                    } else {
                        schoolStringBuilder.append(teacherInfo.getSchool_name());
                    }
                    schoolText.setText(schoolStringBuilder.toString());
                    // Only the exact value "女" selects the woman icon. Any other value, including
                    // null, gets the man icon.
                    if ("女".equals(teacherInfo.getSex())) {
                        headImage.setImageResource(R.mipmap.icon_head_portrait_woman);
                    } else {
                        headImage.setImageResource(R.mipmap.icon_head_portrait_man);
                    }
                } else {
                    ToastHelper.showToastText("获取数据失败");
                }
            }
        });
    }

    private void initData() {
        // A non-empty lesson id extra takes precedence. Without it, the serialized lesson must be
        // present, as launch supplies it, and is bound at once so the page shows before the detail
        // request returns.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_LESSON_ID))) {
            lessonId = getIntent().getStringExtra(EXTRA_LESSON_ID);
        } else {
            lesson = (GootsNotStartLessonBean) getIntent().getSerializableExtra(EXTRA_COURSE_INFO);
            lessonId = lesson.getLive_lesson_id();
            bindLessonInfo();
        }

        // Read before onCreate calls bindClickListeners, which is the only reader of this flag.
        if (getIntent().getExtras() != null)
            lessonToTeacher = getIntent().getExtras().getBoolean("lesson_to_teacher");

        // Always runs, so the page is refreshed from the server even when a serialized lesson was
        // just bound.
        loadLessonDetail();
    }

    /**
     * The teacher row gets a click listener and the arrow is shown only when all three hold: the
     * double-mode preference is true, the service is running and lessonToTeacher is set. In every
     * other case the arrow is hidden and the row gets no listener here. The enter button is always
     * wired.
     */
    private void bindClickListeners() {
        //教师点击和右箭头是否显示
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double") && AppPreferences.getInstance().isServiceRunning()) {
            if (lessonToTeacher) {
                findViewById(R.id.rl_teacher_info).setOnClickListener(clickListener);
                findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_next).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.iv_next).setVisibility(View.GONE);
        }

        enterButton.setOnClickListener(clickListener);
    }

    /**
     * Must run before initData, because bindLessonInfo and bindPreview write to these views and to
     * previewAdapter.
     */
    private void initViews() {
        coverImage = findViewById(R.id.iv_cover);
        courseTypeText = findViewById(R.id.tv_course_type);
        titleView = findViewById(R.id.tv_title);
        timeText = findViewById(R.id.tv_time);
        memberCountText = findViewById(R.id.tv_member_count);
        teacherInfoText = findViewById(R.id.tv_teacher_info);
        briefText = findViewById(R.id.tv_brief);

        knowledgeLabel = findViewById(R.id.tv_knowledge);
        knowledgeList = findViewById(R.id.rv_knowledge);
        extendText = findViewById(R.id.tv_extend);
        enterButton = findViewById(R.id.tv_enter);

        gradeText = findViewById(R.id.tv_grade);
        schoolText = findViewById(R.id.tv_school);
        headImage = findViewById(R.id.iv_head_image);
        recommendText = findViewById(R.id.tv_recommend);
        previewLabel = findViewById(R.id.tv_preview);
        previewList = findViewById(R.id.rv_preview);

        chapterRootLayout = findViewById(R.id.gjj_not_start_chapter_ll_root);
        chapterGroupLayout = findViewById(R.id.gjj_not_start_chapter_ll_group);
        resourceRootLayout = findViewById(R.id.gjj_not_start_res_ll_root);
        resourceGroupLayout = findViewById(R.id.gjj_not_start_res_ll_group);

        LinearLayoutManager previewManager = new LinearLayoutManager(this);
        previewManager.setOrientation(RecyclerView.VERTICAL);
        previewList.setLayoutManager(previewManager);

        // The list is created here and handed to the adapter once. Later updates mutate it in
        // place.
        previewFiles = new ArrayList<>();
        previewAdapter = new CourseFileAdapter(this, 3);
        previewAdapter.setData(previewFiles);
        previewAdapter.setOnItemActionListener(previewClickListener);
        previewList.setAdapter(previewAdapter);

        extendText.setOnClickListener(v -> toggleKnowledgeFold(v));
    }

    //知识点展开和收起
    private void toggleKnowledgeFold(View view) {
        if (lesson.getKnowledges() != null && lesson.getKnowledges().size() > 3) {
            if (knowledgeShown.size() < lesson.getKnowledges().size()) {
                //展开
                extendText.setText(R.string.unfold_all);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_unfold_arrow);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
                // are set to its intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                extendText.setCompoundDrawables(null, null, drawable, null);
                knowledgeShown.clear();
                knowledgeShown.addAll(lesson.getKnowledges());
            } else {
                //关闭
                extendText.setText(R.string.fold_all);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_fold_arrow);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                extendText.setCompoundDrawables(null, null, drawable, null);
                knowledgeShown.clear();
                knowledgeShown.add(lesson.getKnowledges().get(0));
                knowledgeShown.add(lesson.getKnowledges().get(1));
                knowledgeShown.add(lesson.getKnowledges().get(2));
                // The "..." placeholder is an ordinary list item. The adapter shows it as a chip,
                // and the span lookup sizes it by its length of 3.
                knowledgeShown.add("...");
            }
            knowledgeAdapter.notifyDataSetChanged();
        } else {
            //不超过三个知识点
            extendText.setVisibility(View.GONE);
        }

    }

    /**
     * Shared by the knowledge adapter and the span lookup, and mutated in place by bindKnowledge
     * and toggleKnowledgeFold. It is initialized with the instance, so it exists before onCreate.
     */
    private List<String> knowledgeShown = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_start_course);
        // The order matters. Views must exist before initData binds data, and bindClickListeners
        // needs lessonToTeacher, which initData reads.
        initViews();
        initData();
        bindClickListeners();
    }

    /**
     * Always passes the lesson object, so the opened page takes the serialized branch of initData.
     * It is started for a result with REQUEST_CODE, and onBackPressed answers with RESULT_OK.
     */
    public static void launch(Activity context, GootsNotStartLessonBean data, boolean lessonToTeacher) {

        Intent intent = new Intent();
        intent.setClass(context, CourseNotStartActivity.class);
        intent.putExtra(EXTRA_COURSE_INFO, data);
        intent.putExtra("lesson_to_teacher", lessonToTeacher);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    //绑定课程资源
    private void bindResources() {
        //章节资源显示与否
        chapterRootLayout.setVisibility(
                (!TextUtils.isEmpty(lesson.getChapter_name())) ? View.VISIBLE : View.GONE);
        resourceRootLayout.setVisibility(
                (lesson.getRecomend_resources() != null
                        && lesson.getRecomend_resources().size() > 0) ? View.VISIBLE : View.GONE);

        // Both groups are emptied first, so repeated refreshViews calls rebuild the rows instead
        // of appending duplicates.
        chapterGroupLayout.removeAllViews();
        resourceGroupLayout.removeAllViews();

        //绑定章节资源
        if (!TextUtils.isEmpty(lesson.getChapter_name())) {
            // With a null parent, the inflated item's own layout_ attributes are not applied.
            // addView then gives it default LinearLayout params.
            View chapterView = LayoutInflater.from(this).inflate(R.layout.not_start_chapter_res_tv_item_layout, null);
            TextView gjjTv = chapterView.findViewById(R.id.gjj_tv);
            gjjTv.setText(lesson.getChapter_name());
            chapterGroupLayout.addView(chapterView);
        }

        //绑定推荐资源
        if (lesson.getRecomend_resources() != null && lesson.getRecomend_resources().size() > 0) {
            // Each row's listener captures its own final resource.
            for (final GootsResourcesBean resource : lesson.getRecomend_resources()) {
                View resourceView = LayoutInflater.from(this).inflate(R.layout.not_start_chapter_res_tv_item_layout, null);
                TextView gjjTv = resourceView.findViewById(R.id.gjj_tv);
                gjjTv.setText(resource.getTitle());
                gjjTv.setTextColor(Color.parseColor("#40d0ad"));
                gjjTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Video and audio open the micro-course detail with an "app_live_lesson"
                        // play record. Documents open ImageViewbigActivity with the ids, where a
                        // missing id becomes "". Other non-empty types do nothing, and an empty
                        // type shows the unsupported toast.
                        if (!TextUtils.isEmpty(resource.getAsset_type())) {
                            if (TextUtils.equals(resource.getAsset_type(), "video") ||
                                    TextUtils.equals(resource.getAsset_type(), "audio")) {
                                ActivityNavigator.openMicroCourseDetail(CourseNotStartActivity.this, resource, false, "", new ResourcePlayRecordBody("app_live_lesson"));
                            } else if (TextUtils.equals(resource.getAsset_type(), "document")) {
                                String resourceId =
                                        !TextUtils.isEmpty(resource.getId()) ? resource.getId() : "";
                                String assetId =
                                        !TextUtils.isEmpty(resource.getAsset_id()) ? resource.getAsset_id() : "";
                                ImageViewbigActivity.start(activity2, resourceId, assetId, resource.getUpload_origin());
                            }
                        } else {
                            ToastHelper.showToastText("很抱歉，暂不支持打开当前资源。");
                        }
                    }
                });
                resourceGroupLayout.addView(resourceView);
            }
        }
    }

    //绑定课程信息
    @SuppressLint("SetTextI18n")
    private void bindLessonInfo() {
        // A null lesson makes this a no-op. Otherwise it fills the header views, resets the count
        // from the lesson, starts the teacher request and refreshes the rest of the page.
        if (lesson == null) {
            return;
        }
        //获取屏幕宽度
        int imageHeight = ViewUtils2.getScreenWidth(this);
        imageHeight = imageHeight * 9 / 16;
        //加载封面
        ImageLoader.getInstance().loadImage(this, lesson.getCover_img(), R.mipmap.ic_course_1, coverImage);
        //设置标题
        setTitleText(lesson.getTitle());
        // The share listener is attached only here, after lesson is known to be non-null, so the
        // share branch of clickListener always has a lesson.
        shareImage.setVisibility(View.VISIBLE);
        shareImage.setOnClickListener(clickListener);

        titleView.setText(lesson.getTitle());
        timeText.setText("开课时间：" + DateUtils.formatTime(DateUtils.parse(lesson.getStart_time(), null)) + "  预计" + formatDuration());
        //面向年级
        StringBuilder gradesBuilder = new StringBuilder();
        // Grade codes are mapped to names and joined with " / ", so two grades show as "name1 /
        // name2". The separator depends on whether the builder already has text, so an empty first
        // name drops the leading " / ".
        if (lesson.getGrade() != null && lesson.getGrade().size() > 0) {
            for (int i = 0; i < lesson.getGrade().size(); i++) {
                if (TextUtils.isEmpty(gradesBuilder.toString())) {
                    gradesBuilder.append(CodeDBManager.getManager().getNameByCode(lesson.getGrade().get(i)));
                } else {
                    gradesBuilder.append(" / ");
                    gradesBuilder.append(CodeDBManager.getManager().getNameByCode(lesson.getGrade().get(i)));
                }
            }
        }
        gradeText.setText("面向年级：" + gradesBuilder.toString());

        // Only the lecture type gets the lecture style. Every other live type is shown as
        // interactive.
        if (lesson.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_LECTURE) {
            courseTypeText.setText(R.string.lecture_class);
            courseTypeText.setBackgroundResource(R.drawable.shape_radius10_e4f0ff);
            courseTypeText.setTextColor(Color.parseColor("#4F9FFE"));
        } else {
            courseTypeText.setText(R.string.interactive_class);
            courseTypeText.setBackgroundResource(R.drawable.shape_radius10_f4e8fd);
            courseTypeText.setTextColor(Color.parseColor("#B46CE3"));
        }

        // The count is reset to the server value on each bind. This discards any local change from
        // enroll or cancel.
        enrollCount = lesson.getEnroll_student_count();
        memberCountText.setText(enrollCount + "人报名");

        briefText.setText(lesson.getSynopsis());
        //推荐语
        if (lesson.isRecommend() && !TextUtils.isEmpty(lesson.getRecommend_reason())) {
            recommendText.setVisibility(View.VISIBLE);
            recommendText.setText("推荐语：" + lesson.getRecommend_reason());
        } else {
            recommendText.setVisibility(View.GONE);
        }

        loadTeacherInfo();
        refreshViews();
    }

    /**
     * Restyles the enter button from the lesson's apply state, live type and count. It does
     * nothing while the local count is above the lesson's stored count. An empty state offers
     * enrollment. An applied lecture or interactive lesson offers cancellation. An interactive
     * lesson at or above APPLY_MAX is disabled and grey. Everything else offers enrollment. For
     * example, an unapplied interactive lesson whose count equals APPLY_MAX is disabled.
     */
    private void refreshEnrollState() {
        if (enrollCount > lesson.getEnroll_student_count()) return;
        enrollCount = lesson.getEnroll_student_count();

        if (TextUtils.isEmpty(lesson.getApply_state())) {
            enterButton.setText(R.string.course_enroll);
            enterButton.setEnabled(true);
            enterButton.setBackgroundColor(Color.parseColor("#2ec4a9"));
        } else if (lesson.getApply_state().equals(GootsNotStartLessonBean.APPLYED) && lesson.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_LECTURE) {
            enterButton.setText(R.string.course_cancel_enroll);
            enterButton.setEnabled(true);
            enterButton.setBackgroundColor(Color.parseColor("#FFB13C"));
        } else if (lesson.getApply_state().equals(GootsNotStartLessonBean.APPLYED) && lesson.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_INTERACTIVE) {
            enterButton.setText(R.string.course_cancel_enroll);
            enterButton.setEnabled(true);
            enterButton.setBackgroundColor(Color.parseColor("#FFB13C"));
        } else if (lesson.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_INTERACTIVE &&
                enrollCount >= GootsNotStartLessonBean.APPLY_MAX) {
            enterButton.setText(R.string.course_enroll_max);
            enterButton.setEnabled(false);
            enterButton.setBackgroundColor(Color.parseColor("#dddddd"));
        } else {
            enterButton.setText(R.string.course_enroll);
            enterButton.setEnabled(true);
            enterButton.setBackgroundColor(Color.parseColor("#2ec4a9"));
        }
    }

    //绑定知识点
    private void bindKnowledge() {
        // More than three names start collapsed with the toggle visible. One to three are shown in
        // full with the toggle hidden. None hides the list and shows the course_not label.
        if (lesson.getKnowledges() != null && lesson.getKnowledges().size() > 0) {
            if (lesson.getKnowledges().size() > 3) {
                //显示展开
                extendText.setVisibility(View.VISIBLE);
                extendText.setText(R.string.fold_all);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_fold_arrow);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                extendText.setCompoundDrawables(null, null, drawable, null);

                knowledgeShown.clear();
                knowledgeShown.add(lesson.getKnowledges().get(0));
                knowledgeShown.add(lesson.getKnowledges().get(1));
                knowledgeShown.add(lesson.getKnowledges().get(2));
                knowledgeShown.add("...");
            } else {
                extendText.setVisibility(View.GONE);
                knowledgeShown.clear();
                knowledgeShown.addAll(lesson.getKnowledges());
            }

            //布局管理
            int elementWidth = DensityUtils.dp2px(47);
            int textWidth = DensityUtils.sp2px(16);
            // The span count is roughly how many 16sp characters fit beside a 47dp margin. For
            // example, on a 1080 px screen where both helpers scale by 3, (1080 - 141) / 48 gives
            // 19 spans.
            int itemCount = (ViewUtils2.getScreenWidth(this) - elementWidth) / textWidth;
            GridLayoutManager layoutManager = new GridLayoutManager(this, itemCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A name shorter than half the span count takes its length plus one span.
                    // Longer names take a full row. For example, with 19 spans the half is 9:
                    // "..." takes 4 spans, and a 9-character name takes all 19.
                    int length = knowledgeShown.get(position).length();
                    if (length < itemCount / 2) {
                        return length + 1;
                    } else {
                        if (length + 1 > itemCount / 2) {
                            return itemCount;
                        } else {
                            return itemCount / 2;
                        }
                    }
                }
            });
            knowledgeList.setLayoutManager(layoutManager);

            //适配器
            knowledgeAdapter = new AppointmentDateAdapter(this, knowledgeShown, 0);
            knowledgeList.setAdapter(knowledgeAdapter);
            //滑动冲突
            knowledgeList.setNestedScrollingEnabled(false);

            knowledgeList.setVisibility(View.VISIBLE);
            knowledgeAdapter.notifyDataSetChanged();
            knowledgeLabel.setVisibility(View.GONE);
        } else {
            knowledgeList.setVisibility(View.GONE);
            knowledgeLabel.setVisibility(View.VISIBLE);
            knowledgeLabel.setText(R.string.course_not);
        }
    }

    private void bindPreview() {
        // When files exist, the shared list is cleared and refilled with the lesson's entities,
        // which replaces any entities held before. When there are none, the section is only hidden
        // and the list keeps its old contents.
        if (lesson.getPreview_files() != null && lesson.getPreview_files().size() > 0) {
            previewLabel.setVisibility(View.VISIBLE);
            previewList.setVisibility(View.VISIBLE);

            previewFiles.clear();
            previewAdapter.notifyDataSetChanged();

            previewFiles.addAll(lesson.getPreview_files());
            previewAdapter.notifyDataSetChanged();
        } else {
            previewLabel.setVisibility(View.GONE);
            previewList.setVisibility(View.GONE);
        }
    }

    //刷新界面
    private void refreshViews() {
        // Does nothing until a lesson has been bound. It then rebuilds knowledge points, the
        // enroll button, previews and resources in that order.
        if (lesson == null) {
            return;
        }

        bindKnowledge();

        refreshEnrollState();

        bindPreview();

        bindResources();
    }

    @Override
    public void onBackPressed() {
        // Sends RESULT_OK so a caller that used REQUEST_CODE gets a result. The course info key
        // carries an empty string rather than the lesson.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_COURSE_INFO, "");
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

}
