/*
 * Holds a numeric status code and a text description, with shared constants for common cases and
 * static predicates that sort codes into ranges. HTTP ranges are 200–299 success, 400–499 client
 * error and 500–599 server error; 1000–1099 are connector errors. isError counts only the client,
 * server and connector ranges. So 0 (unknown host), 1101 (interceptor cancel) and 1200 (pending
 * request) are neither errors nor successes, and callers must test them by code. Equality and
 * hashing use the code alone, and descriptions stay mutable.
 */
package com.nd.smartcan.core.restful;

public class Status {

    public static final int STATUS_UNKNOWN_ERROR = 1000;
    public static final int STATUS_NETWORK_CONNECTION_FAILED = 1001;
    public static final int STATUS_NETWORK_CONNECTION_TIMEOUT = 1002;
    /**
     * 1200 lies outside every range, so isError and isSuccess both return false for it.
     */
    public static final int STATUS_PENDING_REQUEST_UNABLE  = 1200; // PendingRequest未启用
    private static final int SERVER_ERROR_BEGIN = 500, SERVER_ERROR_END = 599;
    private static final int CLIENT_ERROR_BEGIN = 400, CLIENT_ERROR_END = 499;
    private static final int STATUS_SUCCESS_BEGIN = 200, STATUS_SUCCESS_END = 299;
    private static final int CONNECTOR_ERROR_BEGIN = 1000, CONNECTOR_ERROR_END = 1099;
    private static final int CUSTOMIZE_BEGIN = 1100, CUSTOMIZE_END = 1199;
    /**
     * 1101 falls in the 1100–1199 range, which none of the static predicates check.
     */
    public static final int STATUS_CANCLE_BY_INTERCEPTOR = 1101;

    public static final Status SUCCESS_OK = new Status(200);
    public static final Status SUCCESS_ACCEPTED = new Status(202);
    public static final Status SUCCESS_CREATED = new Status(201);
    public static final Status SUCCESS_NO_CONTENT = new Status(204);
    public static final Status CLIENT_ERROR_UNAUTHORIZED = new Status(401);
    public static final Status CLIENT_ERROR_UNPROCESSABLE_ENTITY = new Status(422);
    public static final Status CLIENT_ERROR_CLIENT_NOT_MATCH = new Status(409);
    /**
     * Code 0 falls in no range, so isError() on this constant is false.
     */
    public static final Status CLIENT_ERROR_UNKNOWN_HOST = new Status(0, "没有网络抛出unknownhost的情况");
    public static final Status CONNECTOR_ERROR_UNKNOWN = new Status(STATUS_UNKNOWN_ERROR, "网络连接未知错误");
    public static final Status CONNECTOR_ERROR_NETWORK_CONNECTION_FAILED = new Status(STATUS_NETWORK_CONNECTION_FAILED, "网络连接失败");
    public static final Status CONNECTOR_ERROR_NETWORK_CONNECTION_TIMEOUT = new Status(STATUS_NETWORK_CONNECTION_TIMEOUT, "网络连接超时");
    public static final Status CUSTOMIZE_CANCLE_BY_INTERCEPTOR = new Status(STATUS_CANCLE_BY_INTERCEPTOR, "请求拦截器终止请求");
    public static final Status PENDING_REQUEST_UNABLE = new Status(STATUS_PENDING_REQUEST_UNABLE,"PendingRequest未启用");

    public static boolean isClientError(int code) {
        return code >= CLIENT_ERROR_BEGIN
                && code <= CLIENT_ERROR_END;
    }

    public static boolean isConnectorError(int code) {
        return code >= CONNECTOR_ERROR_BEGIN
                && code <= CONNECTOR_ERROR_END;
    }

    public static boolean isError(int code) {
        return isClientError(code)
                || isServerError(code)
                || isConnectorError(code);
    }

    public static boolean isServerError(int code) {
        return code >= SERVER_ERROR_BEGIN
                && code <= SERVER_ERROR_END;
    }

    public static boolean isSuccess(int code) {
        return code >= STATUS_SUCCESS_BEGIN
                && code <= STATUS_SUCCESS_END;
    }

    private int mCode;
    /**
     * Defaults to "", so a Status built with the one-argument constructor has an empty
     * description, and ResourceException.getMessage skips it.
     */
    private String mDescription = "";

    public Status(int code) {
        super();
        this.mCode = code;
    }

    public Status(int code, String description) {
        super();
        this.mCode = code;
        this.mDescription = description;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Status) {
            Status other = (Status) obj;
            // Descriptions are ignored: new Status(401, "x").equals(CLIENT_ERROR_UNAUTHORIZED) is
            // true.
            return other.getCode() == mCode;
        }
        return false;
    }


    public final int getCode() {
        return mCode;
    }

    public final String getDescription() {
        return mDescription;
    }

    @Override
    public final int hashCode() {
        // Hashes the decimal string of the code, so equal codes give equal hashes, matching
        // equals.
        return ("" + getCode()).hashCode();
    }

    public final boolean isError() {
        return isError(mCode);
    }

    public final boolean isSuccess() {
        return isSuccess(mCode);
    }

    public final void setDescription(String description) {
        // The static constants are shared instances, so calling this on one changes its text for
        // every user; build a new Status instead, as ResourceException does.
        this.mDescription = description;
    }

}
