package com.nd.smartcan.content.obj.failover;

/**
 * 可切换地址重试的一步操作：execute 执行，失败时 failOver 由失败信息给出下一次的参数
 */
public interface IExecutor<P, R> {
    R execute(P param) throws Exception;

    P failOver(Object failInfo) throws Exception;
}
