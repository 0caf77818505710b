/*
 * Lists cached lesson downloads read from the course cache database, restarts unfinished ones, and
 * lets the user pause, resume, open or delete each entry. loadCacheLessons rebuilds the shared
 * lessons list from database rows. It carries over the larger progress byte count from entries
 * already shown, and it drops rows whose finished file is missing. updateLesson patches one listed
 * entry in place. Entries are matched by audio URL or, failing that, by their first replay file
 * URL. Downloads whose URL is in the notification_download preference set go through
 * DownloadHelper.downloadFile with a LessonDownloader reused per URL from downloadProgresses; the
 * others go through DownloadHelper.startDownload.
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
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.net.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.net.LessonDownloader;
import cn.edu.pellazo.aicfe.goots.net.UrlUtils2;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileCacheFragment extends BaseFragment {
    /**
     * Backs the adapter built in initView. It is cleared and refilled in place rather than
     * reassigned, and each change is followed by an adapter notify call.
     */
    private List<LessonInfo> lessons = new ArrayList<>();
    private XRecyclerView recyclerView;
    private LessonAdapter adapter;
    /**
     * Holds one LessonDownloader per audio URL, kept across reloads and clicks, so a resumed
     * download reuses the same progress object instead of creating a second one.
     */
    private Map<String, LessonDownloader> downloadProgresses = new HashMap<>();
    private LoadingView loadingView;
    /**
     * Holds the time in milliseconds of the last accepted item click, used to ignore clicks that
     * come within 500 ms of it.
     */
    private long lastClickTime = 0;

    public static FileCacheFragment newInstance() {
        FileCacheFragment fragment = new FileCacheFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_cache;
    }

    @Override
    public void initView() {
        // Pull-to-refresh and load-more are both off, so the list changes only through calls to
        // loadCacheLessons, updateLesson and the item listener.
        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadingView = rootView.findViewById(R.id.loading_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);

        adapter = new LessonAdapter(getContext(), itemListener, lessons);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // 清除所有通知
        NotificationManager notificationManager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        loadCacheLessons();
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    /**
     * Does nothing until initView has found the loading view; after that it shows the empty state
     * when no lessons are listed and the content otherwise.
     */
    private void updateEmptyState() {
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
     * Returns the first index whose audio URL equals the lesson's, or, when the lesson has a
     * non-empty first replay file URL, whose own first replay URL equals it; it returns -1 if
     * nothing matches. TextUtils.equals treats two null URLs as equal. Example: a lesson with a
     * null audio URL against list [A with audio X, B with a null audio URL] returns 1 at the first
     * check.
     */
    private int findLessonIndex(List<LessonInfo> list, LessonInfo lesson) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(lesson.getLessonaudio_url(), list.get(i).getLessonaudio_url())) {
                return i;
            } else if (lesson.getLessonInfo() != null && lesson.getLessonInfo().getReplay_file() != null && lesson.getLessonInfo().getReplay_file().size() > 0
                    && !TextUtils.isEmpty(lesson.getLessonInfo().getReplay_file().get(0).getUrl())) {
                // Both sides need a non-empty first replay URL before the two are compared.
                if (list.get(i).getLessonInfo() != null && list.get(i).getLessonInfo().getReplay_file() != null && list.get(i).getLessonInfo().getReplay_file().size() > 0
                        && !TextUtils.isEmpty(list.get(i).getLessonInfo().getReplay_file().get(0).getUrl())) {
                    // 比较录课回放地址，看列表中有没有相同的录课
                    if (TextUtils.equals(list.get(i).getLessonInfo().getReplay_file().get(0).getUrl(), lesson.getLessonInfo().getReplay_file().get(0).getUrl())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    // 加载课件缓存
    public void loadCacheLessons() {
        // The list is scrolled to the top only when it already has entries.
        if (lessons != null && lessons.size() > 0) {
            // 将列表滚动到顶部
            recyclerView.smoothScrollToPosition(0);
        }

        // 重新从数据库查询缓存记录
        List<LessonInfo> cacheLessons = CourseCacheDBManager.getManager().getCacheLesson(2);
        // A null result leaves the current list untouched, but the adapter and the empty state are
        // still refreshed below.
        if (cacheLessons != null) {
            // 保留已缓存的大小
            for (LessonInfo lessonInfo : cacheLessons) {
                // Each fresh row is matched against the list still on screen so the progress shown
                // does not go backwards.
                int index = findLessonIndex(lessons, lessonInfo);

                if (index >= 0) {
                    CacheTask task = lessonInfo.getTask();
                    CacheTask oldTask = lessons.get(index).getTask();

                    // Keeps the larger byte count. Example: the shown entry has 5000 bytes and the
                    // database row has 3000, so the new task is set to 5000; a row at 8000 keeps
                    // 8000.
                    if (task != null && oldTask != null && task.getSofarBytes() < oldTask.getSofarBytes()) {
                        task.setSofarBytes(oldTask.getSofarBytes());
                    }

                    lessonInfo.setTask(task);
                }
            }
            // The list is cleared only after the merge above, because the merge reads the old
            // tasks from it.
            lessons.clear();
            adapter.notifyDataSetChanged();

            for (LessonInfo lessonInfo : cacheLessons) {
                // Rows without an audio URL are skipped and never shown.
                if (TextUtils.isEmpty(lessonInfo.getLessonaudio_url())) {
                    continue;
                }
                String url = lessonInfo.getLessonaudio_url();

                // URLs in this preference set resume through the notification path; all others
                // restart straight from their save path.
                boolean coursewareDownloadNotification = AppPreferences.getInstance().containsInStringSet("notification_download", url);
                if (coursewareDownloadNotification) {
                    // 恢复通知进度显示
                    String path = FileUtils.getDownloadDir();
                    String filename = FileUtils.getFileName(UrlUtils2.getFullUrl(url));
                    LessonDownloader progress = new LessonDownloader("正在缓存");
                    // Reuses the downloader already stored for this URL, so repeated reloads share
                    // one progress object.
                    if (downloadProgresses.containsKey(url)) {
                        progress = downloadProgresses.get(url);
                    } else {
                        downloadProgresses.put(url, progress);
                    }
                    DownloadHelper.downloadFile(url, path, filename, progress, null);
                } else {
                    // Any status other than 2 restarts the download. A row with no save path gets
                    // one, made by joining the download directory and the file name of the full
                    // URL, and is written back to the database with it.
                    if (lessonInfo.getStatus() != 2) {
                        if (TextUtils.isEmpty(lessonInfo.getSavePath())) {
                            String path = FileUtils.getDownloadDir();
                            String filename = UrlUtils2.getFullUrl(url);
                            lessonInfo.setSavePath(path + FileUtils.getFileName(filename));
                            DownloadHelper.startDownload(url, lessonInfo.getSavePath());
                            CourseCacheDBManager.getManager().insert(lessonInfo, filename, lessonInfo.getSavePath());
                        } else {
                            DownloadHelper.startDownload(url, lessonInfo.getSavePath());
                        }
                    } else if (lessonInfo.getStatus() == 2) {
                        // 已下载完成，但文件不存在。
                        if (TextUtils.isEmpty(lessonInfo.getSavePath())) {
                            if (!TextUtils.isEmpty(lessonInfo.getLessonaudio_url())) {
                                CourseCacheDBManager.getManager().deleteLessonByUrl(lessonInfo.getLessonaudio_url());
                            }
                            continue;
                        } else {
                            File file = new File(lessonInfo.getSavePath());
                            if (!file.exists()) {
                                if (!TextUtils.isEmpty(lessonInfo.getLessonaudio_url())) {
                                    CourseCacheDBManager.getManager().deleteLessonByUrl(lessonInfo.getLessonaudio_url());
                                }
                                continue;
                            }
                        }
                    }
                }

                // Reached by status 2 rows whose file exists and by every row whose download was
                // just started or resumed.
                lessons.add(lessonInfo);
            }
        }
        // Runs after the refill and covers both the rebuilt list and the null-result case.
        adapter.notifyDataSetChanged();

        updateEmptyState();
    }

    /**
     * Copies the task and status of an incoming lesson onto the matching listed entry and redraws
     * only that row; lessons not found in the list are ignored.
     */
    public void updateLesson(LessonInfo lessonInfo) {
        int index = findLessonIndex(lessons, lessonInfo);
        if (index < 0) {
            return;
        }
        lessons.get(index).setTask(lessonInfo.getTask());
        lessons.get(index).setStatus(lessonInfo.getStatus());
        adapter.notifyItemChanged(index);
    }

    /**
     * As a field initializer this runs at construction, before initView passes it to the adapter.
     */
    LessonAdapter.ItemListener itemListener = new LessonAdapter.ItemListener() {
        @Override
        public void onItemClick(View view, final int position) {
            // 防止500毫秒内多次点击
            long curTime = System.currentTimeMillis();
            // Example: clicks at 1000 ms and 1300 ms mean the second is ignored. A third click at
            // 1600 ms is accepted, because lastClickTime is still 1000.
            if (curTime - lastClickTime < 500) {
                return;
            }
            lastClickTime = curTime;

            final LessonInfo lesson = lessons.get(position);
            if (lesson == null) {
                return;
            }

            // Status 0 pauses the task by id, 1 and 3 resume it, and 2 opens the finished file;
            // any other value does nothing.
            switch (lesson.getStatus()) {
                case 0:
                    // 暂停下载任务
                    CacheTask task = lesson.getTask();
                    if (task != null) {
                        FileDownloader.getImpl().pause(task.getTaskId());
                    }
                    break;
                case 1:
                case 3:
                    // 继续下载
                    if (AppPreferences.getInstance().containsInStringSet("notification_download", lesson.getLessonaudio_url())) {
                        // 恢复通知进度显示
                        String path = FileUtils.getDownloadDir();
                        String filename = FileUtils.getFileName(UrlUtils2.getFullUrl(lesson.getLessonaudio_url()));
                        LessonDownloader progress = new LessonDownloader("正在缓存");
                        if (downloadProgresses.containsKey(lesson.getLessonaudio_url())) {
                            progress = downloadProgresses.get(lesson.getLessonaudio_url());
                        } else {
                            downloadProgresses.put(lesson.getLessonaudio_url(), progress);
                        }
                        DownloadHelper.downloadFile(lesson.getLessonaudio_url(), path, filename, progress, null);
                    } else {
                        // Without a URL or a save path the resume is abandoned without a message.
                        if (TextUtils.isEmpty(lesson.getLessonaudio_url()) || TextUtils.isEmpty(lesson.getSavePath())) {
                            return;
                        }
                        DownloadHelper.startDownload(lesson.getLessonaudio_url(), lesson.getSavePath());
                    }
                    break;
                case 2:
                    // 打开已下载的文件
                    if (!TextUtils.isEmpty(lesson.getSavePath())) {
                        // Opens the file through an Intent built from its save path.
                        activity.startActivity(FileUtils.getOpenFileIntent(lesson.getSavePath()));
                    } else {
                        ToastHelper.showToastText("无法打开此文件。");
                    }
                    break;
            }
        }

        @Override
        public void onItemLongClick(View view, final int position) {
            // 确认后删除下载任务、本地文件和数据库记录
            DialogUtils.showTwoButtonDialogWithLabels(activity, "是否删除文件？", "取消", "删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LessonInfo lesson = lessons.get(position);
                    // Entries without a task, URL or save path are left in place.
                    if (lesson == null || lesson.getTask() == null) {
                        return;
                    }

                    if (TextUtils.isEmpty(lesson.getLessonaudio_url()) || TextUtils.isEmpty(lesson.getSavePath())) {
                        return;
                    }

                    // Clears the downloader's task for this id and path before the file and the
                    // database row are removed.
                    FileDownloader.getImpl().clear(lesson.getTask().getTaskId(), lesson.getSavePath());

                    FileUtils.deleteFolder(lesson.getSavePath(), false);
                    // The database row is removed as well, so the entry does not come back on the
                    // next loadCacheLessons.
                    CourseCacheDBManager.getManager().deleteLessonByUrl(lesson.getLessonaudio_url());

                    // Removes by the position captured when the long click happened.
                    lessons.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }).show();
        }
    };
}
