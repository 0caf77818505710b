/*
 * A checked exception that carries an int code and an optional cause. The cause is kept in its own
 * field and is not passed to the superclass, so getCause does not return it. The codes defined
 * here are CACHE_NOT_RESULT, which is 20, and SERVER_ERROR, which is 21.
 */
package com.nd.smartcan.datalayer.exception;

public class SdkException extends Exception{

	private static final long serialVersionUID = 1L;

	/**
	 * The field is public and mutable, so callers can read it directly or change it after
	 * construction.
	 */
	public int code = 0;

	private Exception mException = null;
	/**
	 * @return the mException
	 */
	public Exception getException() {
		return mException;
	}
	public SdkException(int nCode, String msg) {
		this(nCode, msg, null);
	}
	public SdkException(int nCode, String msg, Exception exception) {
		super(msg);
		code = nCode;
		mException = exception;
	}
	//系统码段
	public static final int SYSTEM_CODE_SEGMENT = 100;

	public static final int CACHE_NOT_RESULT = 20;
	public static final int SERVER_ERROR = CACHE_NOT_RESULT + 1;
	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}
}
