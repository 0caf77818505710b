package cn.edu.pellazo.aicfe.goots.net;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * The app's download tasks (FileDownloader's): a main-thread handler for progress that the screens
 * show, and clearing every task when the caches are wiped or the app starts over.
 */
public class DownloadTaskManager {

    private static final DownloadTaskManager instance = new DownloadTaskManager();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadTaskManager getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    /** Stops every running download and forgets the progress FileDownloader kept of them. */
    public void clearTasks() {
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().clearAllTaskData();
    }
}
