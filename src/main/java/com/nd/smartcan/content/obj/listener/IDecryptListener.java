package com.nd.smartcan.content.obj.listener;

/**
 * 解密的回调：解密出的数据段、失败、成功（给出输出文件）
 */
public interface IDecryptListener {
    void onNotifyBytes(byte[] bytes, int length, long offset);

    void onNotifyFail(String path, Exception e);

    void onNotifySuccess(String path);
}
