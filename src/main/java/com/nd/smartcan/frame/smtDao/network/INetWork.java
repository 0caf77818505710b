/*
 * Single-method network hook; the chain is passed along so an implementation can read from it.
 */
package com.nd.smartcan.frame.smtDao.network;

import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;

import java.io.IOException;

/**
 * 发送一次 HTTP 请求
 */
public interface INetWork {
    IData request(String url, String method, DaoHeader header, String body, DaoHeader options,
                  IDaoInterceptor.IDaoChain chain) throws IOException;
}
