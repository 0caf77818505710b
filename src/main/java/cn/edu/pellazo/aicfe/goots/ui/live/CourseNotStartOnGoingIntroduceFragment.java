/*
 * Shows the introduction tab for a live lesson that has not started or is in progress: title,
 * start time and length, grades, class type, enrolment count, synopsis, teacher card, knowledge
 * tags, preview files, chapter and recommended resources. The lesson comes either as a serialized
 * bean in the arguments or as an id alone. loadData first binds whatever bean the arguments held,
 * then loadLesson fetches the full lesson and binds it again. Each bind runs refreshViews, which
 * rebuilds the knowledge grid, the preview list and the chapter and resource rows, and tells the
 * LessonLoadListener. Preview files can be downloaded through DownloadHelper and opened once they
 * are on disk.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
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
import cn.edu.pellazo.aicfe.goots.adapter.PreviewFileAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.PreviewFileEntity;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.api.CoachClaimApi;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.utils.TimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课程简介
 */
public class CourseNotStartOnGoingIntroduceFragment extends BaseFragment {

    /**
     * Argument keys read back in readArguments; the teacher-entry flag uses the literal key
     * "lesson_to_teacher" in both factories and in readArguments, so all three must change
     * together.
     */
    private static String ARG_COURSE_INFO = "course_info";
    private static String ARG_LESSON_ID = "lesson_id";
    private TextView courseTypeView;
    private TextView titleView;
    private TextView timeView;
    private TextView memberCountView;
    private TextView teacherInfoView;
    private TextView previewTitleView;
    private RecyclerView previewRecycler;
    private PreviewFileAdapter previewAdapter;
    /**
     * This same list object is handed to previewAdapter in bindViews, and setupPreviewList clears
     * and refills it in place, so the adapter always sees the current files.
     */
    private List<PreviewFileEntity> previewFiles = new ArrayList<>();
    private TextView briefView;
    private TextView knowledgeEmptyView;
    private RecyclerView knowledgeRecycler;
    private TextView extendView;
    private AppointmentDateAdapter knowledgeAdapter;
    private ImageView headImageView;
    private TextView gradeView;
    private TextView schoolView;
    private TextView recommendView;

    private LinearLayout chapterRootLayout;
    private LinearLayout chapterGroupLayout;
    private LinearLayout resourceRootLayout;
    private LinearLayout resourceGroupLayout;

    /**
     * Holds the bean from the arguments, or null when the fragment was made from an id, until
     * loadLesson replaces it with the fetched detail; most fill methods dereference it without a
     * check.
     */
    private GootsNotStartLessonBean lesson;
    private String lessonId;
    /**
     * When true, and the app is in double mode with a double student role, the teacher row opens
     * the teacher's page.
     */
    private boolean lessonToTeacher = false;
    /**
     * Shared with knowledgeAdapter; it holds either every knowledge name or the first three
     * followed by a "..." entry, and toggleKnowledgeFold tells the two states apart by that last
     * entry.
     */
    private List<String> knowledgeList = new ArrayList<>();
    private GuideTeacherInfo guideTeacher;
    /**
     * Optional listener; it is only called if it was set before the lesson response or a refresh
     * arrives.
     */
    private LessonLoadListener lessonLoadListener;

