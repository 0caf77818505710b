/*
 * Adapts ClientResource to a method-string interface. The caller sets a URL, an HTTP method name
 * and an optional body. sendRequest then dispatches to the matching ClientResource call and
 * reports success as a boolean instead of throwing.
 */
package com.nd.smartcan.core.restful;

/**
 * 用于执行APF接口或非APF接口的的类
 *
 */

public class HttpClientInterfaceImpl extends ClientResource implements IHttpClientInterface {

    private static final String TAG = "HttpClientInterfaceImpl";
    private String mMethod = "GET";
    private Object mRequestEntity;
    private boolean mHasError = false;

    /**
     * 构造函数;
     *
     * @param url 资源的URI
     */
    public HttpClientInterfaceImpl(String url) {
        super(url);
    }

    @Override
    public final String getFinalUrl() {
        return getURI();
    }

    @Override
    public final String getMethodString() {
        return mMethod;
    }

    @Override
    public final String getPostFields() {
        // A missing body reads as an empty string, a String body is returned unchanged, and
        // anything else is serialized to JSON. A conversion failure is logged and also yields "".
        if (null == mRequestEntity) {
            return "";
        }
        if (mRequestEntity instanceof String) {
            return (String) mRequestEntity;
        }

        try {
            return new JsonConverter().toString(mRequestEntity);
        } catch (ResourceException e) {
            LogHandler.w(TAG, "getPostFields() ResourceException " + e.getMessage());
            return "";
        }
    }

    @Override
    public final boolean isError() {
        return mHasError;
    }

    @Override
    public final boolean sendRequest() {
        // The flag is reset on every send, so isError reflects only the latest call.
        mHasError = false;
        try {
            // Method names match case-sensitively, so "get" or "HEAD" sets the error flag without
            // sending anything. Only POST, PUT and PATCH attach the stored body. Only
            // ResourceException becomes a false result; other exceptions propagate.
            if (mMethod.equals("GET")) {
                get();
            } else if (mMethod.equals("POST")) {
                addField(mRequestEntity);
                post();
            } else if (mMethod.equals("PUT")) {
                addField(mRequestEntity);
                put();
            } else if (mMethod.equals("DELETE")) {
                delete();
            } else if (mMethod.equals("PATCH")) {
                addField(mRequestEntity);
                patch();
            } else {
                mHasError = true;
            }
        } catch (ResourceException e) {
            mHasError = true;
        }
        return !mHasError;
    }

    @Override
    public final void setMethod(String value) {
        mMethod = value;
    }

    public final void setPostFields(Object obj) {
        mRequestEntity = obj;
    }

}
