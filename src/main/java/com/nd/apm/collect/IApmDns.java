/*
 * Resolves a host name to its addresses for APM report requests, signalling failure with
 * UnknownHostException.
 */
package com.nd.apm.collect;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 上报请求使用的自定义 DNS；返回空列表时回退到系统 DNS
 */
public interface IApmDns {

    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
