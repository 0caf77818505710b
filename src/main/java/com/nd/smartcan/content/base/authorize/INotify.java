/*
 * Callers must handle exceptions from toNotify as well as a false result.
 */
package com.nd.smartcan.content.base.authorize;

/**
 * 由业务方提供：上传完成后通知业务服务器，返回是否成功
 */
public interface INotify {
    boolean toNotify() throws Exception;
}
