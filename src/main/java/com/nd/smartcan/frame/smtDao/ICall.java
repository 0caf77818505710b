/*
 * One request's call: it runs synchronously, exposes its request, executed state, own executor and
 * async cache-saving flag, and Factory creates calls.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;

import java.util.concurrent.Executor;

/**
 * 一次 DAO 请求
 */
public interface ICall {
    DaoResponse execute() throws ResourceException;

    DaoRequest request();

    boolean isExecuted();

    Executor getSelfExecutor();

    boolean isAsyncSaveCache();

    interface Factory {
        ICall newCall(DaoRequest request);
    }
}