    /**
     * Handles taps on a preview file: it opens the local copy if one exists, starts a download if
     * none has begun, and otherwise does nothing while a download is under way.
     */
    private PreviewFileAdapter.OnPreviewClickListener previewClickListener = new PreviewFileAdapter.OnPreviewClickListener() {
        @Override
        public void onPreviewClick(int type, int position) {
            // Leaves early when the list is missing; later lookup errors are caught by the outer
            // catch.
            if (previewFiles == null || previewFiles.size() < position) {
                return;
            }

            try {
                PreviewFileEntity fileEntity = previewFiles.get(position);

                //文件路径已失效
                if (fileEntity == null || TextUtils.isEmpty(fileEntity.getAccess_url())) {
                    ToastUtils.show("文件路径已失效，无法下载文件。");
                    return;
                }

                // The local path is the download root joined with a path built from the file's
                // access URL and name, the same pair startDownload uses to choose its target.
                String downloadRoot = FileUtils.getDownloadDir();
                String relativePath = FileUtils.getRelativePath(fileEntity.getAccess_url(), fileEntity.getFile_name());
                File file = new File(downloadRoot + relativePath);
                // A file on disk or a progress of 100 means open it; progress 0 means start a
                // download; any value between 1 and 99 is a download still running, so the tap is
                // ignored.
                if (file.exists() || fileEntity.getProgress() == 100) {
                    try {
                        // 打开文件
                        Intent intent = FileUtils.getOpenFileIntent(downloadRoot + relativePath);
                        // resolveActivity is checked first so a missing viewer app shows a toast
                        // instead of relying only on ActivityNotFoundException.
                        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            startActivity(intent);
                        } else {
                            ToastUtils.show("未找到打开文件的应用程序");
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.show("未找到打开文件的应用程序");
                    }
                } else if (fileEntity.getProgress() == 0) {
                    //开始下载
                    startDownload(fileEntity);
                }
            } catch (Exception e) {
                // Any exception while looking up or opening the entry ends in the same
                // invalid-path toast instead of reaching the caller.
                e.printStackTrace();
                ToastUtils.show("文件路径已失效，无法下载文件。");
            }
        }
    };

