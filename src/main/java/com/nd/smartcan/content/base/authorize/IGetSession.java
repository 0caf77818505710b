/*
 * Supplies the session UUID used for session-based content-service access.
 */
package com.nd.smartcan.content.base.authorize;

import java.util.UUID;

/**
 * 由业务方提供：取内容服务的会话（session 方式）
 */
public interface IGetSession {
    UUID getSession();
}
