package com.nd.smartcan.content.obj.parallel;

import java.util.concurrent.Callable;

/**
 * 取下一个分块开始传输
 */
public interface IChunkTask {
    /** 生成传输第 chunkNum 块的任务 */
    Callable generateTask(int chunkNum);

    Object nextTask() throws Exception;
}