    /**
     * Records the file in the course cache database and starts a download; the callbacks write
     * progress back into the same entity the adapter shows, so its row reflects the state and
     * later taps choose open or retry.
     */
    private void startDownload(PreviewFileEntity previewFileEntity) {
        if (previewFileEntity == null || TextUtils.isEmpty(previewFileEntity.getAccess_url())) {
            ToastUtils.show("文件路径已失效，无法下载文件。");
            return;
        }
        // The toast shows before the URL is checked for reachability, so it only confirms the
        // request was queued.
        ToastUtils.show(R.string.add_download);
        String downloadUrl = previewFileEntity.getAccess_url();
        String downloadRoot = FileUtils.getDownloadDir();
        String relativePath = FileUtils.getRelativePath(previewFileEntity.getAccess_url(), previewFileEntity.getFile_name());

        // Example: root "/sdcard/dl" and relative "a/b.pdf" have no slash between them, so the
        // path becomes "/sdcard/dl/a/b.pdf"; if either side already has one, the two are simply
        // joined.
        String targetFilePath = downloadRoot + relativePath;
        if (!downloadRoot.endsWith("/") && !relativePath.startsWith("/")) // 根目录与相对路径之间补上分隔符
            targetFilePath = downloadRoot + "/" + relativePath;

        //保存到数据库
        CourseCacheDBManager.getManager().insert(previewFileEntity, lesson.getTitle(), downloadUrl, targetFilePath);
        // DownloadHelper gets the root and relative path separately, while the database row gets
        // the joined targetFilePath; each callback redraws the whole preview list.
        DownloadHelper.downloadFile(downloadUrl, downloadRoot, relativePath, null, new DownloadHelper.DownloadCallback() {
            @Override
            public void onComplete(BaseDownloadTask task) {
                ToastUtils.show("教学课件下载完成");
                // Progress 100 makes the next tap open the file even if the exists check fails.
                previewFileEntity.setProgress(100);
                previewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(BaseDownloadTask task, Throwable error) {
                ToastUtils.show("教学课件下载失败");
                // Resetting to 0 lets the next tap start the download again.
                previewFileEntity.setProgress(0);
                previewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(BaseDownloadTask task) {
                // The bytes so far are scaled to a 0 to 100 share of the total. Multiplying before dividing
                // keeps integer precision, so 512 and 2048 give 25; an unknown or zero total gives 0.
                int total = task.getSmallFileTotalBytes();
                int progress = total > 0 ? (int) ((long) task.getSmallFileSoFarBytes() * 100 / total) : 0;
                LogUtils.d("downloadFile progress:" + progress);
                previewFileEntity.setProgress(progress);
                previewAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Takes the lesson duration in seconds. Example: 3725 gives 1 hour, 2 minutes, 5 seconds and
     * returns the hours-and-minutes text with seconds dropped; 150 gives 2 minutes only; 45 gives
     * 45 seconds. It needs lesson to be non-null.
     */
    private String formatDuration() {
        int duration = lesson.getDuration();
        int hours = duration / 60 / 60;
        int minutes = (duration - hours * 60 * 60) / 60;
        int seconds = (duration - hours * 60 * 60 - minutes * 60);
        if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        } else if (minutes > 0) {
            return minutes + "分钟";
        }
        return seconds + "秒";
    }


    /**
     * Builds the fragment around a full lesson bean, so its content can be shown before the
     * network answer arrives.
     */
    public static CourseNotStartOnGoingIntroduceFragment newInstanceWithBean(GootsNotStartLessonBean lesson, boolean lessonToTeacher) {
        CourseNotStartOnGoingIntroduceFragment fragment = new CourseNotStartOnGoingIntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_COURSE_INFO, lesson);
        bundle.putBoolean("lesson_to_teacher", lessonToTeacher);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the fragment from an id only; nothing is shown until loadLesson's response comes
     * back.
     */
    public static CourseNotStartOnGoingIntroduceFragment newInstanceWithLessonId(String lessonId, boolean lessonToTeacher) {
        CourseNotStartOnGoingIntroduceFragment fragment = new CourseNotStartOnGoingIntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_LESSON_ID, lessonId);
        bundle.putBoolean("lesson_to_teacher", lessonToTeacher);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fetches the lesson's teacher and fills the teacher row, school line and avatar; it needs
     * lesson to be non-null and is started from bindLessonData, so it runs again on every bind.
     */
    private void loadTeacherInfo() {
        ApiClient.create(CoachClaimApi.class).getTeacher(lesson.getTeacher_id()).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                ToastUtils.show(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful()) {
                    guideTeacher = response.body();
                    if (guideTeacher == null) {
                        ToastUtils.show("获取数据失败");
                        return;
                    }

                    // Builds "name / course / first honorary title" with names looked up from
                    // codes, adding " / " only when text is already present. Example: an empty
                    // real name and course "Math" give just "Math".
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(guideTeacher.getReal_name());
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        stringBuilder.append(" / ");
                        stringBuilder.append(CodeDBManager.getManager().getNameByCode(guideTeacher.getCourse()));
                    } else {
                        stringBuilder.append(CodeDBManager.getManager().getNameByCode(guideTeacher.getCourse()));
                    }

                    if (guideTeacher.getHonorary_titles() != null && guideTeacher.getHonorary_titles().size() > 0) {
                        if (!TextUtils.isEmpty(stringBuilder.toString())) {
                            stringBuilder.append(" / ");
                            stringBuilder.append(CodeDBManager.getManager().getNameByCode(guideTeacher.getHonorary_titles().get(0)));
                        } else {
                            stringBuilder.append(CodeDBManager.getManager().getNameByCode(guideTeacher.getHonorary_titles().get(0)));
                        }
                    }

                    teacherInfoView.setText(stringBuilder.toString());

                    // School line is the area name, a space, then the school name; the space is
                    // skipped when the area name is empty.
                    StringBuilder schoolBuilder = new StringBuilder();
                    schoolBuilder.append(CodeDBManager.getManager().getNameByCode(guideTeacher.getArea()));
                    if (!TextUtils.isEmpty(schoolBuilder.toString())) {
                        schoolBuilder.append(" ");
                        schoolBuilder.append(guideTeacher.getSchool_name());
                    } else {
                        schoolBuilder.append(guideTeacher.getSchool_name());
                    }
                    schoolView.setText(schoolBuilder.toString());
                    // The avatar is the woman icon only for the exact sex value "女"; any other
                    // value, including null, gets the man icon.
                    if ("女".equals(guideTeacher.getSex())) {
                        headImageView.setImageResource(R.mipmap.icon_head_portrait_woman);
                    } else {
                        headImageView.setImageResource(R.mipmap.icon_head_portrait_man);
                    }
                } else {     //其他接口错误
                    ToastUtils.show("获取数据失败");
                }
            }
        });
    }

    /**
     * An id in the arguments wins over a bean; when only a bean is given, the id for loadLesson is
     * taken from it, and a missing bean leaves both null.
     */
    @Override
    public void readArguments(Bundle bundle) {
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString(ARG_LESSON_ID))) {
                lessonId = getArguments().getString(ARG_LESSON_ID);
            } else {
                lesson = (GootsNotStartLessonBean) getArguments().getSerializable(ARG_COURSE_INFO);
                if (lesson != null) {
                    lessonId = lesson.getLive_lesson_id();
                }
            }

