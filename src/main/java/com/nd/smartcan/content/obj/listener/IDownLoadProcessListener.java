package com.nd.smartcan.content.obj.listener;

/**
 * 文件下载任务的回调，taskId 是 CSClient 下载方法返回的任务 id
 */
public interface IDownLoadProcessListener {
    void onNotifyBeginExecute(String taskId, String localPath);

    /** speed：下载速度（字节/秒），未统计时为 0 */
    void onNotifyProgress(String taskId, long current, long total, int speed);

    void onNotifyPostExecute(String taskId, String localPath);

    void onNotifyFail(String taskId, Exception e);
}
