/*
 * Lets a command receive the SafeAsyncTask that runs it.
 */
package com.nd.smartcan.frame.command;

import com.nd.smartcan.frame.util.SafeAsyncTask;

/**
 * 需要持有执行它的任务（以便取消）的命令
 */
public interface IExecuteTask {
    void beginTask(SafeAsyncTask task);
}
