/*
 * Plain mutable holder; all four fields are public strings with no validation.
 */
package com.nd.smartcan.content.base.authorize;

/**
 * 内容服务的访问凭证：token、policy、签名时间，以及过期时间（毫秒时间戳字符串）
 */
public class TokenInfo {
    public String token;
    public String policy;
    public String dateTime;
    public String expireAt;
}
