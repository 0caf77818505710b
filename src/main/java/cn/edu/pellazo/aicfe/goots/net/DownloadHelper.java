/*
 * Starts FileDownloader tasks for lesson audio and turns each listener callback into a numeric
 * status for updateLessonStatus. That method records the state and byte progress in
 * CourseCacheDBManager and posts a LessonInfo on the default EventBus. startDownload does only
 * this, and it skips any URL that AppPreferences already holds as a key. downloadFile also adds
 * the URL to the "notification_download" string set and forwards completion, failure and progress
 * to an optional DownloadCallback and LessonDownloader. formatSize is a standalone byte-count
 * formatter.
 */
package cn.edu.pellazo.aicfe.goots.net;

import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadHelper {


    /**
     * Picks the largest 1024-based unit not above the size and prints two decimals with "#.00":
     * 1536 gives 1.50KB and 512 gives 512.00B. Zero is special-cased to 0B because "#.00" would
     * print it as ".00". Negative sizes take the byte branch. Rounding happens after the unit is
     * chosen, so 1048575 bytes, which is 1023.999 KB, prints as 1024.00KB.
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            fileSizeString = "0B";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format(size / 1024.0) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format(size / 1048576.0) + "MB";
        } else {
            fileSizeString = df.format(size / 1073741824.0) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Status codes come from the listeners below: 0 from pending, 1 from error, 2 from completed,
     * 3 from paused, 4 from progress. The lesson state is written first, even when no cached lesson exists.
     */
    public static void updateLessonStatus(BaseDownloadTask task, int status) {
        CourseCacheDBManager.getManager().updateLessonState(task.getUrl(), status);
        // When no cached lesson matches the URL, the method ends after the lookup: no task record
        // is saved and no event is posted.
        LessonInfo lesson = CourseCacheDBManager.getManager().getCacheLesson(task.getUrl());
        if (lesson != null) {
            CacheTask cacheTask = lesson.getTask();
            // A stored task whose byte count exceeds the live task's is updated in place; otherwise it is
            // replaced by one built from the live task.
            if (cacheTask != null && cacheTask.getSofarBytes() > task.getSmallFileSoFarBytes()) {
                // Speed is reset to zero for codes 1, 2 and 3 and copied from the task's speed for any
                // other code.
                if (status != 2 && status != 3 && status != 1) {
                    cacheTask.setSpeed(task.getSpeed());
                } else {
                    cacheTask.setSpeed(0);
                }
                // Inside this branch the stored count is the larger one, so it is kept: stored
                // 5000 and live 3000 stays 5000. The total bytes and task id are still refreshed
                // from the live task.
                cacheTask.setSofarBytes(Math.max(cacheTask.getSofarBytes(), task.getSmallFileSoFarBytes()));
                cacheTask.setTotalBytes(task.getSmallFileTotalBytes());
                cacheTask.setTaskId(task.getId());
            } else {
                cacheTask = CacheTask.getTask(task, status);
            }
            CourseCacheDBManager.getManager().updateTask(cacheTask);
            // The posted event is a new LessonInfo holding only status, URL and task, not the
            // stored lesson object.
            LessonInfo info = new LessonInfo();
            info.setStatus(status);
            info.setLessonaudio_url(task.getUrl());
            info.setTask(cacheTask);
            EventBus.getDefault().post(info);
        }
    }

    /**
     * Uses the same status path as downloadFile, but reports to no caller and leaves
     * "notification_download" untouched. A URL already present as a preference key creates no task
     * at all.
     */
    public static void startDownload(String url, String dirPath) {
        if (AppPreferences.getInstance().containsKey(url)) {
            return;
        }
        final BaseDownloadTask task = FileDownloader.getImpl().create(url);
        task.setPath(dirPath);
        // Caps progress callbacks at 400 over the whole download and recomputes speed at most
        // every 500 ms. This bounds how often progress reaches updateLessonStatus and its database
        // writes.
        task.setCallbackProgressTimes(400);
        task.setMinIntervalUpdateSpeed(500);
        task.setListener(new FileDownloadListener() {
            @Override
            protected void warn(BaseDownloadTask task) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                updateLessonStatus(task, 2);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                updateLessonStatus(task, 1);
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 0);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 4);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 3);
            }
        });
        task.start();
    }

    /**
     * Implemented by callers of downloadFile; only completion, failure and progress reach it,
     * never pending or paused.
     */
    public interface DownloadCallback {
        void onComplete(BaseDownloadTask task);

        void onFail(BaseDownloadTask task, Throwable e);

        void onProgress(BaseDownloadTask task);
    }

    public static void downloadFile(final String url, final String dirPath, final String fileName, final LessonDownloader listener, final DownloadCallback callback) {
        // The URL stays in "notification_download" until completion or error; a pause leaves
        // it there.
        AppPreferences.getInstance().addToStringSet("notification_download", url);

        // Joins directory and file name with at most one added slash: "/a" and "b.mp3" give
        // "/a/b.mp3", and so do "/a/" and "b.mp3". When both carry a slash, "/a/" and "/b" give
        // "/a//b".
        final String filePath;
        if (dirPath.endsWith("/") || fileName.startsWith("/")) {
            filePath = dirPath + fileName;
        } else {
            filePath = dirPath + "/" + fileName;
        }
        final BaseDownloadTask task = FileDownloader.getImpl().create(url);
        // The task gets the full file path, and the same path is later handed to notifyFinished as
        // a File.
        task.setPath(filePath);
        task.setCallbackProgressTimes(400);
        task.setMinIntervalUpdateSpeed(500);
        task.setListener(new FileDownloadListener() {
            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Order on completion: status 2 is written first, then the callback runs, then the
                // LessonDownloader gets the file, and the URL leaves the set last.
                updateLessonStatus(task, 2);
                if (callback != null) {
                    callback.onComplete(task);
                }
                if (listener != null) {
                    listener.notifyFinished(url, new File(filePath));
                }
                AppPreferences.getInstance().removeFromStringSet("notification_download", url);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                updateLessonStatus(task, 1);
                // On error the URL is removed before the callbacks run, the reverse of the order
                // in completed. The throwable is wrapped in a new Exception for the
                // LessonDownloader.
                AppPreferences.getInstance().removeFromStringSet("notification_download", url);
                if (callback != null) {
                    callback.onFail(task, e);
                }
                if (listener != null) {
                    listener.notifyError(url, new Exception(e));
                }
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 0);
            }


            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 4);
                if (callback != null) {
                    callback.onProgress(task);
                }
                if (listener != null) {
                    listener.notifyProgress(soFarBytes, totalBytes);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 3);
            }
        });
        task.start();
    }

}
