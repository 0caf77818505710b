package com.nd.smartcan.content.obj.listener;

import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把一个上传任务的 DataTransfer 回调分发给加在它上面的所有上传监听
 */
public class UploadDataProcessListener implements IDataProcessListener {
    public final List<IUploadProcessListener> listenerList = new CopyOnWriteArrayList<IUploadProcessListener>();

    public void addProcessListener(IUploadProcessListener listener) {
        if (listener != null && !listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    public void removeProcessListener(IUploadProcessListener listener) {
        listenerList.remove(listener);
    }

    private static String taskId(String remoteUrl, String filePath) {
        return new DefaultKeyGenerator().generate(remoteUrl, filePath, false);
    }

    @Override
    public void onNotifyBeginExecute(String remoteUrl, String filePath, boolean isDownload) {
        String taskId = taskId(remoteUrl, filePath);
        for (IUploadProcessListener l : listenerList) {
            l.onNotifyBeginExecute(taskId, filePath);
        }
    }

    @Override
    public void onNotifyPostExecute(String remoteUrl, String filePath, boolean isDownload, Object result) {
        String taskId = taskId(remoteUrl, filePath);
        Dentry dentry = result instanceof Dentry ? (Dentry) result : null;
        for (IUploadProcessListener l : listenerList) {
            l.onNotifyPostExecute(taskId, dentry);
        }
    }

    @Override
    public void onNotifyPostFail(String remoteUrl, String filePath, boolean isDownload, Exception e) {
        String taskId = taskId(remoteUrl, filePath);
        for (IUploadProcessListener l : listenerList) {
            l.onNotifyFail(taskId, e);
        }
    }

    @Override
    public void onNotifyProgress(String remoteUrl, String filePath, boolean isDownload, long current, long total) {
        String taskId = taskId(remoteUrl, filePath);
        for (IUploadProcessListener l : listenerList) {
            l.onNotifyProgress(taskId, current, total);
        }
    }
}
