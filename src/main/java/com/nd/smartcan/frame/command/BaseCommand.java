/*
 * Base command that names no executor of its own, leaving the choice to the caller.
 */
package com.nd.smartcan.frame.command;

import java.util.concurrent.Executor;

/**
 * 命令基类：默认不指定线程池，由 HandlePolicy 或 SafeAsyncTask 的默认线程池执行
 */
public abstract class BaseCommand<T> implements Command<T> {
    @Override
    public Executor getExecutor() {
        return null;
    }
}
