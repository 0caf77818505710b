/*
 * Sends one DAO request over the network and retries it while the security hooks ask for that.
 * intercept builds the final URL through getNewUrl and replaceUrlWithParam. It then lets
 * SecurityDelegate hooks edit headers through an ExtendedRequestDelegateImp that shares the header
 * builder, and rebuilds the request from that builder. Each non-2xx IData goes to canRetry, whose
 * delegate may hand back a replaced request for the next attempt. The last IData becomes the
 * DaoResponse.
 */
package com.nd.smartcan.frame.smtDao.network;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ExtendedResourceException;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;
import com.nd.smartcan.frame.smtDao.preprocess.ExtendedRequestDelegateImp;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONObject;

/** 处理网络逻辑 */
public class DaoNetWorkInterceptor implements IDaoInterceptor
{
	private static final String TAG = DaoNetWorkInterceptor.class.getSimpleName();
	
	/**
	 * Placeholders are filled and empty query pairs dropped before encoding; the DNS step then
	 * rewrites the host of the encoded URL.
	 */
	private String getNewUrl(DaoRequest request)
	{
		String url = request.url();
		DaoHeader params = request.params();
		String newUrl = replaceUrlWithParam(url, params);
		newUrl = DaoUtils.httpUrlEncode(newUrl);
		//处理dns解析问题,修复url host
		DaoHeader.Builder builder = request.headers().newBuilder();
		DaoHeader option = request.extendInfo();		
		// The builder is local and is not read again here, so only the returned URL counts.
		newUrl = DaoUtils.getAfterDnsString(builder, option, newUrl);
		return newUrl;
	}

	/** 给url填充参数,并去掉值为空的参数 */
	private String replaceUrlWithParam(String url, DaoHeader params)
	{
		if (url == null)
		{
			return null;
		}
		// Global arguments go first, so a key present both globally and in params gets the global
		// value, because its placeholder is already gone; null values from either source become
		// empty strings.
		List<String> globalKeys = GlobalHttpConfig.getKeys();
		if(globalKeys != null && globalKeys.size() > 0)
		{
			for(String key:globalKeys)
			{
				Object value = GlobalHttpConfig.getArgument(key);
				value = (null == value)? "" :value;
				url = url.replace("${" + key + "}", value.toString());
			}
		}
		
		if (null != params && params.size() > 0)
		{
			Set<String> keySet = params.names();
			for (String key : keySet)
			{
				String value = params.get(key);
				value = null == value ? "" : value;
				url = url.replace("${" + key + "}", value);
			}

		}
		// Each placeholder that no global or request value filled is dropped on its own, and the
		// text between placeholders is kept. For example, "a/${x}/b/${y}" becomes "a//b/".
		url = url.replaceAll("\\$\\{[^}]*\\}", "");
		int pos = url.indexOf("?");
		String params_ = url.substring(pos + 1, url.length());
		String[] p_s = params_.split("&");  
		
		StringBuilder stringBuilder = new StringBuilder();
		for (String p : p_s)
		{
			if(!p.endsWith("="))
			{
				stringBuilder.append(p);
				stringBuilder.append("&");				
			}
		} 
		String newParams_ = stringBuilder.toString();
		if(newParams_.endsWith("&"))
		{
			newParams_ = newParams_.substring(0, newParams_.length() - 1);
		}
		
		
		url = url.substring(0, pos + 1);
		url += newParams_;
		
		return url;
	}
	
