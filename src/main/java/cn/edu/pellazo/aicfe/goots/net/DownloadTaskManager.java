package cn.edu.pellazo.aicfe.goots.net;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * The running downloads as a whole: the main-thread handler their progress is shown through, and
 * stopping them all with the data FileDownloader keeps of them.
 */
public class DownloadTaskManager {
    private static DownloadTaskManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    /** Pauses every download and drops FileDownloader's records of them. */
    public void clearTasks() {
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().clearAllTaskData();
    }
}
