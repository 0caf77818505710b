/*
 * Tracks the index of rotating log files and the length of the file that already exists.
 */
package com.nd.smartcan.commons.util.logger.asynLog;

/**
 * 循环日志文件的序号记录
 */
public interface ICycleIndexRecord {

    void addCycleIndex(int addNum);

    void setExistFileLength(long existFileLength);

    int getCycleIndex();
}
