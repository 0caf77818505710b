package com.nd.smartcan.content.obj.parallel;

/**
 * 分块传输的进度回调
 */
public interface IChunkProgressChange {
    void onChunkStart(int chunkNum);

    void onChunkProgressChange(int chunkNum, byte[] data, long processed, long total, long extra);

    void onChunkComplete(int chunkNum, Object data);

    void taskDone(int chunkNum, String chunkResult);
}
