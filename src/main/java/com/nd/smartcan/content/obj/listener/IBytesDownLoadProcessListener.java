package com.nd.smartcan.content.obj.listener;

/**
 * 按字节流下载的回调：每读到一段数据回调一次
 */
public interface IBytesDownLoadProcessListener {
    void onNotifyBytes(String taskId, byte[] bytes, int length, long offset);

    void onNotifyFail(String taskId, Exception e);
}
