/*
 * Lets running work ask whether its task was stopped or paused.
 */
package com.nd.smartcan.datatransfer.listener;

/**
 * 任务是否已被暂停或停止
 */
public interface ITaskOperation {
    boolean isStop();

    boolean isPause();
}
