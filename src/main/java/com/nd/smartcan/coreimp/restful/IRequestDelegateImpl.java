/*
 * Turns a raw request URI into its URL-encoded form.
 */
package com.nd.smartcan.coreimp.restful;

/**
 * 请求地址编码
 */
public interface IRequestDelegateImpl {

    String httpUrlEncode(String originalUri);
}
