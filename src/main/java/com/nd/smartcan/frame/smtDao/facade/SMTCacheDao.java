package com.nd.smartcan.frame.smtDao.facade;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datalayer.tools.PojoConverter;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.smtDao.DaoClient;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.cache.BusinessCache;
import com.nd.smartcan.frame.smtDao.cache.IDataRetrieveListener;
import com.nd.smartcan.frame.smtDao.cache.IListDataRetrieveListener;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 单表模板
 */
public abstract class SMTCacheDao<T> {
	private final static String TAG = SMTCacheDao.class.getSimpleName();
	/**
	 * One paging cursor per instance. mListRequest, mPage and mLastSeq are replaced by every
	 * list() call and advanced by every nextPage() call. Interleaving two listings on one instance
	 * mixes their pages, and nothing here synchronizes these fields.
	 */
	private DaoRequest mListRequest;
	private BusinessCache mBusinessCache;
	private int mPage;
	/**
	 * Starts empty so that a nextPage() following a list() whose response had no sequence sends
	 * "".
	 */
	private String mLastSeq="";
	private DaoRequest mRequest;

	protected SMTCacheDao(@NonNull Context context, @NonNull String requestCategory) {
		init(context, null, null, requestCategory);
	}

	protected SMTCacheDao(@NonNull Context context, @NonNull String requestCategory, String languageCode) {
		init(context, null, null, requestCategory, languageCode);
	}

	protected SMTCacheDao(@NonNull Context context, String name, String schema, @NonNull String requestCategory) {
		init(context, name, schema, requestCategory);
	}

	/**
	 * This path skips init(). getUrl(), getDefaultExpireSecond() and the name/schema defaults are
	 * not applied. The given request is used as is, and only the cache database name is read from
	 * it.
	 */
	protected SMTCacheDao(@NonNull DaoRequest request) {
		mRequest = request;
		mBusinessCache = new BusinessCache(request.context(), getDbName());
	}

	/**
	 * 同步方式删除<br/><br/>
	 * eg:<br/>
	 * String id = daoxx.delete();
	 * @return id
	 * @throws DaoException
	 */
	public String delete() throws DaoException {
		return delete(null, new DaoClient.Builder().build(), null, null);
	}

	/**
	 * 同步方式删除<br/><br/>
	 * eg:<br/>
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * String id = daoxx.delete(jsonObject);
	 * @param params 通过json设置删除的参数键值对
	 * @return id
	 * @throws DaoException
	 */
	public String delete(JSONObject params) throws DaoException {
		return delete(params, new DaoClient.Builder().build(), null, null);
	}

	/**
	 * 同步方式删除<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * String id = daoxx.delete(jsonObject, daoClient, headerParams, extentionHeader);
	 * @param params        通过json设置删除的参数键值对
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @return id
	 * @throws DaoException
	 */
	public String delete(JSONObject params, @NonNull DaoClient daoClient, DaoHeader header, DaoHeader extendInfo) throws DaoException {
		return delete(params, String.class, daoClient, header, extendInfo);
	}

	/**
	 * 同步方式删除<br/><br/>
	 * eg:<br/>
	 * Class<T> cls = .....;<br/>
	 * 	T res = daoxx.delete(cls);
	 * @param clazz 响应json的class
	 * @return T
	 * @throws DaoException
	 */
	public <R> R delete(@NonNull Class<R> clazz) throws DaoException {
		return delete(null, clazz, new DaoClient.Builder().build(), null, null);
	}

	/**
	 * 同步方式删除<br/><br/>
	 * eg:<br/>
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * Class<T> cls = .....;<br/>
	 * 	T res = daoxx.delete(jsonObject, cls);
	 * @param params        通过json设置删除的参数键值对
	 * @param clazz 响应json的class
	 * @return T
	 * @throws DaoException
	 */
	public <R> R delete(JSONObject params, @NonNull Class<R> clazz) throws DaoException {
		return delete(params, clazz, new DaoClient.Builder().build(), null, null);
	}

	/**
	 * 同步方式删除<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * Class<T> cls = .....;<br/>
	 * T res = daoxx.delete(jsonObject, cls, daoClient, headerParams, extentionHeader);
	 * @param params        通过json设置删除的参数键值对
	 * @param clazz 响应json的class
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @return T
	 * @throws DaoException
	 */
	public <R> R delete(JSONObject params, @NonNull Class<R> clazz, @NonNull DaoClient daoClient, DaoHeader header, DaoHeader extendInfo) throws DaoException {
		return execute(params, clazz, daoClient, "DELETE", header, extendInfo);
	}

	/* 删除end */

	/**
	 * 同步方式获取<br/><br/>
	 * eg:<br/>
	 * T res = daoxx.get();
	 * @return T
	 * @throws DaoException
	 */
	public T get() throws DaoException {
		return get(new DaoClient.Builder().build(), null, null, false);
	}

