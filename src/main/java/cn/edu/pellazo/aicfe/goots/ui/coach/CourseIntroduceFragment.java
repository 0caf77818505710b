/*
 * Shows one lesson's details and lets the user cache the lesson and its handouts for offline use.
 * The screen covers the title, time, grades, course type, teacher, shared handout files and a list
 * of video segments. newInstance packs the lesson into arguments, and the fragment lifecycle then
 * runs in a fixed order: initData unpacks the lesson and registers for EventBus, initView binds
 * views and splits the video URL into segments, and loadData checks the local cache, probes media
 * duration and fetches handouts. The download button leads to startDownloadLesson, which either
 * chains segment downloads one after another or downloads one audio file plus replay data.
 * Download state is recorded in CourseCacheDBManager and mirrored into the button and progress
 * bar.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.CourseFileAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonCourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.ReplayAction;
import cn.edu.pellazo.aicfe.goots.bean.ReplayBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.net.LessonDownloader;
import cn.edu.pellazo.aicfe.goots.net.UrlUtils2;
import cn.edu.pellazo.aicfe.goots.api.DrawingApi;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.SegmentAdapter;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ThreadPoolHelper;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.RoundProgressBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.permissionx.guolindev.request.PermissionBuilder;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.permissionx.guolindev.PermissionX;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课程详情视图
 */
