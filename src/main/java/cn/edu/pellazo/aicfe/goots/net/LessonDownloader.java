/*
 * Forwards one download's error, finish and progress events to an UpdateDownloadListener. The
 * factory builds that listener for the activity returned by getTopActivity when the downloader is
 * constructed; the second constructor also passes a progress text. Error and finish call the
 * listener on the caller's thread and write lesson state 1 or 2. Progress writes no state and
 * reaches the listener through a Runnable posted to DownloadTaskManager's handler.
 */
package cn.edu.pellazo.aicfe.goots.net;

import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.update.ActivityTracker;
import cn.edu.pellazo.aicfe.goots.update.DownloadListenerFactory;
import cn.edu.pellazo.aicfe.goots.update.UpdateDownloadListener;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;

import java.io.File;

public class LessonDownloader {
    private UpdateDownloadListener listener;

    public LessonDownloader() {
        listener = new DownloadListenerFactory().createListener(ActivityTracker.getInstance().getTopActivity());
    }

    public LessonDownloader(String progressText) {
        listener = new DownloadListenerFactory().createListener(ActivityTracker.getInstance().getTopActivity(), progressText);
    }

    public void notifyError(String url, Exception e) {
        listener.onError(e);
        CourseCacheDBManager.getManager().updateLessonState(url, 1);
    }

    public void notifyFinished(String url, File file) {
        listener.onFinish(file);
        GootsLog.logErrorMessage("finish = " + url);
        CourseCacheDBManager.getManager().updateLessonState(url, 2);
    }

    public void notifyProgress(final long progress, final long max) {
        DownloadTaskManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress, max);
            }
        });
    }
}
