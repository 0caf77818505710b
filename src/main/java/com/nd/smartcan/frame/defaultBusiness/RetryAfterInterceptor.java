/*
 * Stops requests to an api while HttpCodeUtils.isShouldReturn holds for it against the RetryDao
 * records, and hands Retry-After failures from requests that do go out to
 * HttpCodeUtils.dealWithRetryAfter. Each call gets its api key from the request URL and checks
 * isShouldReturn first. If it holds, nothing is sent and a retry-after ResourceException is
 * thrown; a busy toast is shown only if enough time has passed since the last one. Otherwise the
 * chain proceeds, and any ResourceException is recorded and rethrown. The last-toast time is kept
 * in shared preferences under LAST_SHOW_TIMES, the same entry SMTRetryAfterInterceptor reads and
 * writes.
 */
package com.nd.smartcan.frame.defaultBusiness;

import android.content.Context;

import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.core.http.Interceptor;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.R;
import com.nd.smartcan.frame.util.AppContextUtils;
import com.nd.smartcan.frame.util.HttpCodeUtils;

import org.apache.http.HttpResponse;

/**
 * 用于处理服务端返回 Retry-After 的header 表示接口不可访问，外部需要修改
 */
public class RetryAfterInterceptor implements Interceptor {

	private RetryDao dao = null;
	private long lastShowTime = 0;

	/**
	 * Builds the RetryDao on the first call and reuses it afterwards, so only the first caller's
	 * context is kept.
	 */
	public RetryDao getDao(Context context) {
		if (this.dao == null) {
			dao = new RetryDao(context);
		}
		return dao;
	}

	@Override
	public HttpResponse intercept(com.nd.smartcan.core.http.Interceptor.Chain chain) throws ResourceException {
		NetworkRequest request = chain.getNetworkRequest();
		boolean isNeedMessage = HttpCodeUtils.isShouldMessage(chain.getExtendedRequestDelegate());
		String api = HttpCodeUtils.getApi(request.getUrl());
		Context context = AppContextUtils.getContext();
		RetryDao retryDao = getDao(context);
		if (HttpCodeUtils.isShouldReturn(retryDao, api)) {
			ResourceException re = HttpCodeUtils.getRetryAfterResourceException(api);
			SharedPreferencesUtil util = HttpCodeUtils.createRetryAfterShare(context);
			// A missing stamp reads as 0. The toast and a new stamp happen only when isGreatTime
			// accepts the stored time with 10; otherwise only a log line is written, so repeated
			// blocked calls do not stack toasts.
			long lastShowtime = util.getLong(HttpCodeUtils.LAST_SHOW_TIMES, 0);
			if (HttpCodeUtils.isGreatTime(lastShowtime, 10)) {
				util.putLong(HttpCodeUtils.LAST_SHOW_TIMES, System.currentTimeMillis());
				HttpCodeUtils.makeToastByAysncTask(context, R.string.smartcanframe_network_service_busy);
				Logger.w("RetryAfterInterceptor", "同样API请求，Retry-After 直接返回 超过10,秒提示");
			}else{
				Logger.w("RetryAfterInterceptor", "同样API请求，Retry-After 直接返回,还没有---超过10秒不提示 ");
			}
			throw re;
		} else {
			try {
				return chain.proceed(request);
			} catch (ResourceException re) {
				HttpCodeUtils.dealWithRetryAfter(isNeedMessage, api, context, re, retryDao);
				// This check runs after dealWithRetryAfter, so it sees any record that call just
				// wrote. Stamping now stops the next blocked request from toasting again straight
				// away.
				if(isNeedMessage && HttpCodeUtils.isShouldReturn(retryDao, api)){
					HttpCodeUtils.createRetryAfterShare(context).putLong(HttpCodeUtils.LAST_SHOW_TIMES, System.currentTimeMillis());
				}
				Logger.w("RetryAfterInterceptor", " 429 503 Retry-After ");
				Logger.w("RetryAfterInterceptor", re.getMessage());
				// The caught exception is rethrown unchanged, so callers see the server's error
				// rather than a retry-after one.
				throw re;
			}

		}
	}

}
