/*
 * An exception that carries a Status, and optionally the raw HttpResponse and server-supplied
 * ExtraErrorInfo. getMessage returns the first non-empty text among the server message, the status
 * description and the Throwable message. createJsonConvertException builds a 422 error, with the
 * raw response text appended to its description.
 */
package com.nd.smartcan.core.restful;

import android.text.TextUtils;

import org.apache.http.HttpResponse;

public class ResourceException extends Exception {
	private static final long serialVersionUID = 1L;
	private HttpResponse httpResponse;
	private Status mStatus;
	private ExtraErrorInfo mExtraErrorInfo;

	public ExtraErrorInfo getExtraErrorInfo() {
		return mExtraErrorInfo;
	}

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	public Status getStatus() {
		return mStatus;
	}

	public ResourceException(Status status) {
		mStatus = status;
	}

	static ResourceException createJsonConvertException(String rawData, Throwable cause) {
		// A fresh Status is built so that setDescription does not change the shared
		// CLIENT_ERROR_UNPROCESSABLE_ENTITY constant. That constant's description is "", so
		// rawData "abc" gives "  response content: abc".
		Status status = new Status(Status.CLIENT_ERROR_UNPROCESSABLE_ENTITY.getCode());

		if (rawData != null && rawData.length() > 0) {
			status.setDescription(Status.CLIENT_ERROR_UNPROCESSABLE_ENTITY.getDescription() + "  response content: " + rawData);
		}

		ResourceException jce = new ResourceException(status);

		if (cause != null) {
			// initCause may be called only once per Throwable; the constructor sets no cause, so
			// this first call succeeds.
			jce.initCause(cause);
		}

		return jce;
	}

	public void setExtraErrorInfo(ExtraErrorInfo extraErrorInfo) {
		mExtraErrorInfo = extraErrorInfo;
	}

	public void setHttpResponse(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	/**
	 * 这个方法做以下尝试:
	 * 1》如果有服务器给的消息则使用服务器的消息；
	 * 2》如果没给，尝试使用状态码自带的描述；
	 * 3》如果也没有，使用异常的消息；
	 */
	@Override
	public String getMessage() {
		if (null != mExtraErrorInfo) {
			String msg = mExtraErrorInfo.getMessage();
			if (!TextUtils.isEmpty(msg)) {
				return msg;
			}
		}

		if (null != mStatus) {
			String statusDescription = mStatus.getDescription();
			if (!TextUtils.isEmpty(statusDescription)) {
				return statusDescription;
			}
		}

		// The constructor passes no detail message, so this returns null when neither of the
		// checks above produced text.
		return super.getMessage();
	}

}
