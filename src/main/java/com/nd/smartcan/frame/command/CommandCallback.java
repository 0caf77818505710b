/*
 * Receives a command's result or its exception.
 */
package com.nd.smartcan.frame.command;

/**
 * 命令在后台执行完成后，在主线程回调
 */
public interface CommandCallback<T> {
    void onSuccess(T result);

    void onFail(Exception e);
}
