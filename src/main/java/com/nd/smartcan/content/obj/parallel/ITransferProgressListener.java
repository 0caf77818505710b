package com.nd.smartcan.content.obj.parallel;

/**
 * 整体传输进度：已传输、总量、当前分块的位置和附加信息
 */
public interface ITransferProgressListener {
    void onProgressChange(byte[] data, long current, long total, long currentChunkProcessed, Object extra);
}