public class CourseIntroduceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The button and progressBar swap visibility: the bar shows only while onDownloadEvent reports
     * status 4, and the button returns when a download finishes or fails.
     */
    private TextView downloadButton;
    private RoundProgressBar progressBar;
    private LinearLayout fileLayout;
    private XRecyclerView fileList;
    private CourseFileAdapter fileAdapter;
    /**
     * files holds every handout accepted from the server. visibleFiles is the list instance handed
     * to the adapter in initView, so it is mutated in place and never reassigned.
     */
    private List<CourseFiles> files = new ArrayList<>();
    private List<CourseFiles> visibleFiles = new ArrayList<>();
    /**
     * addFootView reads this flag only to pick the footer label and arrow when the footer is
     * built. Its click handler sets the flag alongside the label it writes.
     */
    private boolean expanded = false;

    private TextView courseTypeView;
    private TextView titleView;
    private TextView timeView;
    private TextView memberCountView;
    private TextView teacherInfoView;
    private TextView gradeView;
    private TextView schoolView;
    private ImageView headImage;
    private LessonInfo lesson;
    /**
     * downloadFile checks membership here so a second tap on the same handout does not start a
     * second download. The check relies on CourseFiles equality, because contains uses equals.
     */
    private List<CourseFiles> downloadingFiles = new ArrayList<>();
    /**
     * Set from the "lesson_to_teacher" argument. Only when it is true is the teacher row given a
     * click listener and its arrow shown.
     */
    private boolean showTeacher = false;
    private TextView nameView;
    private LinearLayoutCompat segmentLayout;
    private LinearLayoutCompat moreLayout;
    private RecyclerView segmentList;
    private TextView extendView;
    private SegmentAdapter segmentAdapter;
    /**
     * segments keeps every URL parsed from the lesson's comma-separated video URL, in order. Its
     * first entry's URL is the key for the lesson's cache record during segmented downloads.
     * visibleSegments is the adapter's list: either the first three segments or all of them.
     */
    private List<SegmentAdapter.Segment> segments = new ArrayList<>();
    private List<SegmentAdapter.Segment> visibleSegments = new ArrayList<>();
    /**
     * May stay null; segment taps are then only logged.
     */
    private OnSegmentSelectedListener segmentListener;


    /**
     * Builds the expand/collapse footer for the handout list. refreshFileList calls it only when
     * there are more than two handouts.
     */
    private void addFootView() {
        //添加FootView
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footview_layout, null);
        TextView footText = footView.findViewById(R.id.tv_open);
        Drawable drawable;
        if (expanded) {
            footText.setText("收起");
            drawable = getActivity().getResources().getDrawable(R.mipmap.ic_up);
        } else {
            footText.setText("展开");
            drawable = getActivity().getResources().getDrawable(R.mipmap.ic_down);
        }
        // setCompoundDrawables draws with whatever bounds the drawable already has, so the bounds
        // are set to the intrinsic size first; without this the arrow would not appear.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        footText.setCompoundDrawables(null, null, drawable, null);
        footText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable;
                // The toggle is chosen from the label text, not from the expanded flag, so each
                // branch updates the text and the flag together to keep them in step.
                if (footText.getText().equals("展开")) {
                    expanded = true;
                    footText.setText("收起");
                    drawable = getActivity().getResources().getDrawable(R.mipmap.ic_up);
                    // Expanding refills the adapter's own list with every handout. It is not
                    // swapped for files because the adapter holds this exact instance.
                    visibleFiles.clear();
                    fileAdapter.notifyDataSetChanged();
                    visibleFiles.addAll(files);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    expanded = false;
                    footText.setText("展开");
                    drawable = getActivity().getResources().getDrawable(R.mipmap.ic_down);
                    // Collapsing trims the list back to the first two entries only when there are
                    // more than two; otherwise the visible list is left as it is.
                    if (CourseIntroduceFragment.this.files.size() > 2) {
                        visibleFiles.clear();
                        fileAdapter.notifyDataSetChanged();
                        visibleFiles.add(files.get(0));
                        visibleFiles.add(files.get(1));
                        fileAdapter.notifyDataSetChanged();
                    }
                }
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                footText.setCompoundDrawables(null, null, drawable, null);
            }
        });
        fileList.setFootView(footView); //添加展开/收起按钮
    }

    /**
     * Fetches the whiteboard replay actions for the lesson's drawing_id, saves them as a palette
     * file and records the palette path against the replay URL in the cache DB. It is called only
     * from the single-file branch of startDownloadLesson, and it runs alongside the audio
     * download.
     */
    private void loadReplayData() {
        if (lesson == null) {
            return;
        }

        // The login parameters form the base of the request, and the lesson's drawing id is added
        // to them.
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", lesson.getDrawing_id());
        ApiClient.getReplayService(LessonConferenceApi.class)
                .getLessonReplay(params)
                .enqueue(new Callback<ReplayBean>() {
                    @Override
                    public void onFailure(Call<ReplayBean> call, Throwable t) {
                        // On a network failure the expected palette path is still stored on the
                        // lesson and in the DB, as long as a replay URL exists. The path is built
                        // the same way as in onResponse: getFileDir plus the formatted drawing id.
                        String paletteSavePath = FileUtils.getFileDir() +
                                FileUtils.formatFileName(lesson.getDrawing_id());
                        lesson.setPalettePath(paletteSavePath);
                        String urlStr = getReplayUrl();
                        if (TextUtils.isEmpty(urlStr)) {
                            return;
                        }
                        CourseCacheDBManager.getManager().insertPaletteData(lesson, urlStr, paletteSavePath);
                    }

                    @Override
                    public void onResponse(Call<ReplayBean> call, Response<ReplayBean> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<ReplayAction> replayAction = response.body().getReplay();
                            // When the action list is missing or empty, nothing is saved and the
                            // palette path stays unset.
                            if (replayAction == null || replayAction.isEmpty()) {
                                return;
                            }
                            // The actions are sorted in ascending time so they are stored in
                            // playback order. For example, times 300, 100, 200 are saved as 100,
                            // 200, 300.
                            Collections.sort(replayAction, new Comparator<ReplayAction>() {
                                @Override
                                public int compare(ReplayAction o1, ReplayAction o2) {
                                    return o1.getTime() - o2.getTime();
                                }
                            });
                            FileUtils.savePaletteFile(JsonUtils2.toJson(replayAction), lesson.getDrawing_id());
                            // The recorded path is rebuilt from the same drawing id that was
                            // passed to savePaletteFile.
                            String paletteSavePath = FileUtils.getFileDir() +
                                    FileUtils.formatFileName(lesson.getDrawing_id());

                            lesson.setPalettePath(paletteSavePath);
                            String urlStr = getReplayUrl();
                            // The replay URL is the key of the palette row, so without it no row
                            // is written.
                            if (TextUtils.isEmpty(urlStr)) {
                                return;
                            }
                            CourseCacheDBManager.getManager().insertPaletteData(lesson, urlStr, paletteSavePath);
                        }
                    }
                });
    }

    /**
     * Failure handler for segmented downloads. It marks the record keyed by the first segment's
     * URL with state 1, restores the button, hides the bar and shows a toast. The try block keeps
     * an exception here, for example get(0) on an empty segment list, from escaping into the
     * download callback.
     */
    private void onDownloadFailed() {
        try {
            CourseCacheDBManager.getManager().updateLessonState(segments.get(0).getUrl(), 1);
            downloadButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            ToastHelper.showToastRes(R.string.course_download_fail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one handout into FileUtils.getFileDir() and records it in the cache DB under the
     * lesson name. The "added to downloads" toast is shown before the duplicate check, so a
     * repeated tap still shows it and then returns.
     */
    private void downloadFile(CourseFiles file) {
        if (file == null) {
            return;
        }
        ToastHelper.showToastRes(R.string.add_download);
        String urlStr = UrlUtils2.getFullUrl(file.getImgurl());
        String save = FileUtils.getFileDir();
        String name = FileUtils.formatFileName(FileUtils.getFileName(urlStr));
        if (downloadingFiles.contains(file)) {
            return;
        }
        downloadingFiles.add(file);
        String savePath = save + name;
        // The joined path is used only for the DB record, while DownloadHelper receives the
        // directory and the name separately. For example, "/files" and "a.pdf" give
        // "/files/a.pdf"; if the directory already ends in "/", the two are concatenated directly.
        if (!save.endsWith("/") && !name.startsWith("/")) {
            savePath = save + "/" + name;
        }
        CourseCacheDBManager.getManager().insert(file, lesson.getName(), urlStr, savePath);

        DownloadHelper.downloadFile(urlStr, save, name, new LessonDownloader("正在下载讲义资源"), new DownloadHelper.DownloadCallback() {
            @Override
            public void onComplete(BaseDownloadTask task) {
                ToastHelper.showToastRes(R.string.course_handout_success);
                // fileClickListener treats progress 100 as "open the local copy" and progress 0 as
                // "start a download", so these values also drive what the next tap does.
                file.setProgress(100);
                fileAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(BaseDownloadTask task, Throwable throwable) {
                ToastHelper.showToastRes(R.string.course_handout_fail);
                // Resetting progress to 0 and removing the file from downloadingFiles allows a
                // later tap to retry the download.
                file.setProgress(0);
                fileAdapter.notifyDataSetChanged();
                if (downloadingFiles != null) {
                    downloadingFiles.remove(file);
                }
            }

            @Override
            public void onProgress(BaseDownloadTask task) {
                int total = task.getTotalBytes();
                // The count is widened to long before multiplying so large files cannot overflow
                // an int: 30,000,000 bytes times 100 is above the int limit. For example, 512 of
                // 2048 bytes gives 51200 / 2048 = 25. A zero or negative total gives 0.
                int progress = total > 0 ? (int) ((long) task.getSoFarBytes() * 100 / total) : 0;
                GootsLog.d("downloadFile progress:" + progress);
                file.setProgress(progress);
                fileAdapter.notifyDataSetChanged();
                if (downloadingFiles != null) {
                    downloadingFiles.remove(file);
                }
            }
        });
    }

    /**
     * Fetches the shared handouts for the lesson; drawing_id is sent only when it is non-empty.
     * Each accepted file is appended to files with progress set to 100 if isFileDownloaded finds a
     * local copy, otherwise 0. refreshFileList then builds the visible list.
     */
    private void loadCourseFiles() {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(lesson.getDrawing_id())) {
            params.put("drawing_id", lesson.getDrawing_id());
        }
        ApiClient.getDrawingService(DrawingApi.class)
                .getSharedFiles(params)
                .enqueue(new Callback<LessonCourseFiles>() {
                    @Override
                    public void onFailure(Call<LessonCourseFiles> call, Throwable t) {
                        ToastHelper.showToastText("获取讲义失败");
                    }

                    @Override
                    public void onResponse(Call<LessonCourseFiles> call, Response<LessonCourseFiles> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Only a response with code 0 and a non-null file list is handled; any
                            // other response leaves the handout section as it was.
                            if (response.body().getCode() == 0 && response.body().getFiles() != null) {
                                for (CourseFiles file : response.body().getFiles()) {
                                    // Files without an image URL are skipped, because that URL
                                    // yields both the download address and the local file name.
                                    if (file != null && !TextUtils.isEmpty(file.getImgurl())) {
                                        boolean downloaded = isFileDownloaded(file.getImgurl());
                                        file.setProgress(downloaded ? 100 : 0);
                                        files.add(file);
                                    }
                                }
                                if (files.size() > 0) {
                                    refreshFileList();
                                    fileLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // 隐藏讲义板块
                                    fileLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Prefers the first replay file's URL, falls back to the lesson audio URL, and returns "" when
     * neither is set; either URL is expanded by UrlUtils2. The result serves as the single-file
     * download URL, the DB key for that download and its palette row, and the match key in
     * onDownloadEvent. Callers treat "" as "no audio".
     */
    private String getReplayUrl() {
        return lesson.getReplay_file() != null && lesson.getReplay_file().size() > 0 && lesson.getReplay_file().get(0) != null
                && !TextUtils.isEmpty(lesson.getReplay_file().get(0).getUrl()) ?
                UrlUtils2.getFullUrl(lesson.getReplay_file().get(0).getUrl()) :
                (!TextUtils.isEmpty(lesson.getLessonaudio_url()) ? UrlUtils2.getFullUrl(lesson.getLessonaudio_url()) : "");
    }
    /**
     * Stores the lesson as a Serializable and the teacher flag under the keys that initData reads
     * back.
     */
    public static CourseIntroduceFragment newInstance(LessonInfo info, boolean lessonToTeacher) {
        CourseIntroduceFragment fragment = new CourseIntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", info);
        bundle.putBoolean("lesson_to_teacher", lessonToTeacher);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds the teacher info last shown: first the lesson's brief, then the server's fuller record
     * if the request succeeds. getGuideTeacher exposes it.
     */
    private GuideTeacherInfo guideTeacher;

    /**
     * Shows the lesson's teacher brief at once, then requests full details using user_id, or id
     * when user_id is empty. With neither id the method returns without a request and the brief
     * stays on screen. The click handler for the teacher row picks its id the same way.
     */
    private void loadTeacherInfo() {
        String id = "";
        if (lesson != null && lesson.getTeacherbrief() != null) {
            showTeacherInfo(lesson.getTeacherbrief());
        }
        if (lesson != null && lesson.getTeacherbrief() != null && !TextUtils.isEmpty(lesson.getTeacherbrief().getUser_id())) {
            id = lesson.getTeacherbrief().getUser_id();
        } else if (lesson != null && lesson.getTeacherbrief() != null && !TextUtils.isEmpty(lesson.getTeacherbrief().getId())) {
            id = lesson.getTeacherbrief().getId();
        } else {
            return;
        }
        ApiClient.getMasterService(MasterApi.class)
                .getMasterInfo(id)
                .enqueue(new Callback<GuideTeacherInfo>() {
                    @Override
                    public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                        ToastHelper.showToastRes(R.string.connect_error);
                    }

                    @Override
                    public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                        if (response.isSuccessful()) {
                            GuideTeacherInfo info = response.body();
                            if (info == null) {
                                ToastHelper.showToastText("获取数据失败");
                                return;
                            }
                            showTeacherInfo(info);
                        } else {
                            ToastHelper.showToastText("获取数据失败");
                        }
                    }
                });
    }

    /**
     * Checks only that a file exists at getFileDir plus the formatted name, joined with no
     * separator; a partly written file also counts as downloaded.
     */
    private boolean isFileDownloaded(String url) {
        String save = FileUtils.getFileDir();
        String name = FileUtils.formatFileName(FileUtils.getFileName(url));
        File file = new File(save + name);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Forwards only segments with a non-empty URL to the listener; anything else is just logged.
     */
    private void onSegmentClick(int position, SegmentAdapter.Segment segment) {
        if (segment != null && !TextUtils.isEmpty(segment.getUrl())) {
            GootsLog.d("CourseSegmentAdapter onItemClick segment:" + JsonUtils2.toJson(segment));
            if (segmentListener != null) {
                segmentListener.onSegmentSelected(segment.getUrl());
            }
        } else {
            GootsLog.d("CourseSegmentAdapter onItemClick segment null:" + segment);
        }
    }


    /**
     * Sets the expand label and an arrow sized 12 by 6 dp, then replaces the adapter's list
     * contents with the given segments.
     */
    private void updateSegmentView(int strId, int drawableId, List<SegmentAdapter.Segment> segments) {
        extendView.setText(strId);
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, DensityUtils.dp2px(12f), DensityUtils.dp2px(6f));
        extendView.setCompoundDrawables(null, null, drawable, null);
        visibleSegments.clear();
        visibleSegments.addAll(segments);
        segmentAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the teacher row only when the info has a user_id or an id; guideTeacher is updated in
     * either case. The first line is the real name, then the subject name and the first honorary
     * title. Each of the last two is added only if its code maps to a non-empty name, with " / "
     * placed only after existing text. For example, a name with a mapped subject and title reads
     * "A / B / C".
     */
    private void showTeacherInfo(GuideTeacherInfo info) {
        guideTeacher = info;
        if (!TextUtils.isEmpty(info.getUser_id()) || !TextUtils.isEmpty(info.getId())) {
            StringBuilder sb = new StringBuilder();
            sb.append(info.getReal_name());
            if (!TextUtils.isEmpty(info.getCourse()) && !TextUtils.isEmpty(CodeDBManager.getManager().getNameByCode(info.getCourse()))) {
                if (!TextUtils.isEmpty(sb.toString())) {
                    sb.append(" / ");
                    sb.append(CodeDBManager.getManager().getNameByCode(info.getCourse()));
                } else {
                    sb.append(CodeDBManager.getManager().getNameByCode(info.getCourse()));
                }
            }
            if (info.getHonorary_titles() != null && info.getHonorary_titles().size() > 0 &&
                    !TextUtils.isEmpty(CodeDBManager.getManager().getNameByCode(info.getHonorary_titles().get(0)))) {
                if (!TextUtils.isEmpty(sb.toString())) {
                    sb.append(" / ");
                    sb.append(CodeDBManager.getManager().getNameByCode(info.getHonorary_titles().get(0)));
                } else {
                    sb.append(CodeDBManager.getManager().getNameByCode(info.getHonorary_titles().get(0)));
                }
            }
            teacherInfoView.setText(sb.toString());
            StringBuilder sbSchool = new StringBuilder();
            // The school line is the area name and the school name with a space between them; when
            // the area code maps to nothing, the school name stands alone.
            sbSchool.append(CodeDBManager.getManager().getNameByCode(info.getArea()));
            if (!TextUtils.isEmpty(sbSchool.toString())) {
                sbSchool.append(" ");
                sbSchool.append(info.getSchool_name());
            } else {
                sbSchool.append(info.getSchool_name());
            }
            schoolView.setText(sbSchool.toString());
            // The female portrait is used only for an exact match; any other value, including
            // null, gets the male portrait.
            if ("女".equals(info.getSex())) {
                headImage.setImageResource(R.mipmap.icon_head_portrait_woman);
            } else {
                headImage.setImageResource(R.mipmap.icon_head_portrait_man);
            }
        }
    }


    /**
     * Starts caching the lesson. When the lesson has video segments, the DB record found by lesson
     * id decides the outcome: status 0 means already queued, status 2 with an existing file means
     * already cached, and otherwise the chain starts at the first segment. Without segments the
     * single replay or audio file is downloaded instead.
     */
    private void startDownloadLesson() {
        if (lesson == null) {
            return;
        }
        if (segments.size() > 0) {
            LessonInfo lessonInfo = CourseCacheDBManager.getManager().getLessonById(lesson.getId());
            if (lessonInfo != null) {
                if (lessonInfo.getStatus() == 0) {
                    ToastHelper.showToastText("已在缓存列表中");
                    return;
                } else {
                    // getSavePath can be null, and new File(null) throws NullPointerException; the
                    // catch lets the download go ahead in that case.
                    try {
                        if (lessonInfo.getStatus() == 2 &&
                                new File(lessonInfo.getSavePath()).exists()) {
                            lesson.setSavePath(lessonInfo.getSavePath());
                            ToastHelper.showToastText("课程已经缓存");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (segments.get(0) != null)
                startSegmentDownload(segments.get(0));
        } else {
            String urlStr = getReplayUrl();
            if (TextUtils.isEmpty(urlStr)) {
                ToastHelper.showToastText("当前课程无音频资料");
                return;
            }
            // A save path already on the in-memory lesson that points to an existing file is
            // checked before the DB, so such a lesson is not downloaded again.
            if (!TextUtils.isEmpty(lesson.getSavePath()) && new File(lesson.getSavePath()).exists()) {
                ToastHelper.showToastText("课程已经缓存");
                return;
            }
            LessonInfo lessonInfo = CourseCacheDBManager.getManager().getLessonById(lesson.getId());
            if (lessonInfo != null) {
                if (lessonInfo.getStatus() == 0) {
                    ToastHelper.showToastText("已在缓存列表中");
                    return;
                } else {
                    try {
                        if (lessonInfo.getStatus() == 2 &&
                                new File(lessonInfo.getSavePath()).exists()) {
                            lesson.setSavePath(lessonInfo.getSavePath());
                            ToastHelper.showToastText("课程已经缓存");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The type is set before the DB insert so the stored record carries it.
            lesson.setType(0);
            ToastHelper.showToastRes(R.string.add_download);
            String save = FileUtils.getDownloadPath();
            GootsLog.d("startDownload url:" + urlStr);
            // The file goes to getDownloadPath under the name taken from the URL. The save path is
            // a plain concatenation and is written both onto the lesson and into the DB record
            // keyed by urlStr.
            String name = FileUtils.getFileName(urlStr);
            GootsLog.d("startDownload name:" + name);
            lesson.setSavePath(save + name);
            CourseCacheDBManager.getManager().insert(lesson, urlStr, save + name);
            String titleStr = "正在下载“" + lesson.getName() + "”直播课资源";
            // Replay data is fetched in parallel and on its own; its success or failure has no
            // effect on the audio download.
            loadReplayData();
            DownloadHelper.downloadFile(urlStr, save, name, new LessonDownloader(titleStr), new DownloadHelper.DownloadCallback() {
                @Override
                public void onComplete(BaseDownloadTask task) {
                    if (downloadButton != null) {
                        downloadButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        downloadButton.setText("已下载");
                        downloadButton.setTextColor(Color.parseColor("#666666"));
                    }
                    // Later state changes for this download are looked up by the same urlStr that
                    // was inserted above.
                    CourseCacheDBManager.getManager().updateLessonState(urlStr, 2);
                    ToastHelper.showToastRes(R.string.course_download_success);
                }

                @Override
                public void onFail(BaseDownloadTask task, Throwable throwable) {
                    CourseCacheDBManager.getManager().updateLessonState(urlStr, 1);
                    downloadButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    ToastHelper.showToastRes(R.string.course_download_fail);
                }

                @Override
                public void onProgress(BaseDownloadTask task) {

                }
            });
        }
    }

    /**
     * Downloads segments one after another. The first call creates a folder under getSegmentDir
     * named after the lesson and inserts the DB record keyed by the first segment's URL. Each
     * completion starts the next segment, and the last one marks the record with state 2. A
     * failure at any point, including an empty URL, stops the chain through onDownloadFailed.
     */
    private void startSegmentDownload(SegmentAdapter.Segment segment) {
        if (TextUtils.isEmpty(segment.getUrl())) {
            onDownloadFailed();
            return;
        }
        int index = segments.indexOf(segment);
        if (index == 0) {
            lesson.setType(0);
            ToastHelper.showToastRes(R.string.add_download);
            String save = FileUtils.getSegmentDir();
            GootsLog.d("startDownload 0 url:" + segment.getUrl());
            String name = lesson.getName();
            GootsLog.d("startDownload 0 name:" + name);
            lesson.setSavePath(save + name);
            File dir = new File(lesson.getSavePath());
            if (!dir.exists()) {
                // mkdir creates only the last directory level, so it succeeds only when the
                // segment root already exists.
                dir.mkdir();
            }
            CourseCacheDBManager.getManager().insert(lesson, segment.getUrl(), save + name);
        }
        GootsLog.d("startDownload index=indexurl:" + segment.getUrl());
        // Segment numbers in the title are 1-based: index 2 is shown as "片段3".
        String titleStr = "正在下载“" + lesson.getName() + "”直播课资源 片段" + (index + 1);
        // Every segment is saved into the lesson save path set by the index-0 call, so later calls
        // depend on that call having run first.
        DownloadHelper.downloadFile(segment.getUrl(), lesson.getSavePath(), FileUtils.getFileName(segment.getUrl()), new LessonDownloader(titleStr), new DownloadHelper.DownloadCallback() {
            @Override
            public void onComplete(BaseDownloadTask task) {
                int index = segments.indexOf(segment);
                // The chain ends at the last index or at a null next entry. With three segments,
                // completing 0 starts 1, completing 1 starts 2, and completing 2 (equal to size -
                // 1) finishes the download.
                if (index == segments.size() - 1 || segments.get(index + 1) == null) {
                    if (downloadButton != null) {
                        downloadButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        downloadButton.setText("已下载");
                        downloadButton.setTextColor(Color.parseColor("#666666"));
                    }
                    CourseCacheDBManager.getManager().updateLessonState(segments.get(0).getUrl(), 2);
                    ToastHelper.showToastRes(R.string.course_download_success);
                } else {
                    startSegmentDownload(segments.get(index + 1));
                }
            }

            @Override
            public void onFail(BaseDownloadTask task, Throwable throwable) {
                onDownloadFailed();
            }

            @Override
            public void onProgress(BaseDownloadTask task) {

            }
        });
    }


    /**
     * Rebuilds the visible handouts from files, showing the first two when there are more than two
     * and all of them otherwise. It adds the expand footer only when there are more than two.
     * Exceptions are caught and printed.
     */
    public void refreshFileList() {
        try {
            visibleFiles.clear();
            fileAdapter.notifyDataSetChanged();
            if (files.size() > 2) {
                for (int i = 0; i < 2; i++) {
                    visibleFiles.add(files.get(i));
                }
            } else {
                visibleFiles.addAll(files);
            }
            if (files.size() > 2) {
                addFootView();
            }
            fileAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GuideTeacherInfo getGuideTeacher() {
        return guideTeacher;
    }

    public LessonInfo getLesson() {
        return lesson;
    }

    /**
     * 加载视频信息
     */
    public void loadDuration(final String path) {
        // Runs on a pool thread because reading media metadata can block. An http path is opened
        // with a User-Agent header and any other path as a local file. The duration, in
        // milliseconds, is only logged. The retriever is released in finally, and errors from the
        // release are ignored.
        ThreadPoolHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    if (path != null) {
                        Map<String, String> header = new HashMap<>();
                        header.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                        if (path.startsWith("http")) {
                            mmr.setDataSource(path, header);
                        } else {
                            mmr.setDataSource(path);
                        }
                    }
                    GootsLog.d("duration = " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));// 播放时长单位为毫秒
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        mmr.release();
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * 设置选中的视频片段
     */
    public void selectSegment(String segment_video_url) {
        // Selects the first segment whose URL equals the argument; a null or unmatched URL selects
        // index 0. Nothing happens when no segment adapter was created, which is the case when the
        // lesson has no ".mp4" URL.
        if (segmentAdapter != null) {
            int selectedSegment = 0;
            for (int i = 0; i < segments.size(); i++) {
                if (TextUtils.equals(segment_video_url, segments.get(i).getUrl())) {
                    selectedSegment = i;
                    break;
                }
            }
            segmentAdapter.setSelectedPosition(selectedSegment);
        }
    }

    public void setOnSegmentSelectedListener(OnSegmentSelectedListener listener) {
        this.segmentListener = listener;
    }

    /**
     * Implemented by the host to receive the URL of the segment the user taps.
     */
    public interface OnSegmentSelectedListener {
        void onSegmentSelected(String url);
    }

    /**
     * Handles three clickable views: the download button, the teacher row and the segment "more"
     * toggle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_download:
                if (lesson == null) {
                    ToastHelper.showToastText("当前课程信息有误");
                    return;
                }
                // Without a network only a toast is shown. On mobile data a confirmation dialog
                // appears and the download starts only from its confirm button. On Wi-Fi the
                // download starts at once.
                if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
                    ToastHelper.showToastRes(R.string.no_net);
                } else {
                    if (!NetworkUtils2.isWifi(getActivity())) {
                        DialogUtils.showTwoButtonDialog(getActivity(),
                                getResources().getString(R.string.mobile_download), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (R.id.confirm == v.getId()) {
                                            startDownloadLesson();
                                        }
                                    }
                                });
                    } else {
                        startDownloadLesson();
                    }
                }

                break;
            case R.id.rl_teacher_info:
                String teacherId = "";
                if (lesson != null && lesson.getTeacherbrief() != null && !TextUtils.isEmpty(lesson.getTeacherbrief().getUser_id())) {
                    teacherId = lesson.getTeacherbrief().getUser_id();
                } else if (lesson != null && lesson.getTeacherbrief() != null && !TextUtils.isEmpty(lesson.getTeacherbrief().getId())) {
                    teacherId = lesson.getTeacherbrief().getId();
                }
                else return;
                // The fragment's context is cast to Activity to open the teacher's page.
                TeacherInfoActivity.start((Activity) context, teacherId);
                break;
            case R.id.ll_more:
                // This view gets a listener only when there are more than three segments. When
                // every segment is visible it collapses to the first three; otherwise it expands.
                // With five segments, three visible expands to five and five visible collapses
                // back to three.
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    if (visibleSegments.size() == segments.size()) {
                        updateSegmentView(R.string.see_all, R.mipmap.icon_more, segments.subList(0, 3));
                    } else {
                        updateSegmentView(R.string.collapse, R.mipmap.icon_up, segments);
                    }
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_introduce;
    }

    /**
     * A tap first checks storage read permission. If it is missing, the permission is requested
     * with an explanation and the tap ends there, even if the user grants it, so a new tap is
     * needed. Exceptions from the check are swallowed and the tap continues. Progress 100 opens
     * the local file, 0 starts a download, and any value in between does nothing.
     */
    private CourseFileAdapter.OnFileClickListener fileClickListener = new CourseFileAdapter.OnFileClickListener() {
        @Override
        public void onFileClick(CourseFiles info) {
            try {
                if (!PermissionX.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionBuilder pb = PermissionX.init((FragmentActivity) activity).permissions(Manifest.permission.READ_EXTERNAL_STORAGE);
                    pb.explainReasonBeforeRequest();
                    pb.onExplainRequestReason((scope, deniedList) -> {
                        scope.showRequestReasonDialog(deniedList, "好双师需要您授权开启以下权限", "我知道了");
                    });
                    pb.request((allGranted, grantedList, deniedList) -> {
                        if (!allGranted) {
                            ToastHelper.showToastText("好双师需要您在设置-应用管理-好双师-权限中开启存储权限。");
                        }
                    });
                    return;
                }
            } catch (Exception e) {
            }
            if (info.getProgress() == 100) {
                try {
                    String url = UrlUtils2.getFullUrl(info.getImgurl());
                    Intent intent = FileUtils.getOpenFileIntent(FileUtils.getFileDir() +
                            FileUtils.formatFileName(FileUtils.getFileName(url)));
                    // Resolving the intent first shows a toast instead of throwing when no app can
                    // open the file; the catch covers the remaining case.
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                    } else {
                        ToastHelper.showToastText("未找到打开文件的应用程序");
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastHelper.showToastText("未找到打开文件的应用程序");
                }
            } else if (info.getProgress() == 0) {
                downloadFile(info);
            }

        }
    };

    /**
     * Registers for download events, which onDestroy balances. The lesson's status is reset to 0
     * in memory. When the nested lesson info has the same name as the lesson, the nested object
     * replaces the outer one.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            lesson = (LessonInfo) getArguments().getSerializable("lesson");
            if (lesson != null) {
                lesson.setStatus(0);
                if (lesson.getLessonInfo() != null && !TextUtils.isEmpty(lesson.getLessonInfo().getName())) {
                    if (TextUtils.equals(lesson.getLessonInfo().getName(), lesson.getName())) {
                        lesson = lesson.getLessonInfo();
                    }
                }
            }
            GootsLog.d("info = " + lesson);
            showTeacher = getArguments().getBoolean("lesson_to_teacher");
        }
    }

    @Override
    public void initView() {
        // Depends on initData having set lesson; most of the lines below dereference it directly.
        downloadButton = rootView.findViewById(R.id.tv_download);
        nameView = rootView.findViewById(R.id.tv_name);
        downloadButton.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.progress_course);
        fileLayout = rootView.findViewById(R.id.ll_course_file);
        fileList = rootView.findViewById(R.id.rv_course_file);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fileList.setLayoutManager(layoutManager);
        fileAdapter = new CourseFileAdapter(getContext(), visibleFiles);
        fileAdapter.setOnFileClickListener(fileClickListener);
        fileList.setAdapter(fileAdapter);
        fileList.setPullRefreshEnabled(false);
        fileList.setLoadingMoreEnabled(false);
        // The download button and bar are hidden unless the "current_mode_is_double" preference is
        // true. onDownloadEvent applies the same rule again after every event, since its branches
        // can make them visible.
        if (!AppPreferences.getInstance().getBoolean("current_mode_is_double")) {
            downloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        courseTypeView = rootView.findViewById(R.id.tv_course_type);
        titleView = rootView.findViewById(R.id.tv_title);
        timeView = rootView.findViewById(R.id.tv_time);
        memberCountView = rootView.findViewById(R.id.tv_member_count);
        teacherInfoView = rootView.findViewById(R.id.tv_teacher_info);
        gradeView = rootView.findViewById(R.id.tv_grade);
        schoolView = rootView.findViewById(R.id.tv_school);
        headImage = rootView.findViewById(R.id.iv_head_image);
        if (showTeacher) {
            rootView.findViewById(R.id.rl_teacher_info).setOnClickListener(this);
            rootView.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.iv_next).setVisibility(View.GONE);
        }
        segmentLayout = rootView.findViewById(R.id.ll_segment);
        moreLayout = rootView.findViewById(R.id.ll_more);
        segmentList = rootView.findViewById(R.id.rv_segment);
        extendView = rootView.findViewById(R.id.tv_extend);
        // The segment section appears only when the video URL contains ".mp4".
        if (TextUtils.isEmpty(lesson.getLessonvedio_url()) ||
                !lesson.getLessonvedio_url().contains(".mp4")) {
            segmentLayout.setVisibility(View.GONE);
        } else {
            segmentLayout.setVisibility(View.VISIBLE);
            // Each comma-separated piece becomes one segment: "a.mp4,b.mp4" gives "片段1" and "片段2".
            // String.split keeps empty pieces in the middle, so "a.mp4,,b.mp4" produces an empty
            // URL that startSegmentDownload reports as a failure.
            String[] segmentUrls = lesson.getLessonvedio_url().split(",");
            if (segmentUrls.length > 0) {
                for (int i = 0; i < segmentUrls.length; i++) {
                    String url = segmentUrls[i];
                    if (url.contains(",")) {
                        url = url.replace(",", "");
                    }
                    segments.add(new SegmentAdapter.Segment(url,
                            "片段" + (i + 1)));
                }
            } else {
                segments.add(new SegmentAdapter.Segment(lesson.getLessonvedio_url(),
                        "片段1"));
            }
            // More than three segments shows the first three plus the "more" toggle; three or
            // fewer shows them all without the toggle.
            if (segments.size() > 3) {
                visibleSegments.addAll(segments.subList(0, 3));
                moreLayout.setVisibility(View.VISIBLE);
                moreLayout.setOnClickListener(this);
            } else {
                visibleSegments.addAll(segments);
                moreLayout.setVisibility(View.GONE);
            }
            segmentAdapter = new SegmentAdapter(context, this.visibleSegments, (position, segment) -> onSegmentClick(position, segment));
            segmentList.setLayoutManager(new LinearLayoutManager(context,
                    RecyclerView.VERTICAL, false));
            segmentList.setAdapter(segmentAdapter);
            segmentList.setNestedScrollingEnabled(false);
        }

        titleView.setText(lesson.getName());
        // Uses the raw schedule text when there is no start time, and otherwise a range formatted
        // by DateUtils.
        if (TextUtils.isEmpty(lesson.getStart_time())) {
            timeView.setText("开课时间：" + lesson.getSchedule());
        } else {
            timeView.setText("开课时间：" + DateUtils.formatLessonTime(lesson.getStart_time(), lesson.getEnd_time()));
        }
        memberCountView.setText(lesson.getMember_count() + "人上课");
        StringBuilder builder = new StringBuilder();
        // When the grade list is empty, it is built from the comma-separated grade string and
        // stored back on the lesson. Each code is then mapped to a name and the names are joined
        // with " / ", so codes "g1,g2" become "name1 / name2".
        if ((lesson.getGrades() == null || lesson.getGrades().size() <= 0) &&
                !TextUtils.isEmpty(lesson.getGrade())) {
            String[] array = lesson.getGrade().split(",");
            ArrayList<String> grades = new ArrayList<>(Arrays.asList(array));
            lesson.setGrades(grades);
        }
        if (lesson.getGrades() != null && lesson.getGrades().size() > 0) {
            for (int i = 0; i < lesson.getGrades().size(); i++) {
                if (TextUtils.isEmpty(builder.toString())) {
                    builder.append(CodeDBManager.getManager().getNameByCode(lesson.getGrades().get(i)));
                } else {
                    builder.append(" / ");
                    builder.append(CodeDBManager.getManager().getNameByCode(lesson.getGrades().get(i)));
                }
            }
        }
        gradeView.setText("面向年级：" + builder.toString());

        // Only the lecture type gets the lecture label and blue style; every other value is shown
        // as interactive.
        if (lesson.getCourse_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_LECTURE) {
            courseTypeView.setText(R.string.lecture_class);
            courseTypeView.setBackgroundResource(R.drawable.shape_radius10_e4f0ff);
            courseTypeView.setTextColor(Color.parseColor("#4F9FFE"));
        } else {
            courseTypeView.setText(R.string.interactive_class);
            courseTypeView.setBackgroundResource(R.drawable.shape_radius10_f4e8fd);
            courseTypeView.setTextColor(Color.parseColor("#B46CE3"));
        }
        loadTeacherInfo();
    }

    /**
     * Marks the lesson as downloaded only when the cached record has status 2, a non-empty save
     * path and a file that exists there. It then probes the duration from the local file, or else
     * from the replay URL, and finally fetches the handouts.
     */
    @Override
    public void loadData() {
        if (lesson == null) {
            ToastHelper.showToastText("课程信息有误");
            return;
        }
        nameView.setText(lesson.getName());
        if (CourseCacheDBManager.getManager().hasLesson(lesson.getId())) {
            LessonInfo lessonInfo = CourseCacheDBManager.getManager().getLessonById(lesson.getId());
            if (lessonInfo != null && lessonInfo.getStatus() == 2 && !TextUtils.isEmpty(lessonInfo.getSavePath()) &&
                    new File(lessonInfo.getSavePath()).exists()) {
                lesson.setSavePath(lessonInfo.getSavePath());
                lesson.setStatus(lessonInfo.getStatus());
                downloadButton.setText("已下载");
                downloadButton.setTextColor(Color.parseColor("#666666"));
            }
        }
        if (!TextUtils.isEmpty(lesson.getSavePath())) {
            loadDuration(lesson.getSavePath());
        } else if (!TextUtils.isEmpty(getReplayUrl())) {
            loadDuration(getReplayUrl());
        }
        loadCourseFiles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the EventBus registration made in initData.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Only events whose task URL equals getReplayUrl change the
     * button and bar: status 4 shows the percentage, status 2 shows "downloaded", and any other
     * status restores the button. For example, 3,000,000 of 12,000,000 bytes gives 25. Events for
     * other URLs go only through the mode check below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(LessonInfo event) {
        try {
            if (TextUtils.equals(event.getTask().getUrl(), getReplayUrl())) {
                if (event.getStatus() == 4) {
                    downloadButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress((int) (event.getTask().getSofarBytes() * 100L / event.getTask().getTotalBytes()));
                } else if (event.getStatus() == 2) {
                    downloadButton.setText("已下载");
                    downloadButton.setTextColor(Color.parseColor("#666666"));
                    downloadButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress((int) (event.getTask().getSofarBytes() * 100L / event.getTask().getTotalBytes()));
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
            if (!AppPreferences.getInstance().getBoolean("current_mode_is_double")) {
                downloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
