package com.nd.slp.tp.sdk;

/**
 * 登录成功后要做的额外一步；完成后发送广播 com.lejent.prometheus.dts.logintask.BROADCAST，
 * 布尔 extra "result" 为结果
 */
public interface LoginTask {

    void doSth();
}
