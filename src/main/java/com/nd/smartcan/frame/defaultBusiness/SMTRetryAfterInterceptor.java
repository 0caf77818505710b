/*
 * Applies the same retry-after gating as RetryAfterInterceptor on the smtDao chain, but spots the
 * condition from the response code rather than from an exception. While isShouldReturn holds for
 * the api, the request is rejected before processing with an exception tagged "SMTbefore".
 * Otherwise the chain processes it; if isCodeShouldRetryAfter matches the code, the retry time is
 * stored and an exception tagged "SMTafter" is thrown in place of the response. The
 * LAST_SHOW_TIMES stamp and its toast interval are shared with RetryAfterInterceptor through the
 * same shared preferences.
 */
package com.nd.smartcan.frame.defaultBusiness;

import android.content.Context;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.R;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;
import com.nd.smartcan.frame.smtDao.preprocess.ExtendedRequestDelegateImp;
import com.nd.smartcan.frame.util.AppContextUtils;
import com.nd.smartcan.frame.util.HttpCodeUtils;

public class SMTRetryAfterInterceptor implements IDaoInterceptor {

	private RetryDao dao = null;

	public RetryDao getDao(Context context) {
		if (this.dao == null) {
			this.dao = new RetryDao(context);
		}
		return dao;
	}

	@Override
    public DaoResponse intercept(IDaoChain chain) throws ResourceException {
		DaoRequest daoRequest = chain.request();
		// isNeedMessage comes from a delegate built over a new header builder for this request,
		// because this chain supplies no delegate of its own.
		DaoHeader.Builder builder = DaoUtils.getNewHeader(daoRequest, chain);
		ExtendedRequestDelegateImp eqd = new ExtendedRequestDelegateImp(builder, daoRequest);
		boolean isNeedMessage = HttpCodeUtils.isShouldMessage(eqd);
		String api = HttpCodeUtils.getApi(daoRequest.url());
		Context context = AppContextUtils.getContext();
		RetryDao retryDao = getDao(context);
		if (HttpCodeUtils.isShouldReturn(retryDao, api)) {
			ResourceException re = HttpCodeUtils.getRetryAfterResourceException(api,
					"SMTbefore");
			SharedPreferencesUtil util = HttpCodeUtils.createRetryAfterShare(context);
			long lastShowtime = util.getLong(HttpCodeUtils.LAST_SHOW_TIMES, 0);
			if (HttpCodeUtils.isGreatTime(lastShowtime, 10)) {
				util.putLong(HttpCodeUtils.LAST_SHOW_TIMES, System.currentTimeMillis());
				Logger.w("SMTRetryAfterInterceptor", "同样API请求，Retry-After 直接返回 超过10,秒提示");
                HttpCodeUtils.makeToastByAysncTask(context, R.string.smartcanframe_network_service_busy);
			}else{
				Logger.w("SMTRetryAfterInterceptor", "同样API请求，Retry-After 直接返回，还没有超过10秒不提示 ");
			}
			throw re;
		} else {
			DaoResponse output;
			output = chain.process(daoRequest);
			// 获取 response 的 Header 流程，返回的码不是预期的码，
			if (output != null) {
				if (HttpCodeUtils.isCodeShouldRetryAfter(output.code())) {
					// The response and 60 go to retryAfter, and the second count it returns is
					// stored with the code by dealWithRetryAfter.
					int second = HttpCodeUtils.retryAfter(output, 60);
					// The stamp is written before the record, and only when messages are wanted,
					// so a blocked call arriving soon afterwards logs instead of toasting.
					if(isNeedMessage){
						HttpCodeUtils.createRetryAfterShare(context).putLong(HttpCodeUtils.LAST_SHOW_TIMES, System.currentTimeMillis());
					}
					HttpCodeUtils.dealWithRetryAfter(isNeedMessage, api, context, retryDao,
							output.code(), second);
					Logger.w("SMTRetryAfterInterceptor", " 429 503 Retry-After ");
					// The response is discarded, so a retry-after code never reaches callers as a
					// normal result.
					throw HttpCodeUtils.getRetryAfterResourceException(api,
							"SMTafter");
				} 
			}
			// A null response, or any code that does not match, passes through unchanged.
			return output;

		}
	}
}
