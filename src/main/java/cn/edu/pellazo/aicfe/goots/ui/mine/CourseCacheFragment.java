/*
 * Shows the lessons stored in the course cache database as a list, and drives their downloads and
 * playback. newInstance stores a type argument that initData reads. That type picks which cached
 * set loadLessons queries (type 0 queries set 1, any other value set 0), and a type of 1 also
 * makes the download descriptions longer. loadData clears the app's notifications and calls
 * loadLessons, which rebuilds the list from the database, carries over larger download progress,
 * resumes unfinished downloads and drops rows whose files are gone. Taps act on a lesson by its
 * status, and multi-part videos download one segment at a time through downloadSegment's
 * completion callback.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.LessonAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.net.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.net.LessonDownloader;
import cn.edu.pellazo.aicfe.goots.net.UrlUtils2;
import cn.edu.pellazo.aicfe.goots.ui.replay.CoachReplayActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.SegmentAdapter.Segment;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseCacheFragment extends BaseFragment {

    private XRecyclerView recyclerView;

    /**
     * Rows shown by the list. This list is handed to the adapter in initView, and each change to
     * it here is followed by a notify call on the adapter.
     */
    private List<LessonInfo> lessons = new ArrayList<>();

    private LessonAdapter adapter;

    private LoadingView loadingView;

    /**
     * Time in milliseconds of the last accepted tap, used to drop taps that come within 500 ms of
     * it.
     */
    private long lastClickTime;

    /**
     * Set from the arguments in initData. A value of 0 loads cached set 1 and any other value
     * loads set 0; a value of 1 also switches the download descriptions to the longer text that
     * names the lesson.
     */
    private int type = 0;

    /**
     * Holds one LessonDownloader per URL for the preference-set download paths, so a second
     * request for the same URL reuses the first instance instead of making another. Segment
     * downloads in downloadSegment create a new downloader every time and are not stored here.
     */
    private Map<String, LessonDownloader> downloadTasks = new HashMap<String, LessonDownloader>();

    /**
     * Handles taps and long presses from the adapter, which reports the row position used to index
     * lessons.
     */
    LessonAdapter.ItemListener itemListener = new LessonAdapter.ItemListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Taps within 500 ms of the last accepted one are ignored. For example, a tap at 1000
            // followed by one at 1300 runs only the first. The time is updated only when a tap is
            // accepted.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 500) {
                return;
            }
            lastClickTime = currentTime;
            LessonInfo lessonInfo = lessons.get(position);
            switch (lessonInfo.getStatus()) {
                // Status 1 or 3 starts a download, status 2 opens the replay and status 0 pauses
                // the running task; other values do nothing.
                case 3:
                case 1:
                    //默认为拆分片段下载
                        if (!downloadSegments(lessonInfo)) {
                            // Reached only when the lesson has no video URL containing .mp4. A URL
                            // in the notification_download preference set is fetched into the
                            // cache folder with a shared downloader. Otherwise the audio URL is
                            // resumed into the stored save path, and nothing happens if either of
                            // them is empty.
                            if (AppPreferences.getInstance().containsInStringSet("notification_download", lessonInfo.getLessonaudio_url())) {
                                String savePath = FileUtils.getCachePath();
                                String fileName = FileUtils.getFileName(UrlUtils2.getFullUrl(lessonInfo.getLessonaudio_url()));
                                String description = "正在缓存";
                                if (type == 1) {
                                    description = "正在下载“" + lessonInfo.getName() + "”直播课资源";
                                }
                                LessonDownloader lessonDownloader = new LessonDownloader(description);
                                if (downloadTasks.containsKey(lessonInfo.getLessonaudio_url())) {
                                    lessonDownloader = downloadTasks.get(lessonInfo.getLessonaudio_url());
                                } else {
                                    downloadTasks.put(lessonInfo.getLessonaudio_url(), lessonDownloader);
                                }
                                DownloadHelper.downloadFile(lessonInfo.getLessonaudio_url(), savePath, fileName,
                                        lessonDownloader, null);
                            } else if (!TextUtils.isEmpty(lessonInfo.getLessonaudio_url())
                                    && !TextUtils.isEmpty(lessonInfo.getSavePath())) {
                                DownloadHelper.startDownload(lessonInfo.getLessonaudio_url(), lessonInfo.getSavePath());
                            }
                        }
                    break;
                case 2:
                    // Type 0, which downloadSegment sets, opens the web replay; any other type
                    // opens the coach replay built from this lesson.
                    if (lessonInfo.getType() == 0) {
                        ReplayWebActivity.start(getActivity(), lessonInfo, false, false);
                    } else {
                        CoachReplayActivity.launch(getActivity(), toCoachHistory(lessonInfo));
                    }
                    break;
                case 0:
                    // Pauses by the task id stored with the lesson; with no task the tap does
                    // nothing.
                    CacheTask task = lessonInfo.getTask();
                    if (task != null) {
                        FileDownloader.getImpl().pause(task.getTaskId());
                    }
                    break;
            }

        }

        @Override
        public void onItemLongClick(View view, int position) {
            // The position is read again when the delete button is pressed, so it indexes the list
            // as it stands at that moment.
            DialogUtils.showTwoButtonDialogWithLabels(context, "是否删除课程？", "取消", "删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LessonInfo lessonInfo = lessons.get(position);
                    // Deletion needs both a task and a save path. Otherwise the dialog closes and
                    // the lesson, its files and its row all stay.
                    if (lessonInfo != null && lessonInfo.getTask() != null
                            && !TextUtils.isEmpty(lessonInfo.getSavePath())) {
                        // Clears the downloader's record and file for the task first, then the
                        // folder, then the database row. Only after that is the lesson dropped
                        // from the list, so the adapter stays in step.
                        FileDownloader.getImpl().clear(lessonInfo.getTask().getTaskId(), lessonInfo.getSavePath());
                        FileUtils.deleteFolder(lessonInfo.getSavePath(), false);
                        CourseCacheDBManager.getManager().deleteLessonByLessonId(lessonInfo.getId());
                        lessons.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            }).show();
        }
    };

    /**
     * Copies the fields the coach replay screen uses from a cached lesson into a new history
     * object.
     */
    private CoachHistoryInfo toCoachHistory(LessonInfo lessonInfo) {
        CoachHistoryInfo history = new CoachHistoryInfo();
        history.setLessonaudio_url(lessonInfo.getLessonaudio_url());
        history.setAnswer_time(lessonInfo.getStart_time());
        history.setEndtime(lessonInfo.getEnd_time());
        history.setId(lessonInfo.getId());
        // The subject falls back to the lesson name when it is null or empty; if both are, the
        // subject is left unset.
        if (lessonInfo.getSubject() != null && !lessonInfo.getSubject().equals("")) {
            history.setSubject(lessonInfo.getSubject());
        } else if (lessonInfo.getName() != null && !lessonInfo.getName().equals("")) {
            history.setSubject(lessonInfo.getName());
        }
        history.setDrawing_id(lessonInfo.getDrawing_id());
        GuideTeacherInfo teacher = lessonInfo.getTeacherbrief();
        // Teacher and school names are copied only when teacher details exist, and the replay file
        // list only when the nested lesson info holds one.
        if (teacher != null) {
            history.setTeacher_name(teacher.getReal_name());
            history.setSchool_name(teacher.getSchool_name());
        }
        if(lessonInfo.getLessonInfo() != null){
            if(lessonInfo.getLessonInfo().getReplay_file() != null){
                history.setReplay_file(lessonInfo.getLessonInfo().getReplay_file());
            }
        }
        return history;
    }

    /**
     * Switches the loading view between its empty state and the content. It does nothing until
     * initView has found the view.
     */
    private void updateEmptyView() {
        if (loadingView == null) {
            return;
        }
        if (lessons.isEmpty() || lessons.size() == 0) {
            loadingView.showState(LoadingView.STATE_EMPTY);
        } else {
            loadingView.showContent();
        }
    }

    /**
     * Starts or resumes one URL of a lesson during loadLessons. segIndex is added to the
     * description only when type is 1.
     */
    private void downloadLesson(LessonInfo lessonInfo, String segIndex, String url) {
        // URLs in the notification_download preference set go into a folder named after the lesson
        // under the download path. The downloader for that URL is reused from downloadTasks.
        if (AppPreferences.getInstance().containsInStringSet("notification_download", url)) {
            String savePath = FileUtils.getDownloadPath() + lessonInfo.getName();
            String fileName = FileUtils.getFileName(url);
            String description = "正在缓存";
            if (type == 1) {
                description = "正在下载“" + lessonInfo.getName() + "”直播课资源" + segIndex;
            }
            LessonDownloader lessonDownloader = new LessonDownloader(description);
            if (downloadTasks.containsKey(url)) {
                lessonDownloader = downloadTasks.get(url);
            } else {
                downloadTasks.put(url, lessonDownloader);
            }
            DownloadHelper.downloadFile(url, savePath,
                    fileName, lessonDownloader, null);
        } else if (lessonInfo.getStatus() != 2) {
            // Because the first call sets the save path, later segments of the same lesson take
            // the else branch without inserting another row, each into its own file in the cache.
            if (TextUtils.isEmpty(lessonInfo.getSavePath())) {
                String savePath = FileUtils.getCachePath();
                String fileName = FileUtils.getFileName(url);
                lessonInfo.setSavePath(savePath + fileName);
                DownloadHelper.startDownload(url, lessonInfo.getSavePath());
                CourseCacheDBManager.getManager().insert(lessonInfo, url, lessonInfo.getSavePath());
            } else if (lessonInfo.getSavePath().startsWith(FileUtils.getCachePath())) {
                DownloadHelper.startDownload(url, FileUtils.getCachePath() + FileUtils.getFileName(url));
            } else {
                DownloadHelper.startDownload(url, lessonInfo.getSavePath());
            }
        }
    }

    /**
     * Splits the lesson's video URL on commas into segments labelled from 1 and starts downloading
     * the first; for example, a.mp4,b.mp4 gives two segments. Returns false and starts nothing
     * when the URL is empty or has no .mp4, so the caller can fall back to the audio URL.
     */
    private boolean downloadSegments(LessonInfo lessonInfo) {
        List<Segment> segments = new ArrayList<>();
        if (!TextUtils.isEmpty(lessonInfo.getLessonvedio_url()) && lessonInfo.getLessonvedio_url().contains(".mp4") ){
            String[] segmentArr = lessonInfo.getLessonvedio_url().split(",");
            if (segmentArr.length > 0) {
                for (int i = 0; i < segmentArr.length; i++) {
                    String ls = segmentArr[i];
                    if (ls.contains(",")) {
                        ls = ls.replace(",", "");
                    }
                    Segment segment = new Segment(ls, "片段" + (i + 1));
                    segments.add(segment);
                }
            } else {
                segments.add(
                        new Segment(lessonInfo.getLessonvedio_url(), "片段1"));
            }
        }
        if (segments.size() > 0){
            downloadSegment(lessonInfo, segments, 0);
            return true;
        } else {
            return false;
        }
    }


    /**
     * A lesson matches on equal non-empty audio URL. Failing
     * that, it matches on the first replay file URL when both lessons have a non-empty one.
     * Returns -1 when nothing matches.
     */
    private int indexOfLesson(List<LessonInfo> lessons, LessonInfo lesson) {
            // Both tests run on each element before moving on, so the earliest element matching by
            // either key is returned. For example, if element 1 matches only by replay URL and
            // element 4 by audio URL, 1 is returned.
            for (int i = 0; i < lessons.size(); i++) {
                if (!TextUtils.isEmpty(lesson.getLessonaudio_url())
                        && TextUtils.equals(lesson.getLessonaudio_url(), lessons.get(i).getLessonaudio_url())) {
                    return i;
                } else if (lesson.getLessonInfo() != null && lesson.getLessonInfo().getReplay_file() != null
                        && lesson.getLessonInfo().getReplay_file().size() > 0
                        && !TextUtils.isEmpty(lesson.getLessonInfo().getReplay_file().get(0).getUrl())
                        && lessons.get(i).getLessonInfo() != null
                        && lessons.get(i).getLessonInfo().getReplay_file() != null
                        && lessons.get(i).getLessonInfo().getReplay_file().size() > 0
                        && !TextUtils.isEmpty(lessons.get(i).getLessonInfo().getReplay_file().get(0).getUrl())
                        && TextUtils.equals(lessons.get(i).getLessonInfo().getReplay_file().get(0).getUrl(),
                        lesson.getLessonInfo().getReplay_file().get(0).getUrl())) {
                    return i;
                }
            }
        return -1;
    }

    /**
     * Always create the fragment here, because initData reads type from these arguments with no
     * null check.
     */
    public static CourseCacheFragment newInstance(int type) {
        CourseCacheFragment fragment = new CourseCacheFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**顺序下载片段**/
    private void downloadSegment(final LessonInfo lessonInfo, final List<Segment> segments, int index) {
        // Downloads the segment at index into the lesson folder. When it finishes, the callback
        // calls this method for the next segment, so the segments run strictly one after another.
        final Segment segment = segments.get(index);
        if (segment == null) {
            return;
        }
        // The first segment prepares the lesson. It sets type 0, points the save path at a folder
        // named after the lesson under the download path and creates that folder. It then inserts
        // a database row unless a row already exists for the lesson id and the folder already
        // holds data.
        if (index == 0) {
            lessonInfo.setType(0);
            String rootPath = FileUtils.getDownloadPath();
            GootsLog.logErrorMessage("startDownload 0 url:"+segment.getUrl());
            String name =  lessonInfo.getName();
            GootsLog.logErrorMessage("startDownload 0 name:"+name);
            lessonInfo.setSavePath(rootPath + name);

            File file = new File(lessonInfo.getSavePath());
            if (!file.exists()) {
                file.mkdir();
            }
            if (!CourseCacheDBManager.getManager().hasLesson(lessonInfo.getLesson_id())
                    || FileUtils.getFileSize(file) == 0) {
                CourseCacheDBManager.getManager().insert(lessonInfo, segment.getUrl(), rootPath + name);
            }
        }
        GootsLog.logErrorMessage("startDownload index=index"+"url:"+segment.getUrl());
        String description = "正在下载“" + lessonInfo.getName() + "”直播课资源" + " 片段" + (index + 1);
        // Each segment's file name comes from its own URL, so all segments land side by side in
        // the lesson folder.
        DownloadHelper.downloadFile(segment.getUrl(), lessonInfo.getSavePath(),
                FileUtils.getFileName(segment.getUrl()), new LessonDownloader(description)
                , new DownloadHelper.DownloadCallback() {
            @Override
            public void onComplete(BaseDownloadTask task) {
                // The next index is found by looking the segment up again in the list. After the
                // last segment, the row keyed by the first segment's URL is marked status 2, which
                // the tap handler treats as ready to play.
                int next = segments.indexOf(segment) + 1;
                if (next != segments.size() && segments.get(next) != null) {
                    downloadSegment(lessonInfo, segments, next);
                } else {
                    CourseCacheDBManager.getManager().updateLessonState(segments.get(0).getUrl(), 2);
                }
            }

            @Override
            public void onProgress(BaseDownloadTask task) {

            }

            // A failure does nothing, so the chain stops there and later segments are not
            // started from here.
            @Override
            public void onFail(BaseDownloadTask task, Throwable e) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_cache;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Must run before loadLessons, since type selects which cached set is queried.
        type = getArguments().getInt("type");
    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadingView = rootView.findViewById(R.id.loading_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        // The adapter gets the same list object and the item listener. Pull refresh and load more
        // are off, so the list changes only through loadLessons, refreshLesson and deletion.
        adapter = new LessonAdapter(getContext(), itemListener, lessons);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds the list from the database and resumes every unfinished download. It needs initView
     * to have run first, because it uses the list view and the adapter.
     */
    public void loadLessons() {
        if (lessons != null && lessons.size() > 0) {
            // A list that already has rows is scrolled back to the top before reloading.
            recyclerView.smoothScrollToPosition(0);
        }
        List<LessonInfo> cachedLessons = new ArrayList<LessonInfo>();
        if (type == 0) {
            cachedLessons = CourseCacheDBManager.getManager().getCacheLesson(1);
        } else {
            cachedLessons = CourseCacheDBManager.getManager().getCacheLesson(0);
        }
        if (cachedLessons != null) {
            //把旧数据中更大的下载进度保留到新数据中
            for (LessonInfo lessonInfo : cachedLessons) {
                // For a fresh lesson that matches one already shown, the larger transferred byte
                // count wins. For example, 200 from the database against 350 shown keeps 350, so
                // progress does not move backwards on reload.
                int index = indexOfLesson(lessons, lessonInfo);
                if (index >= 0) {
                    CacheTask task = lessonInfo.getTask();
                    CacheTask oldTask = lessons.get(index).getTask();
                    if (task != null && oldTask != null && task.getSofarBytes() < oldTask.getSofarBytes()) {
                        task.setSofarBytes(oldTask.getSofarBytes());
                    }
                    lessonInfo.setTask(task);
                }
            }
            //刷新到最新
            lessons.clear();
            // The adapter is told the list is empty before the rows are added back one by one
            // below.
            adapter.notifyDataSetChanged();

            for (LessonInfo lessonInfo : cachedLessons) {
                // Lessons not yet at status 2 have their downloads resumed and stay listed. Status
                // 2 lessons stay only if their saved file or folder still exists.
                if (lessonInfo.getStatus() != 2) {
                    if (lessonInfo != null && lessonInfo.getLessonInfo() != null
                            && !TextUtils.isEmpty(lessonInfo.getLessonInfo().getLessonvedio_url())) {
                        String urlStr = lessonInfo.getLessonInfo().getLessonvedio_url();
                        // A comma-separated video URL is resumed piece by piece, each with a
                        // numbered label. For example, a.mp4,b.mp4 calls downloadLesson twice,
                        // with labels for 1 and 2.
                        if (urlStr.contains(",")) {
                            String[] segmentArr = urlStr.split(",");
                            if (segmentArr.length > 0) {
                                for (int i = 0; i < segmentArr.length; i++) {
                                    String ls = segmentArr[i];
                                    if (ls.contains(",")) {
                                        ls = ls.replace(",", "");
                                    }
                                    downloadLesson(lessonInfo, "片段" + (i + 1), ls);
                                }
                            } else {
                                downloadLesson(lessonInfo, "片段1", urlStr);
                            }
                        } else {
                            downloadLesson(lessonInfo, "片段1", urlStr);
                        }
                    } else {
                        String url = null;
                        // Without a video URL, the first replay file URL is used, then the audio
                        // URL. A lesson with neither is removed from the database and left out of
                        // the list.
                        if (lessonInfo.getLessonInfo() != null && lessonInfo.getLessonInfo().getReplay_file() != null
                                && lessonInfo.getLessonInfo().getReplay_file().size() > 0
                                && !TextUtils.isEmpty(lessonInfo.getLessonInfo().getReplay_file().get(0).getUrl())) {
                            url = lessonInfo.getLessonInfo().getReplay_file().get(0).getUrl();
                        } else if (TextUtils.isEmpty(lessonInfo.getLessonaudio_url())) {
                            try {
                                CourseCacheDBManager.getManager().deleteLessonByLessonId(lessonInfo.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        } else {
                            url = lessonInfo.getLessonaudio_url();
                        }
                        // As in downloadLesson, a URL in the notification_download set goes to the
                        // cache folder with a shared downloader. Otherwise a lesson without a save
                        // path gets one in the cache folder and a new database row keyed by the
                        // full URL before its download starts.
                        if (AppPreferences.getInstance().containsInStringSet("notification_download", url)) {
                            String savePath = FileUtils.getCachePath();
                            String fileName = FileUtils.getFileName(UrlUtils2.getFullUrl(url));
                            String description = "正在缓存";
                            if (type == 1) {
                                description = "正在下载“" + lessonInfo.getName() + "”直播课资源";
                            }
                            LessonDownloader lessonDownloader = new LessonDownloader(description);
                            if (downloadTasks.containsKey(url)) {
                                lessonDownloader = downloadTasks.get(url);
                            } else {
                                downloadTasks.put(url, lessonDownloader);
                            }
                            DownloadHelper.downloadFile(url, savePath,
                                    fileName, lessonDownloader, null);
                        } else if (lessonInfo.getStatus() != 2) {
                            if (TextUtils.isEmpty(lessonInfo.getSavePath())) {
                                String savePath = FileUtils.getCachePath();
                                String fileName = FileUtils.getFileName(UrlUtils2.getFullUrl(url));
                                lessonInfo.setSavePath(savePath + fileName);
                                DownloadHelper.startDownload(url, lessonInfo.getSavePath());
                                CourseCacheDBManager.getManager().insert(lessonInfo, UrlUtils2.getFullUrl(url), lessonInfo.getSavePath());
                            } else {
                                DownloadHelper.startDownload(url, lessonInfo.getSavePath());
                            }
                        }
                    }
                } else {
                    // A finished lesson whose save path is empty or no longer exists on disk is
                    // removed from the database and not shown.
                    if (TextUtils.isEmpty(lessonInfo.getSavePath())) {
                        CourseCacheDBManager.getManager().deleteLessonByLessonId(lessonInfo.getId());
                        continue;
                    } else {
                        File file = new File(lessonInfo.getSavePath());
                        if (!file.exists()) {
                            CourseCacheDBManager.getManager().deleteLessonByLessonId(lessonInfo.getId());
                            continue;
                        }
                    }
                }
                lessons.add(lessonInfo);
            }
        }
        adapter.notifyDataSetChanged();
        // Shows the empty state when no lesson survived the checks above.
        updateEmptyView();
    }

    /**
     * Reloads the list from the database only when the given lesson is already shown. Rows with
     * neither a replay file URL nor an audio URL are deleted from the database instead of being
     * shown. Unlike loadLessons, it resumes no downloads and keeps no earlier progress.
     */
    public void refreshLesson(LessonInfo lessonInfo) {
        int index = indexOfLesson(lessons, lessonInfo);
        if (index < 0) {
            return;
        }
        List<LessonInfo> cachedLessons = new ArrayList<LessonInfo>();
        if (type == 0) {
            cachedLessons = CourseCacheDBManager.getManager().getCacheLesson(1);
        } else {
            cachedLessons = CourseCacheDBManager.getManager().getCacheLesson(0);
        }

        lessons.clear();
        adapter.notifyDataSetChanged();

        for (LessonInfo cachedLesson : cachedLessons) {
            if ((cachedLesson != null && cachedLesson.getLessonInfo() != null && cachedLesson.getLessonInfo().getReplay_file() != null
                && cachedLesson.getLessonInfo().getReplay_file().size() > 0
                    && !TextUtils.isEmpty(cachedLesson.getLessonInfo().getReplay_file().get(0).getUrl()))
                || (cachedLesson != null && !TextUtils.isEmpty(cachedLesson.getLessonaudio_url()))) {
                lessons.add(cachedLesson);
            } else {
                try {
                    if (cachedLesson != null) {
                        CourseCacheDBManager.getManager().deleteLessonByLessonId(cachedLesson.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        //清除全部通知
        NotificationManager notificationManager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels all notifications posted by this app before the list is reloaded.
        notificationManager.cancelAll();
        loadLessons();
    }

}