	/**
	 * 同步方式获取<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * T res = daoxx.get(daoClient, headerParams, extentionHeader, true);
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @param network       是否强制网络
	 * @return T
	 * @throws DaoException
	 */
	public T get(@NonNull DaoClient daoClient, DaoHeader header, DaoHeader extendInfo, boolean network) throws DaoException {
		try {
			DaoRequest daoRequest = getDaoRequest(header, extendInfo, network, "detail_mode");
			DaoResponse response = daoClient.newCall(daoRequest).execute();
			T res = null;
			// The cache list is preferred over the server list. The result is non-null only when
			// exactly one row is present; zero or several rows give null.
			List<Map<String, Object>> listData = (response.getCacheListResult() == null)
					? response.getListResult(true, DaoUtils.getListKeyFromExtendInfo(extendInfo))
					: response.getCacheListResult();
			if (null != listData && 1 == listData.size()) {
				res = PojoConverter.map2pojo(listData.get(0), getEntityClass());
			}
			return res;
		} catch (ResourceException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * 异步方式获取<br/><br/>
	 * eg:<br/>
	 * daoxx.get(new IDataRetrieveListener<T>() {<br/>
	 *&#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onCacheDataRetrieve(T t, boolean isExpire) {<br/>
	 *&#9;&#9;&#9;}<br/><br/>
	 *&#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onServerDataRetrieve(T t) {<br/>
	 *&#9;&#9;&#9;}<br/><br/>
	 *&#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onException(ResourceException e) {<br/>
	 *&#9;&#9;&#9;}<br/>
	 *});
	 * @param listener      数据监听
	 */
	public void get(@NonNull IDataRetrieveListener<T> listener) {
		get(listener, new DaoClient.Builder().build(), null, null, false);
	}

	/**
	 * 异步方式获取<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * daoxx.get(new IDataRetrieveListener<T>() {<br/>
	 * &#9;&#9;&#9;@Override<br/>
	 * &#9;&#9;&#9;public void onCacheDataRetrieve(T t, boolean isExpire) {<br/>
	 *&#9;&#9;&#9;}<br/><br/>
	 *&#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onServerDataRetrieve(T t) {<br/>
	 *&#9;&#9;&#9;}<br/><br/>
	 *&#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onException(ResourceException e) {<br/>
	 *&#9;&#9;&#9;}<br/>
	 * }, <br/>
	 * daoClient, headerParams, extentionHeader, true)
	 * @param listener      数据监听
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @param network       是否强制网络
	 */
	public void get(@NonNull final IDataRetrieveListener<T> listener, @NonNull DaoClient daoClient, DaoHeader header,
					DaoHeader extendInfo, boolean network) {
		Handler callBackLooperHandler = listener.getCallBackLooperHandler();
		try {
			DaoRequest daoRequest = getDaoRequest(header, extendInfo, network, "detail_mode");
			final DaoResponse response = daoClient.newCall(daoRequest).execute();
			List<Map<String, Object>> tmpListResult = response.getCacheListResult();
			// Cached rows take precedence. When the response carries a cache list, the server list
			// is not read, and the listener is told the data is from cache along with its expiry
			// flag.
			boolean isCacheData = (tmpListResult != null);
			if (tmpListResult == null) {
				tmpListResult = response.getListResult(true, DaoUtils.getListKeyFromExtendInfo(extendInfo));
			}

			// A callback is sent only when exactly one row comes back. With zero or several rows
			// the listener receives neither data callback, only done().
			if (null != tmpListResult && 1 == tmpListResult.size()) {
				final T model = PojoConverter.map2pojo(tmpListResult.get(0), getEntityClass());
				if (isCacheData) {
					//如果有缓存
					if (null != callBackLooperHandler) {
						callBackLooperHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onCacheDataRetrieve(model, response.isCacheExpire());
							}
						});
					} else {
						listener.onCacheDataRetrieve(model, response.isCacheExpire());
					}
				} else {
					if (null != callBackLooperHandler) {
						callBackLooperHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onServerDataRetrieve(model);
							}
						});
					} else {
						listener.onServerDataRetrieve(model);
					}
				}
			}
		} catch (final ResourceException e) {
			if (null != callBackLooperHandler) {
				callBackLooperHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onException(e);
					}
				});
			} else {
				listener.onException(e);
			}
		} finally {
			// Runs on every path, including after onException. Runtime exceptions from conversion
			// are not caught above, yet done() is still delivered before they propagate.
			if (null != callBackLooperHandler) {
				callBackLooperHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.done();
					}
				});
			} else {
				listener.done();
			}
		}
	}
    /* 获取end */

	/**
	 * 同步方式列出<br/><br/>
	 * eg:<br/>
	 * List&#60;T&#62; res = daoxx.list();
	 * @return List&#60;T&#62
	 * @throws DaoException
	 */
	public List<T> list() throws DaoException {
		return list(new DaoClient.Builder().build(), null, null, false);
	}

	/**
	 * 同步方式列出<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * List&#60;T&#62; res = daoxx.list(daoClient, headerParams, extentionHeader, true);
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @param network       是否强制网络
	 * @return List&#60;T&#62;
	 * @throws DaoException
	 */
	public List<T> list(@NonNull DaoClient daoClient, DaoHeader header, DaoHeader extendInfo, boolean network) throws DaoException {
		try {
			// The request and start page are stored before the call is made. They stay set even if
			// execute throws, so a later nextPage() continues from them.
			mListRequest = getDaoRequest(header, extendInfo, network, "list_mode");
			mPage = getPage(extendInfo);
			DaoResponse response = daoClient.newCall(mListRequest).execute();
			// lastSeq is refreshed from every list response. It is "" when the response has no
			// cache global or no "_last_seq".
			mLastSeq=getLastSeq(response);
			List<Map<String, Object>> tmpListResult = (response.getCacheListResult() == null)
					? response.getListResult(true, DaoUtils.getListKeyFromExtendInfo(extendInfo))
					: response.getCacheListResult();
			return convertList(tmpListResult);
		} catch (ResourceException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * 异步方式列出<br/><br/>
	 * eg:<br/>
	 * daoxx.list(new IListDataRetrieveListener<T>() {<br/>
	 * &#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onCacheDataRetrieve(List<T> t, Map<String, Object> global, boolean isExpire) {<br/>
	 *&#9;&#9;&#9;}<br/><br/>
	 *&#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onServerDataRetrieve(List<T> t, Map<String, Object> global) {<br/>
	 *&#9;&#9;&#9;}<br/>
	 *&#9;&#9;&#9;&#9;<br/>@Override<br/>
	 *&#9;&#9;&#9;public void onException(ResourceException e) {<br/>
	 *&#9;&#9;&#9;}<br/>
	 * });
	 * @param listener      数据监听
	 */
	public void list(@NonNull IListDataRetrieveListener<T> listener) {
		list(listener, new DaoClient.Builder().build(), null, null, false);
	}

	/**
	 * 异步方式列出<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * daoxx.list(new IListDataRetrieveListener<T>() {<br/>
	 * &#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onCacheDataRetrieve(List<T> t, Map<String, Object> global, boolean isExpire) {<br/>
	 *&#9;&#9;&#9;}<br/><br/>
	 *&#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onServerDataRetrieve(List<T> t, Map<String, Object> global) {<br/>
	 *&#9;&#9;&#9;}<br/>
	 *&#9;&#9;&#9;&#9;<br/>@Override<br/>
	 *&#9;&#9;&#9;public void onException(ResourceException e) {<br/>
	 *&#9;&#9;&#9;}<br/>
	 * },<br/>
	 * daoClient, headerParams, extentionHeader, true)
	 * @param listener      数据监听
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @param network       是否强制网络
	 */
	public void list(@NonNull IListDataRetrieveListener<T> listener, @NonNull DaoClient daoClient, DaoHeader header,
	 DaoHeader extendInfo, boolean network) {
		mListRequest = getDaoRequest(header, extendInfo, network, "list_mode");
		mPage = getPage(extendInfo);
		asyncExecute(listener, daoClient);
	}
    /* 列出end */

	/**
	 * 同步方式下一页<br/><br/>
	 * eg:<br/>
	 * List&#60;T&#62; res = daoxx.nextPage();
	 * @return List&#60;T&#62
	 * @throws DaoException
	 */
	public List<T> nextPage() throws DaoException {
		return nextPage(new DaoClient.Builder().build());
	}

	/**
	 * 同步方式下一页<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * List&#60;T&#62; res = daoxx.nextPage(daoClient);
	 * @param daoClient     自定义的dao客户端
	 * @return List&#60;T&#62;
	 * @throws DaoException
	 */
	public List<T> nextPage(@NonNull DaoClient daoClient) throws DaoException {
		try {
			// Without a prior list() there is nothing to page from. This sync variant returns null
			// rather than an empty list.
			if (null == mListRequest) {
				Logger.e(TAG, "you must call list before nextPage");
				return null;
			}
			// The page counter moves before the call is made, so a failed nextPage still advances
			// it. If list() ran with extendInfo page "2", the first nextPage requests page 3.
			mPage++;
			// Page and lastSeq are written into a copy of the stored list request, and that copy
			// replaces the stored request. The next call therefore starts from this page's
			// request. The lastSeq comes from the previous response's cache global.
			mListRequest = mListRequest.newBuilder().param("__page", "" + mPage).extendInfo("page", "" + mPage)
					.extendInfo("lastSeq", mLastSeq).build();
			DaoResponse response = daoClient.newCall(mListRequest).execute();
			mLastSeq=getLastSeq(response);
			List<Map<String, Object>> tmpListResult = (response.getCacheListResult() == null)
					? response.getListResult(true) : response.getCacheListResult();
			return convertList(tmpListResult);
		} catch (ResourceException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * 异步方式下一页<br/><br/>
	 * eg:<br/>
	 * daoxx.nextPage(new IListDataRetrieveListener<T>() {<br/>
	 * &#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onCacheDataRetrieve(List<T> t, Map<String, Object> global, boolean isExpire) {<br/>
	 *&#9;&#9;&#9;}<br/><br/>
	 *&#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onServerDataRetrieve(List<T> t, Map<String, Object> global) {<br/>
	 *&#9;&#9;&#9;}<br/>
	 *&#9;&#9;&#9;&#9;<br/>@Override<br/>
	 *&#9;&#9;&#9;public void onException(ResourceException e) {<br/>
	 *&#9;&#9;&#9;}<br/>
	 * });
	 * @param listener      数据监听
	 */
	public void nextPage(@NonNull IListDataRetrieveListener<T> listener) {
		nextPage(listener, new DaoClient.Builder().build());
	}

	/**
	 * 异步方式下一页<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * daoxx.nextPage(new IListDataRetrieveListener<T>() {<br/>
	 * &#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onCacheDataRetrieve(List<T> t, Map<String, Object> global, boolean isExpire) {<br/>
	 *&#9;&#9;&#9;}<br/><br/>
	 *&#9;&#9;&#9;@Override<br/>
	 *&#9;&#9;&#9;public void onServerDataRetrieve(List<T> t, Map<String, Object> global) {<br/>
	 *&#9;&#9;&#9;}<br/>
	 *&#9;&#9;&#9;&#9;<br/>@Override<br/>
	 *&#9;&#9;&#9;public void onException(ResourceException e) {<br/>
	 *&#9;&#9;&#9;}<br/>
	 * }, daoClient);
	 * @param listener      数据监听
	 * @param daoClient     自定义的dao客户端
	 */
	public void nextPage(@NonNull IListDataRetrieveListener<T> listener, @NonNull DaoClient daoClient) {
		// Without a prior list() this returns before asyncExecute, so the listener gets no
		// callback at all, not even done().
		if (null == mListRequest) {
			Logger.e(TAG, "you must call list before nextPage");
			return;
		}
		mPage++;
		mListRequest = mListRequest.newBuilder().param("__page", "" + mPage).extendInfo("page", "" + mPage)
				.extendInfo("lastSeq", mLastSeq)
				.build();
		asyncExecute(listener, daoClient);
	}
    /* 下一页end */
	
	/**
	 * 同步方式更新<br/><br/>
	 * eg:<br/>
	 * String id = daoxx.patch(jsonObject);
	 * @param params 通过json设置更新的参数键值对
	 * @return id
	 * @throws DaoException
	 */
	public String patch(@NonNull JSONObject params) throws DaoException {
		return patch(params, new DaoClient.Builder().build(), null, null);
	}

	/**
	 * 同步方式更新<br/><br/>
	 * eg:<br/>
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * Class<T> cls = .....;<br/>
	 * 	T res = daoxx.patch(jsonObject, cls);
	 * @param params        通过json设置更新的参数键值对
	 * @param clazz 响应json的class
	 * @return T
	 * @throws DaoException
	 */
	public <R> R patch(@NonNull JSONObject params, @NonNull Class<R> clazz) throws DaoException {
		return patch(params, clazz, new DaoClient.Builder().build(), null, null);
	}

	/**
	 * 同步方式更新<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * String id = daoxx.patch(jsonObject, daoClient, headerParams, extentionHeader);
	 * @param params        通过json设置更新的参数键值对
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @return id
	 * @throws DaoException
	 */
	public String patch(@NonNull JSONObject params, @NonNull DaoClient daoClient, DaoHeader header, DaoHeader extendInfo) throws DaoException {
		return patch(params, String.class, daoClient, header, extendInfo);
	}

	/**
	 * 同步方式更新<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * Class<T> cls = .....;<br/>
	 * T res = daoxx.patch(jsonObject, cls, daoClient, headerParams, extentionHeader);
	 * @param params        通过json设置更新的参数键值对
	 * @param clazz 响应json的class
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @return T
	 * @throws DaoException
	 */
	public <R> R patch(@NonNull JSONObject params, @NonNull Class<R> clazz, @NonNull DaoClient daoClient, DaoHeader header, DaoHeader extendInfo) throws DaoException {
		return execute(params, clazz, daoClient, "PATCH", header, extendInfo);
	}
    /* 更新end */
	
	/**
	 * 同步方式添加<br/><br/>
	 * eg:<br/>
	 * String id = daoxx.post(jsonObject);
	 * @param params 通过json设置添加的参数键值对
	 * @return id
	 * @throws DaoException
	 */
	public String post(@NonNull JSONObject params) throws DaoException {
		return post(params, new DaoClient.Builder().build(), null, null);
	}

	/**
	 * 同步方式添加<br/><br/>
	 * eg:<br/>
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * Class<T> cls = .....;<br/>
	 * T res = daoxx.post(jsonObject, cls);
	 * @param params        通过json设置添加的参数键值对
	 * @param clazz 响应json的class
	 * @return T
	 * @throws DaoException
	 */
	public <R> R post(@NonNull JSONObject params, @NonNull Class<R> clazz) throws DaoException {
		return post(params, clazz, new DaoClient.Builder().build(), null, null);
	}

	/**
	 * 同步方式添加<br/><br/>
	 * eg:<br/>DaoClient daoClient = new DaoClient.Builder().build();
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * String id = daoxx.post(jsonObject, daoClient, headerParams, extentionHeader);
	 * @param params        通过json设置添加的参数键值对
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @return id
	 * @throws DaoException
	 */
	public String post(@NonNull JSONObject params, @NonNull DaoClient daoClient, DaoHeader header, DaoHeader extendInfo) throws DaoException {
		return post(params, String.class, daoClient, header, extendInfo);
	}

	/**
	 * 同步方式添加<br/><br/>
	 * eg:<br/>DaoClient daoClient = new DaoClient.Builder().build();
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * Class<T> cls = .....;<br/>
	 * T res = daoxx.post(jsonObject, cls, daoClient, headerParams, extentionHeader);
	 * @param params        通过json设置添加的参数键值对
	 * @param clazz 响应json的class
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @return T
	 * @throws DaoException
	 */
	public <R> R post(@NonNull JSONObject params, @NonNull Class<R> clazz, @NonNull DaoClient daoClient, DaoHeader header, DaoHeader extendInfo) throws DaoException {
		return execute(params, clazz, daoClient, "POST", header, extendInfo);
	}
    /* 添加end */

	/**
	 * 同步方式修改<br/><br/>
	 * eg:<br/>
	 * String id = daoxx.put(jsonObject);
	 * @param params 通过json设置修改的参数键值对
	 * @return id
	 * @throws DaoException
	 */
	public String put(@NonNull JSONObject params) throws DaoException {
		return put(params, new DaoClient.Builder().build(), null, null);
	}

	/**
	 * 同步方式修改<br/><br/>
	 * eg:<br/>
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * Class<T> cls = .....;<br/>
	 * T res = daoxx.put(jsonObject, cls);
	 * @param params        通过json设置修改的参数键值对
	 * @param clazz 响应json的class
	 * @return T
	 * @throws DaoException
	 */
	public <R> R put(@NonNull JSONObject params, @NonNull Class<R> clazz) throws DaoException {
		return put(params, clazz, new DaoClient.Builder().build(), null, null);
	}

	/**
	 * 同步方式修改<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * String id = daoxx.put(jsonObject, daoClient, headerParams, extentionHeader);
	 * @param params        通过json设置修改的参数键值对
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @return id
	 * @throws DaoException
	 */
	public String put(@NonNull JSONObject params, @NonNull DaoClient daoClient, DaoHeader header, DaoHeader extendInfo) throws DaoException {
		return put(params, String.class, daoClient, header, extendInfo);
	}

	/**
	 * 同步方式修改<br/><br/>
	 * eg:<br/>
	 * DaoClient daoClient = new DaoClient.Builder().build();<br/>
	 * JSONObject jsonObject = new JSONObject();<br/>
	 * jsonObject.put("name", "abc");<br/>
	 * jsonObject.put("value", "123");<br/>
	 * DaoHeader headerParams = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * DaoHeader extentionHeader = new DaoHeader();<br/>
	 * headerParams.put("name", "abc");<br/>
	 * headerParams.put("value", "123");<br/>
	 * Class<T> cls = .....;<br/>
	 * T res = daoxx.put(jsonObject, cls, daoClient, headerParams, extentionHeader);
	 * @param params        通过json设置修改的参数键值对
	 * @param clazz 响应json的class
	 * @param daoClient     自定义的dao客户端
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @return T
	 * @throws DaoException
	 */
	public <R> R put(@NonNull JSONObject params, @NonNull Class<R> clazz, @NonNull DaoClient daoClient, DaoHeader header, DaoHeader extendInfo) throws DaoException {
		return execute(params, clazz, daoClient, "PUT", header, extendInfo);
	}
    /* 修改end */

	/**
	 * 执行请求，返回结果列表的第一项
	 * @param params        通过json设置的参数键值对
	 * @param clazz 响应json的class
	 * @param daoClient     自定义的dao客户端
	 * @param method        请求的方法：PUT、POST、PATCH、DELETE
	 * @param header        自定义的请求头
	 * @param extendInfo    自定义的扩展信息，扩展信息内容在{@link DaoRequest.Builder#addExtendInfo(String, String)}查看
	 * @return T
	 * @throws DaoException
	 */
	private <R> R execute(JSONObject params, Class<R> clazz, DaoClient daoClient, String method, DaoHeader header, DaoHeader extendInfo) throws DaoException {
		// Write requests always force the network and set no cache mode.
		DaoRequest daoRequest = getDaoRequest(header, extendInfo, true, null);
		// Only the four methods passed by the public callers change the request. Any other value
		// sends it unchanged.
		switch (method) {
			case "POST":
				daoRequest = daoRequest.newBuilder().post(params).build();
				break;
			case "PUT":
				daoRequest = daoRequest.newBuilder().put(params).build();
				break;
			case "PATCH":
				daoRequest = daoRequest.newBuilder().patch(params).build();
				break;
			case "DELETE":
				// A null params object sends a DELETE with no body instead of an empty JSON body.
				daoRequest = params != null ? daoRequest.newBuilder().delete(params).build() : daoRequest.newBuilder().delete()
						.build();
				break;
			default:
				// do nothing
				break;
		}
		try {
			List<Map<String, Object>> listData = daoClient.newCall(daoRequest).execute()
					.getListResult(true, DaoUtils.getListKeyFromExtendInfo(extendInfo));
			// Only the first row is converted. An empty or missing list yields null. The String
			// overloads convert that row with String.class.
			if (listData != null && listData.size() > 0) {
				return PojoConverter.map2pojo(listData.get(0), clazz);
			}
		} catch (ResourceException e) {
			throw new DaoException(e);
		}
		return null;
	}

	/**
	 * 直接从缓存获取单条详情内容<br/><br/>
	 * eg:<br/>
	 * T res = daoxx.getDetailCache(param);
	 * @return T
	 */
	public T getDetailCache(DaoHeader param) {
		// The cache key is derived from mRequest plus the optional params, then looked up with the
		// fixed id "0". The derived key is passed in the url position of the private lookup.
		DaoRequest request = (null != param) ? mRequest.newBuilder().params(param).build() : mRequest;
		String key = DaoUtils.generateUniqueKey(request, DaoUtils.getBindMap());
		return getDetailCache(key, "0");
	}

	/**
	 * 直接从缓存获取单条详情内容<br/><br/>
	 * eg:<br/>
	 * T res = daoxx.getDetailCache(id);
	 * @param id
	 * @return T
	 */
	public T getDetailCache(String id) {
		return getDetailCache(null, id);
	}

	/**
	 * 直接从缓存获取单条详情内容<br/><br/>
	 * eg:<br/>
	 * List&#60;String&#62; ids = new List&#60;String&#62;();<br/
	 * List&#60;T&#62; res = daoxx.getDetailCacheList(ids);
	 * @param ids id列表
	 * @return List&#60;T&#62;
	 */
	public List<T> getDetailCacheList(List<String> ids) {
		// member_id comes from mRequest here. The list cache methods below read it from
		// mListRequest instead.
		String memberId = mRequest.extendInfo().get("member_id");
		List<String> retList = mBusinessCache.detailCacheFieldList("data", mRequest.ns(), mRequest.name(), ids, memberId);
		List<T> retListT = new ArrayList<T>();

		// One element per cached JSON string is returned. An entry that is empty or fails to parse
		// becomes a null element.
		for (String jsonForData : retList) {
			retListT.add(getT(jsonForData));
		}

		return retListT;
	}

	private T getDetailCache(String url, String id) {
		String memberId = mRequest.extendInfo().get("member_id");
		String jsonForData = mBusinessCache.detailCacheField("data", url, mRequest.ns(), mRequest.name(), id, memberId);
		return getT(jsonForData);
	}

	/**
	 * 从缓存获取列表内容<br/><br/>
	 * eg:<br/>
	 * List&#60;T&#62; res = daoxx.searchListCache();
	 * @return List&#60;T&#62;
	 */
	public List<T> searchListCache() {
		// The page size follows the "pageSize" of the last list request, with 100 as the fallback.
		// Before any list() call it is always 100. Only the first page, offset 0, is read.
		int pageSize = (null != mListRequest) ? StringUtils.parseStringToInt(mListRequest.extendInfo().get("pageSize"), 100) : 100;
		return searchListCache(null, 0, pageSize);
	}

	/**
	 * 从缓存获取列表内容<br/><br/>
	 * eg:<br/>
	 * List&#60;T&#62; res = daoxx.searchListCache(condition, 20, 40);
	 * @param condition
	 * @return List&#60;T&#62;
	 */
	public List<T> searchListCache(String condition, int offset, int limit) {
		String tableName = DaoUtils.getTableName(mRequest.ns(), mRequest.name(), mRequest.languageSensitive());
		// member_id is null until list() or its async form has been called on this instance.
		String memberId = (null != mListRequest) ? mListRequest.extendInfo().get("member_id") : null;
		return convertList(mBusinessCache.searchListCache(tableName, offset, limit, condition, true, memberId));
	}

	public String searchListCacheField(@NonNull String fieldName, String condition) {
		String tableName = DaoUtils.getTableName(mRequest.ns(), mRequest.name(), mRequest.languageSensitive());
		String memberId = (null != mListRequest) ? mListRequest.extendInfo().get("member_id") : null;

		return mBusinessCache.listCacheField(tableName, fieldName, condition, true, memberId);
	}

	public int searchCountForListCache(String condition) {
		String result = searchListCacheField("count(*)", condition);
		// An empty or null result counts as 0. A non-numeric result throws NumberFormatException.
		return TextUtils.isEmpty(result) ? 0 : Integer.parseInt(result);
	}
	/* 从缓存获取列表内容end */

	/**
	 * 清空详情缓存<br/><br/>
	 * eg:<br/>
	 * daoxx.clearDetailCache();
	 */
	public void clearDetailCache() {
		mBusinessCache.deleteDetailCache(0, mRequest.ns(), mRequest.name());
	}

	/**
	 * 清空列表缓存<br/><br/>
	 * eg:<br/>
	 * daoxx.clearListCache();
	 */
	public void clearListCache() {
		String tableName = DaoUtils.getTableName(mRequest.ns(), mRequest.name(), mRequest.languageSensitive());
		mBusinessCache.deleteListCache(0, mRequest.ns(), mRequest.name(), tableName);
	}
    /* 清空缓存end */

	public DaoRequest getDaoRequest() {
		return mRequest;
	}

	/**
	 * Read during construction, before subclass fields are set. An override should return a
	 * constant.
	 */
	public int getDefaultExpireSecond() {
		return 0;
	}
	
	public boolean getSampled() {
		return mRequest.sampled();
	}

	public String getTraceId() {
		return mRequest.traceId();
	}

	public String getSpanId() {
		return mRequest.spanId();
	}
	// -------------------内部方法-------------------- //

    /*
	 * 初始化
     */
	protected abstract String getUrl();

	/**
	 * Builds a fresh copy from mRequest on every call, so per-call headers, extendInfo and the
	 * network flag never accumulate on mRequest.
	 */
	private DaoRequest getDaoRequest(DaoHeader header, DaoHeader extendInfo, boolean network, String getDaoType) {
		DaoRequest.Builder builder = mRequest.newBuilder();
		if (null != header) {
			builder = builder.params(header);
		}
		if (null != extendInfo) {
			for (String name : extendInfo.names()) {
				builder = builder.addExtendInfo(name, extendInfo.get(name));
			}
		}
		// A null type leaves the cache mode as it is in mRequest. execute() relies on this.
		if (null != getDaoType) {
			builder = builder.cacheMode(getDaoType);
		}
		// The network flag is always set explicitly, so false here overrides whatever mRequest
		// carried.
		return builder.setNetwork(network).build();
	}

	/**
	 * Returns null when the request has no extendInfo or no "dbName" entry. BusinessCache receives
	 * that null as the database name.
	 */
	private String getDbName() {
		DaoHeader extendInfo = mRequest.extendInfo();
		String uriTemplate = null;
		if (null != extendInfo) {
			uriTemplate = extendInfo.get("dbName");
		}
		return uriTemplate;
	}

	private void init(Context context, String name, String schema, String requestCategory) {
		init(context, name, schema, requestCategory, "");
	}

	@SuppressWarnings("unchecked")
	private void init(Context context, String name, String schema, String requestCategory, String languageCode) {
		if (name == null || TextUtils.isEmpty(name.trim())) {
			// This runs inside the constructor, so the subclass must already satisfy
			// getEntityClass() here. getUrl() and getDefaultExpireSecond() are also called before
			// the subclass's own field initializers have run, so their overrides must not read
			// subclass instance fields.
			Class<T> claz = this.getEntityClass();
			name = claz.getSimpleName();
			if (schema == null || TextUtils.isEmpty(schema.trim())) {
				if (claz.getPackage() == null) {
					schema = name;
				} else {
					//包名中的"."替换为"_"作为schema
					schema = claz.getPackage().getName().replace(".", "_");
				}
			}
		}
		mRequest = new DaoRequest.Builder(context, name, schema, requestCategory, languageCode).expireSecond(
				getDefaultExpireSecond()).url(getUrl()).build();

		mBusinessCache = new BusinessCache(context, getDbName());
	}

	/**
	 * 通过实例上定义的泛型获取class对象
	 *
	 * @return T的class对象
	 */
	@SuppressWarnings("unchecked")
	private Class<T> getEntityClass() {
		// Works only when the runtime class directly extends SMTCacheDao with a concrete type
		// argument, for example class ItemDao extends SMTCacheDao<Item>. If there is an
		// intermediate generic subclass, or the dao is used without a subclass, this cast or the
		// Class cast below fails at runtime.
		ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
		return (Class<T>) type.getActualTypeArguments()[0];
	}

	/**
	 * A null input gives an empty list, never null. Each row is converted in order.
	 */
	private List<T> convertList(List<Map<String, Object>> listResult) {
		List<T> retList = new ArrayList<T>();
		if (null != listResult) {
			Class<T> claz = getEntityClass();
			for (Map<String, Object> map : listResult) {
				retList.add(PojoConverter.map2pojo(map, claz));
			}
		}
		return retList;
	}

    /*
	 * 同步异步
     */

	private String getLastSeq(DaoResponse response) {
		// "" is the value for a missing response, missing global or missing "_last_seq". It is
		// sent as lastSeq on the next page.
		String lastSeq = "";
		if (response != null) {
			// The false argument is passed through to getCacheGlobal. getLastSeq always reads the
			// cache global, even for server responses.
			Map<String, Object> global = response.getCacheGlobal(false);
			if (global != null) {
				Object obj = global.get("_last_seq");
				if (obj != null) {
					lastSeq = obj.toString();
				}
			}
		}
		return lastSeq;
	}

	private void asyncExecute(@NonNull final IListDataRetrieveListener<T> listener, @NonNull DaoClient daoClient) {
		Handler callBackLooperHandler = listener.getCallBackLooperHandler();
		try {
			// The request runs on the calling thread. Only the callbacks are moved to the
			// listener's handler when one is given; without a handler they run on the caller's
			// thread.
			final DaoResponse response = daoClient.newCall(mListRequest).execute();
			mLastSeq=getLastSeq( response);
			List<Map<String, Object>> tmpListResult;
			final boolean isCacheData;
			// When the request forces the network, any cache rows in the response are ignored and
			// the result is reported as server data.
			if (mListRequest.network()) {
				//如果为强制联网则只返回服务器数据
				isCacheData = false;
				tmpListResult = response.getListResult(true);
			} else {
				List<Map<String, Object>> tmpCacheList = response.getCacheListResult();
				isCacheData = (tmpCacheList != null);
				tmpListResult = (tmpCacheList == null) ? response.getListResult(true) : tmpCacheList;
			}
			// The global map is taken from the same source as the rows, the cache global for cache
			// data and the server global otherwise, so callers never see rows from one source with
			// the global of the other.
			final Map<String, Object> global;
			final List<T> list = new ArrayList<T>();
			if (isCacheData) {
				global = response.getCacheGlobal();
			} else {
				global = response.getGlobal();
			}
			if (null != tmpListResult) {
				Class<T> claz = getEntityClass();
				for (Map<String, Object> data : tmpListResult) {
					T pojo = PojoConverter.map2pojo(data, claz);
					list.add(pojo);
				}
			}
			// Unlike get(), an empty or missing result still reaches a data callback, with an
			// empty list.
			if (isCacheData) {
				//如果有缓存
				if (null != callBackLooperHandler) {
					callBackLooperHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onCacheDataRetrieve(list, global, response.isCacheExpire());
						}
					});
				} else {
					listener.onCacheDataRetrieve(list, global, response.isCacheExpire());
				}
			} else {
				if (null != callBackLooperHandler) {
					callBackLooperHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onServerDataRetrieve(list, global);
						}
					});
				} else {
					listener.onServerDataRetrieve(list, global);
				}
			}


		} catch (final ResourceException e) {
			if (null != callBackLooperHandler) {
				callBackLooperHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onException(e);
					}
				});
			} else {
				listener.onException(e);
			}
		} finally {
			// done() runs in finally, so it follows the data callback or onException on every
			// path. When a handler is set, it is posted after them, so it is also delivered after
			// them on that looper.
			if (null != callBackLooperHandler) {
				callBackLooperHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.done();
					}
				});
			} else {
				listener.done();
			}
		}
	}

	/**
	 * The start page comes from extendInfo "page". It is 0 when extendInfo is null or the value is
	 * empty.
	 */
	private int getPage(DaoHeader extendInfo) {
		int ret = 0;
		if (null != extendInfo) {
			String page = extendInfo.get("page");
			if (!TextUtils.isEmpty(page)) {
				// A non-numeric "page" value throws NumberFormatException. That is not a
				// ResourceException, so it escapes list(). In the async list() the listener is
				// never called.
				ret = Integer.valueOf(page);
			}
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	private T getT(String jsonForData) {
		// An empty or null string yields null without touching the mapper.
		if (!TextUtils.isEmpty(jsonForData)) {
			try {
				ObjectMapper objectMapper = Json2Std.getObectMapper();
				Map<String, Object> map = objectMapper.readValue(jsonForData, Map.class);
				if (null != map && !map.isEmpty()) {
					// Only the values of top-level maps and lists are rewritten, so Long values
					// nested there become strings before conversion. Top-level Long values are
					// left as they are. The key set is iterated while only nested values change,
					// so the outer map is not structurally modified.
					Set<String> keys = map.keySet();
					for (Object key : keys) {
						Object object = map.get(key);
						if (object instanceof Map<?, ?>) {
							MapHelper.mapValueLongToString((Map) object);
						} else if (object instanceof List<?>) {
							MapHelper.listMapValueLongToString((List) object);
						}
					}
				}
				return objectMapper.convertValue(map, getEntityClass());
			} catch (IOException e) {
				Logger.w(TAG, "getCache:" + e.getMessage());
			}
		}
		return null;
	}
}
