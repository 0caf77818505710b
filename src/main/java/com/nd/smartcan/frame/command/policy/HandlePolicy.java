/*
 * Supplies the executor that commands are run on.
 */
package com.nd.smartcan.frame.command.policy;

import java.util.concurrent.Executor;

/**
 * 命令的执行策略：给出执行的线程池，null 表示由命令自己决定
 */
public interface HandlePolicy {
    Executor getExecutor();
}
