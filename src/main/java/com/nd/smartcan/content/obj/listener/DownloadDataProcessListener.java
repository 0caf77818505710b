package com.nd.smartcan.content.obj.listener;

import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把一个下载任务的 DataTransfer 回调分发给加在它上面的所有下载监听
 */
public class DownloadDataProcessListener implements IDataProcessListener {
    public final List<IDownLoadProcessListener> listenerList = new CopyOnWriteArrayList<IDownLoadProcessListener>();
    private final List<IBytesDownLoadProcessListener> bytesListenerList =
            new CopyOnWriteArrayList<IBytesDownLoadProcessListener>();

    public void addProcessListener(IDownLoadProcessListener listener) {
        if (listener != null && !listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    public void addProcessListener(IBytesDownLoadProcessListener listener) {
        if (listener != null && !bytesListenerList.contains(listener)) {
            bytesListenerList.add(listener);
        }
    }

    public void removeProcessListener(IDownLoadProcessListener listener) {
        listenerList.remove(listener);
    }

    public void removeProcessListener(IBytesDownLoadProcessListener listener) {
        bytesListenerList.remove(listener);
    }

    private static String taskId(String remoteUrl, String filePath) {
        return new DefaultKeyGenerator().generate(remoteUrl, filePath, true);
    }

    @Override
    public void onNotifyBeginExecute(String remoteUrl, String filePath, boolean isDownload) {
        String taskId = taskId(remoteUrl, filePath);
        for (IDownLoadProcessListener l : listenerList) {
            l.onNotifyBeginExecute(taskId, filePath);
        }
    }

    @Override
    public void onNotifyPostExecute(String remoteUrl, String filePath, boolean isDownload, Object result) {
        String taskId = taskId(remoteUrl, filePath);
        for (IDownLoadProcessListener l : listenerList) {
            l.onNotifyPostExecute(taskId, filePath);
        }
    }

    @Override
    public void onNotifyPostFail(String remoteUrl, String filePath, boolean isDownload, Exception e) {
        String taskId = taskId(remoteUrl, filePath);
        for (IDownLoadProcessListener l : listenerList) {
            l.onNotifyFail(taskId, e);
        }
        for (IBytesDownLoadProcessListener l : bytesListenerList) {
            l.onNotifyFail(taskId, e);
        }
    }

    @Override
    public void onNotifyProgress(String remoteUrl, String filePath, boolean isDownload, long current, long total) {
        String taskId = taskId(remoteUrl, filePath);
        for (IDownLoadProcessListener l : listenerList) {
            l.onNotifyProgress(taskId, current, total, 0);
        }
    }
}
