/*
 * Converts framework exceptions into NdUcSdkException. Both converters first try to map the status
 * to a fixed SDK error code. If no status rule matches, they use the code from ExtraErrorInfo with
 * the exception's message, and if that is missing too they wrap the exception as it is. The
 * Exception overloads check the runtime type and wrap any other exception directly.
 */
package com.nd.uc.account.internal.util;

import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;

import java.net.HttpURLConnection;

/**
 * 异常工具类
 */

public final class ExceptionUtil {

    private ExceptionUtil() {

    }

    /**
     * DaoException转换为NdUcSdkException
     * @param exception DaoException
     * @return NdUcSdkException
     */
    public static NdUcSdkException daoException2NdUcSdkException(DaoException exception) {
        // Status rules take priority over the error code sent by the server.
        NdUcSdkException returnException =
                createNdUcSdkExceptionByStatus(exception.getStatus(), exception);
        if (returnException != null) {
            return returnException;
        }

        ExtraErrorInfo extraErrorInfo = exception.getExtraErrorInfo();
        // With no extra info, the exception is wrapped without a code or message of its own.
        if (extraErrorInfo == null){
            return new NdUcSdkException(exception);
        }

        return new NdUcSdkException(extraErrorInfo.getCode(), exception.getMessage(), exception);
    }

    /**
     * ResourceException转换为NdUcSdkException
     * @param exception ResourceException
     * @return NdUcSdkException
     */
    public static NdUcSdkException resourceException2NdUcSdkException(ResourceException exception) {
        NdUcSdkException returnException =
                createNdUcSdkExceptionByStatus(exception.getStatus(), exception);
        if (returnException == null) {
            ExtraErrorInfo extraErrorInfo = exception.getExtraErrorInfo();
            if (extraErrorInfo == null) {
                returnException = new NdUcSdkException(exception);
            } else {
                returnException = new NdUcSdkException(extraErrorInfo.getCode(), exception.getMessage(), exception);
            }
        }

        return returnException;
    }

    /**
     * Rules are checked in order and the first match wins: 1000–1099 gives UC/NETWORK_ERROR,
     * 500–599 gives NDUC/SERVICE_INTERNAL_ERROR, 429 gives NDUC/TOO_MANY_REQUEST_ERROR and 404
     * gives UC/USER_NOT_FOUND, each using the status description as the message. For example, 503
     * maps to the service error, while 400 or a null status returns null.
     */
    private static NdUcSdkException createNdUcSdkExceptionByStatus(Status status, Throwable cause) {
        if (status != null) {
            if (status.getCode() >= 1000 && status.getCode() <= 1099) {
                return new NdUcSdkException("UC/NETWORK_ERROR", status.getDescription(), cause);
            }

            if (status.getCode() >= 500 && status.getCode() <= 599) {
                return new NdUcSdkException("NDUC/SERVICE_INTERNAL_ERROR", status.getDescription(), cause);
            }

            if (status.getCode() == 429) {
                return new NdUcSdkException("NDUC/TOO_MANY_REQUEST_ERROR", status.getDescription(), cause);
            }

            // Every 404 maps to UC/USER_NOT_FOUND, whatever resource was requested.
            if (status.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return new NdUcSdkException("UC/USER_NOT_FOUND", status.getDescription(), cause);
            }
        }
        return null;
    }

    /**
     * DaoException转换为NdUcSdkException
     * @param e Exception
     * @return NdUcSdkException
     */
    public static NdUcSdkException daoException2NdUcSdkException(Exception e) {
        // null is not a DaoException, so a null argument takes the wrapping branch.
        if (e instanceof DaoException) {
            return daoException2NdUcSdkException((DaoException) e);
        }
        return new NdUcSdkException(e);
    }

    /**
     * ResourceException转换为NdUcSdkException
     * @param e Exception
     * @return NdUcSdkException
     */
    public static NdUcSdkException resourceException2NdUcSdkException(Exception e) {
        if (e instanceof ResourceException) {
            return resourceException2NdUcSdkException((ResourceException) e);
        }
        return new NdUcSdkException(e);
    }
}
