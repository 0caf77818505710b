package com.nd.smartcan.content.obj.listener;

import com.nd.smartcan.content.base.bean.Dentry;

/**
 * 文件上传任务的回调，成功时给出上传后的文件项
 */
public interface IUploadProcessListener {
    void onNotifyBeginExecute(String taskId, String localPath);

    void onNotifyProgress(String taskId, long current, long total);

    void onNotifyPostExecute(String taskId, Dentry dentry);

    void onNotifyFail(String taskId, Exception e);
}
