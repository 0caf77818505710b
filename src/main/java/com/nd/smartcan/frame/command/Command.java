/*
 * Work returning a result, with its executor, task need and a cancel hook.
 */
package com.nd.smartcan.frame.command;

import java.util.concurrent.Executor;

/**
 * 交给 CommandHandler 执行的命令
 */
public interface Command<T> {
    T execute() throws Exception;

    boolean needTask();

    Executor getExecutor();

    void cancel();
}