            lessonToTeacher = getArguments().getBoolean("lesson_to_teacher");
        }
    }

    /**
     * Looks up all views, wires the preview list to the shared previewFiles list, and sets the
     * fold toggle and teacher entry; the knowledge adapter is made later, in setupKnowledgeList.
     */
    @Override
    public void bindViews() {
        courseTypeView = rootView.findViewById(R.id.tv_course_type);
        titleView = rootView.findViewById(R.id.tv_title);
        timeView = rootView.findViewById(R.id.tv_time);
        memberCountView = rootView.findViewById(R.id.tv_member_count);
        teacherInfoView = rootView.findViewById(R.id.tv_teacher_info);
        briefView = rootView.findViewById(R.id.tv_brief);
        knowledgeEmptyView = rootView.findViewById(R.id.tv_knowledge);
        knowledgeRecycler = rootView.findViewById(R.id.rv_knowledge);
        extendView = rootView.findViewById(R.id.tv_extend);
        gradeView = rootView.findViewById(R.id.tv_grade);
        schoolView = rootView.findViewById(R.id.tv_school);
        headImageView = rootView.findViewById(R.id.iv_head_image);
        recommendView = rootView.findViewById(R.id.tv_recommend);
        previewTitleView = rootView.findViewById(R.id.tv_preview);
        previewRecycler = rootView.findViewById(R.id.rv_preview);

        chapterRootLayout = rootView.findViewById(R.id.gjj_not_start_chapter_ll_root);
        chapterGroupLayout = rootView.findViewById(R.id.gjj_not_start_chapter_ll_group);
        resourceRootLayout = rootView.findViewById(R.id.gjj_not_start_res_ll_root);
        resourceGroupLayout = rootView.findViewById(R.id.gjj_not_start_res_ll_group);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        previewRecycler.setLayoutManager(layoutManager);
        previewAdapter = new PreviewFileAdapter(context, 3);
        previewAdapter.setData(previewFiles);
        previewAdapter.setOnPreviewClickListener(previewClickListener);
        previewRecycler.setAdapter(previewAdapter);

        // The fold toggle uses knowledgeAdapter, which exists only after setupKnowledgeList has
        // run with a non-empty knowledge list.
        extendView.setOnClickListener(this::toggleKnowledgeFold);

        initTeacherEntry();
    }

    /**
     * The arrow is visible, and the teacher row clickable, only when the double-mode flag, the
     * double student role and lessonToTeacher are all true; in every other case the arrow is
     * hidden and no click handler is set.
     */
    private void initTeacherEntry() {
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double") && AppPreferences.getInstance().isStudentRoleDouble()) {
            if (lessonToTeacher) {
                View teacherInfoContainer = rootView.findViewById(R.id.rl_teacher_info);
                teacherInfoContainer.setOnClickListener(this::openTeacherInfo);
                rootView.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.iv_next).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.iv_next).setVisibility(View.GONE);
        }
    }

    private void openTeacherInfo(View view) {
        // Made from an id alone, the fragment has no lesson, and so no teacher, until loadLesson's
        // answer comes.
        if (lesson == null) {
            return;
        }
        TeacherInfoActivity.start(activity, lesson.getTeacher_id());
    }

    /**
     * Switches between the full list and the first three names plus "...". Example with 5 names:
     * the short list has size 4, under 5, so it expands; the full list has size 5 and does not end
     * in "...", so it collapses. With 4 names, the short list has size 4, matching the count, but
     * ends in "...", so it expands.
     */
    private void toggleKnowledgeFold(View view) {
        if (lesson.getKnowledges() == null || lesson.getKnowledges().size() <= 3) {
            extendView.setVisibility(View.GONE);
            return;
        }

        if (knowledgeList.size() >= lesson.getKnowledges().size() && !TextUtils.equals(knowledgeList.get(knowledgeList.size() - 1), "...")) {
            extendView.setText(R.string.fold_all);
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_fold_arrow);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            extendView.setCompoundDrawables(null, null, drawable, null);
            knowledgeList.clear();
            knowledgeList.add(lesson.getKnowledges().get(0));
            knowledgeList.add(lesson.getKnowledges().get(1));
            knowledgeList.add(lesson.getKnowledges().get(2));
            knowledgeList.add("...");
        } else {
            extendView.setText(R.string.unfold_all);
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_unfold_arrow);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            extendView.setCompoundDrawables(null, null, drawable, null);
            knowledgeList.clear();
            knowledgeList.addAll(lesson.getKnowledges());
        }
        knowledgeAdapter.notifyDataSetChanged();
    }

    // 章节和资源
    private void fillChapterAndResources() {
        // Each section is hidden when it has nothing to show: no chapter name, or a null or empty
        // resource list.
        chapterRootLayout.setVisibility(TextUtils.isEmpty(lesson.getChapter_name()) ? View.GONE : View.VISIBLE);
        resourceRootLayout.setVisibility((lesson.getRecomend_resources() == null || lesson.getRecomend_resources().size() <= 0) ? View.GONE : View.VISIBLE);
        // Both groups are emptied first because this runs on every refresh, which can happen twice
        // per response; without it, rows would pile up.
        chapterGroupLayout.removeAllViews();
        resourceGroupLayout.removeAllViews();
        if (!TextUtils.isEmpty(lesson.getChapter_name())) {
            // Rows are inflated with no parent, so the item layout's own layout parameters are not
            // applied when the row is added.
            View chapterItem = LayoutInflater.from(context).inflate(R.layout.not_start_chapter_res_tv_item_layout, null);
            TextView chapterGroupItemTv = chapterItem.findViewById(R.id.gjj_tv);
            chapterGroupItemTv.setText(lesson.getChapter_name());
            chapterGroupLayout.addView(chapterItem);
        }

        if (lesson.getRecomend_resources() != null && lesson.getRecomend_resources().size() > 0) {
            for (GootsResourcesBean resource : lesson.getRecomend_resources()) {
                View resItem = LayoutInflater.from(context).inflate(R.layout.not_start_chapter_res_tv_item_layout, null);
                TextView resGroupItemTv = resItem.findViewById(R.id.gjj_tv);
                resGroupItemTv.setText(resource.getTitle());
                resGroupItemTv.setTextColor(Color.parseColor("#40d0ad"));
                resGroupItemTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Video and audio open through CoachClaimRouter with a live-lesson play
                        // record; documents open in ImageViewbigActivity; any other non-empty type
                        // does nothing; an empty type shows the unsupported toast.
                        if (!TextUtils.isEmpty(resource.getAsset_type())) {

                            if (TextUtils.equals(resource.getAsset_type(), "video") || TextUtils.equals(resource.getAsset_type(), "audio")) {
                                CoachClaimRouter.openResource(context, resource, false, "", new ResourcePlayRecordBody("app_live_lesson"));
                            } else if (TextUtils.equals(resource.getAsset_type(), "document")) {
                                // Missing ids are passed as empty strings instead of null.
                                String id = "";
                                String assetId = "";

                                if (!TextUtils.isEmpty(resource.getId())) {
                                    id = resource.getId();
                                }

                                if (!TextUtils.isEmpty(resource.getAsset_id())) {
                                    assetId = resource.getAsset_id();
                                }

                                ImageViewbigActivity.start(activity, id, assetId, resource.getUpload_origin());
                            }
                        } else {
                            ToastUtils.show("很抱歉，暂不支持打开当前资源。");
                        }
                    }
                });
                resourceGroupLayout.addView(resItem);
            }
        }
    }

    /**
     * Does nothing without a lesson. Otherwise it fills the header fields, starts the teacher
     * request and then refreshes the lists, so a bean from the arguments shows at once while the
     * full lesson is still loading.
     */
    private void bindLessonData() {
        if (lesson == null) {
            return;
        }

        titleView.setText(lesson.getTitle());
        // Start time is parsed and reformatted by TimeUtils, then followed by the estimated length
        // from formatDuration.
        timeView.setText("开课时间：" + TimeUtils.format(TimeUtils.parse(lesson.getStart_time(), null)) + "  预计" + formatDuration());

        StringBuilder stringBuilder = new StringBuilder();
        // Grade codes become names joined with " / "; an empty or null grade list leaves only the
        // label.
        if (lesson.getGrade() != null && lesson.getGrade().size() > 0) {
            for (int i = 0; i < lesson.getGrade().size(); i++) {

                if (TextUtils.isEmpty(stringBuilder.toString())) {
                    stringBuilder.append(CodeDBManager.getManager().getNameByCode(lesson.getGrade().get(i)));
                } else {
                    stringBuilder.append(" / ");
                    stringBuilder.append(CodeDBManager.getManager().getNameByCode(lesson.getGrade().get(i)));
                }
            }
        }

        gradeView.setText("面向年级：" + stringBuilder.toString());
        // Lecture and recorded lessons get the lecture badge and blue style; every other live type
        // gets the interactive badge and purple style.
        if (lesson.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_LECTURE || lesson.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_RECORDED) {
            courseTypeView.setText(R.string.lecture_class);
            courseTypeView.setBackgroundResource(R.drawable.shape_radius10_e4f0ff);
            courseTypeView.setTextColor(Color.parseColor("#4F9FFE"));
        } else {
            courseTypeView.setText(R.string.interactive_class);
            courseTypeView.setBackgroundResource(R.drawable.shape_radius10_f4e8fd);
            courseTypeView.setTextColor(Color.parseColor("#B46CE3"));
        }

        memberCountView.setText(lesson.getEnroll_student_count() + "人报名");
        briefView.setText(lesson.getSynopsis());

        if (lesson.isRecommend() && !TextUtils.isEmpty(lesson.getRecommend_reason())) {
            recommendView.setVisibility(View.VISIBLE);
            recommendView.setText("推荐语：" + lesson.getRecommend_reason());
        } else {
            recommendView.setVisibility(View.GONE);
        }

        loadTeacherInfo();
        refreshViews();
    }

    /**
     * Builds the knowledge tag grid from lesson's names, starting collapsed to three plus "..."
     * when there are more than three; with no names, it shows the empty text instead. It also
     * creates a new knowledgeAdapter on every call.
     */
    private void setupKnowledgeList() {
        if (lesson.getKnowledges() != null && lesson.getKnowledges().size() > 0) {

            if (lesson.getKnowledges().size() > 3) {
                extendView.setVisibility(View.VISIBLE);
                extendView.setText(R.string.fold_all);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_fold_arrow);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                extendView.setCompoundDrawables(null, null, drawable, null);
                knowledgeList.clear();
                knowledgeList.add(lesson.getKnowledges().get(0));
                knowledgeList.add(lesson.getKnowledges().get(1));
                knowledgeList.add(lesson.getKnowledges().get(2));
                knowledgeList.add("...");
            } else {
                extendView.setVisibility(View.GONE);
                knowledgeList.clear();
                knowledgeList.addAll(lesson.getKnowledges());
            }

            // Column count is about one column per 16sp character across the screen minus 47dp.
            // Example at 3x density on a 1080px screen: (1080 − 141) / 48 = 19 columns.
            final int spanCount = (ViewUtils2.getScreenWidth(activity) - DensityUtils.dp2px(47.0F)) / DensityUtils.sp2px(16.0F);
            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    String text = knowledgeList.get(position);
                    int length = text.length();

                    if (length < spanCount / 2) {
                        return length + 1;
                    }

                    if (length + 1 > spanCount / 2) {
                        return spanCount;
                    }

                    return spanCount / 2;
                }
            });
            knowledgeRecycler.setLayoutManager(layoutManager);
            knowledgeAdapter = new AppointmentDateAdapter(context, knowledgeList, 0);
            knowledgeRecycler.setAdapter(knowledgeAdapter);
            knowledgeRecycler.setNestedScrollingEnabled(false);
            knowledgeRecycler.setVisibility(View.VISIBLE);
            knowledgeAdapter.notifyDataSetChanged();
            knowledgeEmptyView.setVisibility(View.GONE);
        } else {
            knowledgeRecycler.setVisibility(View.GONE);
            knowledgeEmptyView.setVisibility(View.VISIBLE);
            knowledgeEmptyView.setText(R.string.course_not);
        }
    }

    /**
     * Shows the preview title and list only when the lesson has preview files; otherwise both are
     * hidden and any earlier items stay in previewFiles.
     */
    private void setupPreviewList() {
        if (lesson.getPreview_files() != null && lesson.getPreview_files().size() > 0) {
            previewTitleView.setVisibility(View.VISIBLE);
            previewRecycler.setVisibility(View.VISIBLE);
            // The list is refilled in place rather than replaced, because previewAdapter keeps a
            // reference to this same object.
            previewFiles.clear();
            previewAdapter.notifyDataSetChanged();
            previewFiles.addAll(lesson.getPreview_files());
            previewAdapter.notifyDataSetChanged();
        } else {
            previewTitleView.setVisibility(View.GONE);
            previewRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the lesson-dependent lists only when a lesson exists, but always tells the
     * listener, so onDataRendered also fires when no lesson is loaded.
     */
    private void refreshViews() {
        if (lesson != null) {
            setupKnowledgeList();
            setupPreviewList();
            fillChapterAndResources();
        }

        if (lessonLoadListener != null) {
            lessonLoadListener.onDataRendered();
        }
    }

    /**
     * Shows the argument bean at once, which does nothing for an id-only fragment, then asks the
     * server for the full lesson.
     */
    @Override
    public void loadData() {
        bindLessonData();
        loadLesson();
    }

    /**
     * Requests the lesson by lessonId. On success with a body, it turns knowledge codes into
     * names, stores the result as the lesson, notifies the listener and binds it. Responses and
     * failures that arrive after the fragment is detached are dropped.
     */
    public void loadLesson() {
        Callback<GootsNotStartLessonBean> callback = new Callback<GootsNotStartLessonBean>() {
            @Override
            public void onFailure(Call<GootsNotStartLessonBean> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // Failure still refreshes, so the listener gets onDataRendered on every outcome
                // that comes while the fragment is added.
                refreshViews();
            }

            @Override
            public void onResponse(Call<GootsNotStartLessonBean> call, Response<GootsNotStartLessonBean> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    GootsNotStartLessonBean detail = response.body();
                    if (detail != null) {
                        // Codes with no name in KnowledgeDBManager are left out. Example: codes k1
                        // and k2, where only k1 has a name, give a one-item list; the rest of the
                        // fragment only ever sees these names.
                        List<String> knowledges = new ArrayList<>(); // knowledges中放知识点名称
                        if (detail.getKnowledges() != null && detail.getKnowledges().size() > 0) {
                            for (String code : detail.getKnowledges()) {
                                String name = KnowledgeDBManager.getManager().getNameByCode(code);
                                if (!TextUtils.isEmpty(name))
                                    knowledges.add(name);
                            }
                        }
                        detail.setKnowledges(knowledges);
                        // The fetched detail fully replaces any bean from the arguments, including
                        // fields it leaves empty.
                        lesson = detail;
                        if (lessonLoadListener != null) {
                            lessonLoadListener.onLessonLoaded(lesson);
                        }
                        bindLessonData();
                    }
                }

                // This runs on every response to an added fragment, including non-success and an
                // empty body. After a successful bind, refreshViews has already run once inside
                // bindLessonData, so it runs twice.
                refreshViews();
            }
        };

        // The mode flag picks the endpoint and is treated as true when unset; initTeacherEntry
        // reads the same key through getBoolean.
        if (AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            ApiClient.create(CoachClaimApi.class).getDoubleModeLesson(lessonId).enqueue(callback);
        } else {
            ApiClient.create(CoachClaimApi.class).getLesson(lessonId).enqueue(callback);
        }
    }

    /**
     * Setting the listener after a response has been handled does not replay missed callbacks.
     */
    public void setLessonLoadListener(LessonLoadListener lessonLoadListener) {
        this.lessonLoadListener = lessonLoadListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_notstart_ongoing_introduce;
    }

    /**
     * onLessonLoaded fires only for a successful response with a body, before that lesson is
     * bound; onDataRendered fires on each refreshViews, so it can fire more than once per load.
     */
    public interface LessonLoadListener {

        void onLessonLoaded(GootsNotStartLessonBean lesson);

        void onDataRendered();

    }
}
