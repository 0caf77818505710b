/*
 * Checked exception that pairs an HTTP Status with the server's ExtraErrorInfo; both are kept as
 * given and may be null.
 */
package com.nd.smartcan.accountclient.core;

import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.Status;

/**
 * 账号操作失败：HTTP 状态与服务端的错误信息
 */
public class AccountException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Status status;
    private final ExtraErrorInfo errorInfo;

    public AccountException(Status status, ExtraErrorInfo errorInfo) {
        // The message is the server message when it is non-empty, otherwise the status
        // description, otherwise null. For example, an empty server message with a 401 status
        // gives that status's description.
        super(errorInfo != null && errorInfo.getMessage() != null && errorInfo.getMessage().length() > 0
                ? errorInfo.getMessage() : status == null ? null : status.getDescription());
        this.status = status;
        this.errorInfo = errorInfo;
    }

    public Status getStatus() {
        return status;
    }

    public ExtraErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
