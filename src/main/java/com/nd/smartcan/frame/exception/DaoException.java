package com.nd.smartcan.frame.exception;

import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.datalayer.exception.SdkException;

/**
 * DAO 层异常：带状态码与服务端错误信息
 */
public class DaoException extends ResourceException {
    private static final long serialVersionUID = 1L;

    public DaoException(int code, String message) {
        super(new Status(code, message));
    }

    public DaoException(Status status) {
        super(status);
    }

    public DaoException(ResourceException e) {
        super(e.getStatus());
        setExtraErrorInfo(e.getExtraErrorInfo());
        setHttpResponse(e.getHttpResponse());
        initCause(e);
    }

    public DaoException(SdkException e) {
        super(new Status(e.getCode(), e.getMessage()));
        initCause(e);
    }
}
