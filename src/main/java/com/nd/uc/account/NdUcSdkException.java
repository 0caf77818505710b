package com.nd.uc.account;

/**
 * SDK内部所有异常将由该异常包装
 */
public class NdUcSdkException extends Exception {

    /**
     * 错误代码
     */
    private String mCode;

    /**
     *  构造一个内部报错对象
     * @param message 错误信息
     */
    public NdUcSdkException(String message){
        super(message);
    }

    /**
     * 获取产生错误的错误码
     * @return 错误码
     */
    public String getErrorCode(){
        // Null when the exception was built by the message-only or cause-only constructor.
        return mCode;
    }

    /**
     * Stays 0 until setHttpCode is called; no constructor sets it.
     */
    private int httpCode;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    /**
     * 构造一个内部异常
     * @param cause 原因
     */
    public NdUcSdkException(final Throwable cause) {
        super(cause);
    }

    /**
     *  构造一个有错误码的异常
     * @param code 错误码
     * @param message  错误信息
     * @param t 原因
     */
    public NdUcSdkException(String code, String message, Throwable t){
        super(message, t);
        mCode = code;
    }

    /**
     *  构造一个有错误码的报错对象
     * @param code 错误码
     * @param message 错误信息
     */
    public NdUcSdkException(String code, String message){
        super(message);
        mCode = code;
    }
}