	/**
	 * doIntercept runs before anything is built, and checkCleanAuth runs after both before-send
	 * hooks so it sees the headers they added.
	 */
	@Override
	public DaoResponse intercept(IDaoChain chain) throws ResourceException
	{
		DaoRequest request = chain.request();
		//执行前执行
		SecurityDelegate.getInstance().doIntercept();
		//构造网络请求所需的url,参数，目前为止
		String newUrl = getNewUrl(request);
		//拦截内部sdk添加头部
		DaoHeader.Builder header = DaoUtils.getNewHeader(request, chain);
		DaoRequest newRequest = request.newBuilder().url(newUrl).headers(header.build()).build();
		//暴露出来给用户使用,用户以后添加的头部也会对其生效.
		ExtendedRequestDelegateImp extendedRequestDelegateImp = new ExtendedRequestDelegateImp(header, newRequest);
		SecurityDelegate.getInstance().handleBeforeSend(extendedRequestDelegateImp);
		SecurityDelegate.getInstance().finalHandleBeforeSend(extendedRequestDelegateImp);
		//校验适不是否清除认证头部
		DaoUtils.checkCleanAuth(newRequest.extendInfo(), header);
		
		// The rebuild picks up header changes made through the shared builder; the URL stays
		// newUrl, so a URL set on this first delegate is not used here.
		newRequest = newRequest.newBuilder().url(newUrl).headers(header.build()).build();
		INetWork iNetWork = new INetWorkImp();		
		int code = 0;
		IData data = null;
		DaoResponse daoResponse = null;
		String bodyParams = null;
		// The body string is made once and sent on every attempt, even when a retry replaces
		// newRequest.
		JSONObject body = newRequest.body();
		if(body != null)
		{
			bodyParams = newRequest.body().toString();
		}
		int reTryTime = 0;
		try
		{		
			do
			{
				data = iNetWork.request(newRequest.url(), newRequest.method(), newRequest.headers(), bodyParams,newRequest.extendInfo(),chain);
				if(data != null)
				{
					code = data.getCode();
					if (code >= 200 && code <= 299)
					{
						break;
					}
					else
					{
						DaoHeader.Builder builder = DaoUtils.getBuilder(newRequest);
						ExtendedRequestDelegateImp delegateImp = new ExtendedRequestDelegateImp(builder,newRequest);
						if(canRetry(chain, data, code, delegateImp))
						{							
							reTryTime++;
							// At most maxRetryTime + 1 requests go out: with a limit of 2, the
							// third failure raises the count to 3 and the loop stops, keeping that
							// failed data.
							if(reTryTime > chain.maxRetryTime())
							{

								break;
							}															
							//设置的有url或者参数发生了变化，就使用最新的
							DaoRequest tempReq = delegateImp.getResetRequest(true);
							if(tempReq != null)
							{
								newRequest = tempReq;
							}
							Logger.i(TAG, "业务接收异常要进行重试 "+ reTryTime +" 请求地址是 ");
						}
						else
						{
							break;
						}	
					}
				}
				else
				{
					break;
				}
			}while(true);
			// Null data from the network layer makes this method return null.
			if(data != null)
			{
				daoResponse = new DaoResponse.Builder()
					.source(data.getResponseMessage())
					.code(data.getCode())
					.isSuccess(data.isSuccess())
					.otherMessage(data.getOtherMessage())
					.header(data.getHeaders())
					.build();
			}
		}
		catch(IOException e)
		{
			Logger.e(TAG, newUrl +" "+e.getMessage());
			// Only IOException is mapped, to an unknown-error status carrying its message; other
			// exceptions pass through unchanged.
			Status status = new Status(Status.STATUS_UNKNOWN_ERROR, e.getMessage());
			throw new ResourceException(status);
		}
		return daoResponse;
	}

	/**
	 * Returns false at once when the chain disallows retries; otherwise the code and the response
	 * message, empty when no Response is attached, are wrapped in an exception for handleError to
	 * judge.
	 */
	public boolean canRetry(IDaoChain chain, IData data, int code,
			ExtendedRequestDelegateImp extendedRequestDelegateImp) {
		boolean retryFlag = false;
		if(chain.retryOnConnectionFailure())
		{
			Response response = null;
			String msg = "";
			if(null != (response = data.getResponse()))
			{
				msg = data.getResponse().message();
			}
			Status status = new Status(code, msg);
			ExtendedResourceException exception = new ExtendedResourceException(status);
			exception.setResponse(response);
			int handled = SecurityDelegate.getInstance().handleError(extendedRequestDelegateImp, exception, true);
			// 1 表示需要重试
			if(handled == 1)
			{
				retryFlag = true;
			}
		}
		return retryFlag;
	}

}
