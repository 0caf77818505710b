package cn.edu.pellazo.aicfe.goots.net;

import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import g.d.a.q;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadHelper {


    /**
     * Binary units with two decimals: 1536 gives "1.50KB", 1048576 gives "1.00MB", 0 gives "0B";
     * negative sizes fall into the byte branch, so -5 gives "-5.00B".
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
     * Status codes come from the listeners below: 0 from g, 1 from d, 2 from b, 3 from f, 4 from
     * h. The lesson state is written first, even when no cached lesson exists.
     */
    public static void updateLessonStatus(g.d.a.a task, int status) {
        CourseCacheDBManager.getManager().updateLessonState(task.getUrl(), status);
        LessonInfo lesson = CourseCacheDBManager.getManager().getCacheLesson(task.getUrl());
        if (lesson != null) {
            CacheTask cacheTask = lesson.getTask();
            // A stored task whose byte count exceeds task.w() is updated in place; otherwise it is
            // replaced by one built from the live task.
            if (cacheTask != null && cacheTask.getSofarBytes() > task.w()) {
                // Speed is reset to zero for codes 1, 2 and 3 and copied from task.b() for any
                // other code.
                if (status != 2 && status != 3 && status != 1) {
                    cacheTask.setSpeed(task.b());
                } else {
                    cacheTask.setSpeed(0);
                }
                cacheTask.setSofarBytes(cacheTask.getSofarBytes() + 100);
                cacheTask.setTotalBytes(task.d());
                cacheTask.setTaskId(task.getId());
            } else {
                cacheTask = CacheTask.getTask(task, status);
            }
            CourseCacheDBManager.getManager().updateTask(cacheTask);
            // Subscribers receive a fresh LessonInfo holding only status, URL and task, not the
            // stored lesson.
            LessonInfo info = new LessonInfo();
            info.setStatus(status);
            info.setLessonaudio_url(task.getUrl());
            info.setTask(cacheTask);
            org.greenrobot.eventbus.c.c().k(info);
        }
    }

    public static void startDownload(String url, String dirPath) {
        // A URL already present as a preference key is skipped, so no second task is created for
        // it.
        if (AppPreferences.getInstance().containsKey(url)) {
            return;
        }
        final g.d.a.a task = q.e().d(url);
        task.j(dirPath);
        task.J(400);
        task.h(500);
        task.P(new g.d.a.i() {
            @Override
            protected void k(g.d.a.a task) {
            }

            @Override
            protected void b(g.d.a.a task) {
                updateLessonStatus(task, 2);
            }

            @Override
            protected void d(g.d.a.a task, Throwable e) {
                updateLessonStatus(task, 1);
            }

            @Override
            protected void g(g.d.a.a task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 0);
            }

            @Override
            protected void h(g.d.a.a task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 4);
            }

            @Override
            protected void f(g.d.a.a task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 3);
            }
        });
        task.start();
    }

    public interface DownloadCallback {
        void onComplete(g.d.a.a task);

        void onFail(g.d.a.a task, Throwable e);

        void onProgress(g.d.a.a task);
    }

    public static void downloadFile(final String url, final String dirPath, final String fileName, final LessonDownloader listener, final DownloadCallback callback) {
        // The URL stays in "notification_download" until completion or error; a pause (f) leaves
        // it there.
        AppPreferences.getInstance().addToStringSet("notification_download", url);

        final String filePath;
        // Joins with exactly one slash unless both sides have one: "/a"+"b.mp3" and "/a/"+"b.mp3"
        // give "/a/b.mp3", while "/a/"+"/b.mp3" gives "/a//b.mp3".
        if (dirPath.endsWith("/") || fileName.startsWith("/")) {
            filePath = dirPath + fileName;
        } else {
            filePath = dirPath + "/" + fileName;
        }
        final g.d.a.a task = q.e().d(url);
        task.j(filePath);
        task.J(400);
        task.h(500);
        task.P(new g.d.a.i() {
            @Override
            protected void k(g.d.a.a task) {

            }

            @Override
            protected void b(g.d.a.a task) {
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
            protected void d(g.d.a.a task, Throwable e) {
                updateLessonStatus(task, 1);
                AppPreferences.getInstance().removeFromStringSet("notification_download", url);
                if (callback != null) {
                    callback.onFail(task, e);
                }
                if (listener != null) {
                    listener.notifyError(url, new Exception(e));
                }
            }

            @Override
            protected void g(g.d.a.a task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 0);
            }


            @Override
            protected void h(g.d.a.a task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 4);
                if (callback != null) {
                    callback.onProgress(task);
                }
                if (listener != null) {
                    listener.notifyProgress(soFarBytes, totalBytes);
                }
            }

            @Override
            protected void f(g.d.a.a task, int soFarBytes, int totalBytes) {
                updateLessonStatus(task, 3);
            }
        });
        task.start();
    }

}
