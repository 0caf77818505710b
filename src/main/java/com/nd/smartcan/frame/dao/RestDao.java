/*
 * Base DAO for one REST entity type T. Each direct request builds a fresh ClientResource from a
 * URL, caller headers, an argument map and an optional body, sends it, and wraps any
 * ResourceException in DaoException. Public overloads build the URL from getResourceUri() and, for
 * single-resource verbs, the object id; protected overloads take an explicit URL and a Class or
 * TypeReference for the result. Every ClientResource also gets the Pinpoint trace headers and the
 * getCAString()/getProtocol() hooks. POSTs can instead go through a PendingRequest queue keyed by
 * mApi, which init() turns on at construction with an Api derived from the entity class.
 */
package com.nd.smartcan.frame.dao;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.HttpClientInterfaceImpl;
import com.nd.smartcan.core.restful.IHttpClientInterface;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.pending.PendingRequest;
import com.nd.smartcan.datalayer.tools.PojoConverter;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * ClassName: RestDao Function: 在HttpBaseDao基础上支持URI变量， 且支持Trace Info
 */
public abstract class RestDao<T> extends HttpBaseDao<T> {
	private static final String TAG = "RestDao";
	/**
	 * Key for the pending POST queue. init() sets it through enablePendingQueueForPost, and setApi
	 * can replace it. Every pending-queue method passes it to PendingRequest.initWithApi.
	 */
	private Api mApi;
	/** 引发缓存失效的api */
	private Api mEffectCacheApi;
	/** 是否开启离线post功能 */
	private boolean mEnablePendingRequest;
	/** 是否需要登录也才能够POST数据 */
	private boolean mNeedLoginToPost;
	/** 本次trace 信息 */
	private String mTraceId;
	private String mSpanId;
	/** 1:会被采样 0：不会被采样 */
	private int mSampled = 1;
	/** 是否语言敏感 */
	private boolean mIsLanguageSensitive = false;

	/**
	 * Reference type used by the pending-queue overloads that take none, so posts, counts, lists
	 * and deletions without an explicit type all address this same value.
	 */
	private static final String DEFAULT_REFERENCE_TYPE = "DefaultReferenceType";
	private static final String ERR_MSG = "Encounter an error, code=%d, message=%s";
	private static final String BACK_SLAH = "/";

	/**
	 * Calls init(), so the pending queue is switched on with an entity-derived Api as soon as the
	 * object exists.
	 */
	protected RestDao() {
		init();
	}

	/**
	 * init() runs only after super(objId) returns, but still before subclass fields are set.
	 */
	public RestDao(String objId) {
		super(objId);
		init();
	}

	/**
	 * Builds the client for the pending-queue path only. It is an HttpClientInterfaceImpl rather
	 * than a ClientResource, so it gets no trace headers, CA string or protocol. The HTTP method
	 * is not set here; the caller sets it.
	 */
	private IHttpClientInterface getPostClient(String uri, T entity,
											   Map<String, Object> uriArgumentMap,
											   Map<String, Object> httpHeaders) {
		HttpClientInterfaceImpl client = new HttpClientInterfaceImpl(uri);
		client.setOptions(httpHeaders);
		client.bindArgument(uriArgumentMap);
		client.setPostFields(entity);
		return client;
	}

	/**
	 * Parses a raw response body into the type captured by typeRef, using the shared Json2Std
	 * ObjectMapper. Any IOException, including malformed JSON, is rethrown as DaoException with
	 * code 0 and the parser's message.
	 */
	private <R> R jsonToObject(TypeReference<R> typeRef, String value)
			throws DaoException {
		Logger.d(getClass(), "toObject start");
		R result = null;
		try {
			result = Json2Std.getObectMapper().readValue(value, typeRef);
		} catch (IOException e) {
			Logger.w(TAG, "APF" + e.getMessage());
			throw new DaoException(0, e.getMessage());
		}
		Logger.d(getClass(), "toObject end");
		return result;
	}

	/**
	 * Hands the prepared client to a PendingRequest built from mApi and referenceType, together
	 * with the current login requirement and the cache Api it affects, and returns its String
	 * result. init() turns the queue on at construction, so the PENDING_REQUEST_UNABLE branch is
	 * normally reached only after disablePendingQueueForPost().
	 */
	private String sendPendingRequest(IHttpClientInterface clientIf,
									  String referenceType) throws DaoException {
		if (!mEnablePendingRequest) {
			Logger.i(getClass(),
					"PendingRequest not enable , please call enablePendingQueueForPost() first ");
			throw new DaoException(Status.PENDING_REQUEST_UNABLE.getCode(),
					Status.PENDING_REQUEST_UNABLE.getDescription());
		}

		PendingRequest pendingRequest = PendingRequest.initWithApi(mApi,
				referenceType);
		pendingRequest.setNeedLogin(mNeedLoginToPost);
		pendingRequest.setRelateCacheApi(mEffectCacheApi);
		return pendingRequest.sendRequest(clientIf);
	}

	public <R> R delete(Map<String, Object> queryParams,
			Class<R> returnClass) throws DaoException {
		// Always appends "/" and the object id. With resource URI "users" and an empty id the URL
		// is "users/", while get() drops the slash when the id is empty.
		return delete(getResourceUri() + BACK_SLAH + getObjId(), queryParams, returnClass);
	}

	public String delete(Map<String, Object> queryParams) throws DaoException {
		return delete(queryParams, String.class);
	}

	public <R> R delete(Map<String, Object> queryParams, Class<R> returnClass,
			Map<String, Object> httpHeaders) throws DaoException {
		return delete(getResourceUri() + BACK_SLAH + getObjId(), queryParams,
				returnClass, httpHeaders);
	}

	public String delete(Map<String, Object> queryParams,
			Map<String, Object> httpHeaders) throws DaoException {
		return delete(queryParams, String.class, httpHeaders);
	}

	/**
	 * No reference type is given to initWithApi here, so the key alone selects the job to remove.
	 */
	public void deletePendingRequestByKey(String key) {
		PendingRequest.initWithApi(mApi).deletePendingByKey(key);
	}

	public void deletePendingRequestByReferenceType(String referenceType) {
		PendingRequest pendingRequest = PendingRequest.initWithApi(mApi,
				referenceType);
		pendingRequest.deletePendingByReference(referenceType);
	}

	public void deletePendingRequestByReferenceType() {
		deletePendingRequestByReferenceType(DEFAULT_REFERENCE_TYPE);
	}

	/**
	 * Only clears the flag. mApi, mNeedLoginToPost and mEffectCacheApi keep their values, so
	 * sendPendingRequest throws afterwards while the list, count and delete helpers still use the
	 * old Api.
	 */
	public void disablePendingQueueForPost() {
		mEnablePendingRequest = false;
	}

	/**
	 * 开启Post离线队列，不指定受影响的缓存
	 *
	 * @param api
	 *            标识
	 * @param needLogin
	 *            待请求的接口是否需要登录才能使用
	 */
	public void enablePendingQueueForPost(Api api, boolean needLogin) {
		enablePendingQueueForPost(api, needLogin, null);
	}

	/**
	 * Post功能支持离线操作可开启此功能
	 *
	 * @param api
	 *            标识
	 * @param needLogin
	 *            待请求的接口是否需要登录才能使用
	 * @param effectCacheApi
	 *            操作所影响的缓存{@link Api}
	 */
	public void enablePendingQueueForPost(Api api, boolean needLogin,
			Api effectCacheApi) {
		// All four queue fields are overwritten together. Passing null for effectCacheApi clears
		// any cache Api set before.
		mEnablePendingRequest = true;
		mApi = api;
		mNeedLoginToPost = needLogin;
		mEffectCacheApi = effectCacheApi;
	}

	public T get(Map<String, Object> queryParams) throws DaoException {
		return get(queryParams, null);
	}

	public T get(Map<String, Object> queryParams,
			Map<String, Object> httpHeaders) throws DaoException {
		String resourceUri = getResourceUri();
		// TextUtils.isEmpty treats null and "" alike, so either gives the bare resource URI.
		// Otherwise the id is appended, e.g. "users" and "42" give "users/42".
		String url = !TextUtils.isEmpty(getObjId()) ? resourceUri + BACK_SLAH + getObjId() : resourceUri;
		// 实体类型取自子类声明的泛型参数
		Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		// The entity class read above requires the runtime class's direct superclass to be a
		// parameterized type whose first argument is a concrete class. If that superclass is not
		// parameterized, or the argument is a type variable, a cast throws ClassCastException
		// before any request is made.
		return get(url, queryParams, entityClass, httpHeaders);
	}

	public Api getApi() {
		return mApi;
	}

	public Api getEffectCacheApi() {
		return mEffectCacheApi;
	}

	/**
	 * Reads the stored job for key from the mApi queue as a map and converts it to T with
	 * PojoConverter, using getEntityClass().
	 */
	public T getPendingRequest(String key) {
		Map<String, Object> pending = PendingRequest.initWithApi(mApi)
				.getPendingJob(key);
		Class<T> entity = getEntityClass();
		return PojoConverter.map2pojo(pending, entity);
	}

	public int getPendingRequestCount(String referenceType) {
		PendingRequest pendingRequest = PendingRequest.initWithApi(mApi,
				referenceType);
		return pendingRequest.total();
	}

	public int getPendingRequestCount() {
		return getPendingRequestCount(DEFAULT_REFERENCE_TYPE);
	}

	/**
	 * Base URL for the entity. The public delete, patch and put overloads append "/" plus the
	 * object id; post and the pending queue use it alone; get picks either form depending on the
	 * id.
	 */
	abstract protected String getResourceUri();

	/**
	 * @Description：本次请求的采样信息(0 or 1)
	 */
	public final boolean getSampled() {
		// mSampled holds 1 or 0 as written by setSampled and starts at 1, so this returns true
		// until setSampled(false) is called.
		return mSampled == 1;
	}

	/**
	 * @Description： pinpoint获取spanid
	 */
	public final String getSpanId() {
		// Read from ClientResourceUtils on each call and not cached, unlike the trace id.
		return ClientResourceUtils.getPinpoint_SpanID();
	}

	/**
	 * @Description： pinpoint获取traceid
	 */
	public final String getTraceId() {
		// Fetched on first use and cached in mTraceId, so every request from this DAO carries the
		// same trace id while the span id is fetched anew each time.
		if (mTraceId == null) {
			mTraceId = ClientResourceUtils.getPinpoint_TraceID();
		}
		Logger.d(TAG, "trace id:" + mTraceId);
		return mTraceId;
	}

	/**
	 * @Description： 随请求发送的pinpoint trace头信息
	 */
	protected final List<Header> getTraceInfo() {
		List<Header> traceHeaders = new ArrayList<Header>();
		try {
			// Built for each request, so each one gets its own span id. An exception while
			// building is logged and not rethrown. Headers added before it are still returned,
			// so the list can hold fewer than three entries.
			traceHeaders.add(new BasicHeader("Pinpoint-TraceID",
					getTraceId()));
			traceHeaders
					.add(new BasicHeader("Pinpoint-SpanID", getSpanId()));
			traceHeaders.add(new BasicHeader("Pinpoint-ProxyApp",
					ClientResourceUtils
							.getPinpoint_ProxyApp(ClientResource
									.getAppName())));
		} catch (Exception e) {
			Logger.w(TAG, e.getMessage());
		}

		return traceHeaders;
	}

	/**
	 * Derives the pending-queue Api from the entity class: the package name with dots turned into
	 * underscores, plus the simple name. For example, com.example.User gives "com_example" and
	 * "User"; a class with no package uses the simple name for both. The queue is then enabled
	 * with no login requirement and no affected cache Api. isLanguageSensitive() and
	 * getApiExtendInfo() are read here, so their results are fixed into this Api.
	 */
	protected void init() {
		Class<T> entityClass = getEntityClass();
		String entityClassName = entityClass.getSimpleName();
		String entityPkgName = entityClassName;
		if (entityClass.getPackage() != null) {
			entityPkgName = entityClass.getPackage().getName()
					.replace(".", "_");
		}

		Api api = new Api(entityPkgName, entityClassName,
				this.isLanguageSensitive(), getApiExtendInfo());
		enablePendingQueueForPost(api, false);
	}

	public boolean isNeedLoginToPost() {
		return mNeedLoginToPost;
	}

	/**
	 * Fetches one page of stored jobs for the reference type as maps and converts each one to T,
	 * keeping the order returned. offset and limit are passed to PendingRequest unchanged; an
	 * empty page gives an empty list.
	 */
	public List<T> listPendingRequest(String referenceType, int offset,
			int limit) {
		PendingRequest pendingRequest = PendingRequest.initWithApi(mApi,
				referenceType);
		List<Map<String, Object>> jobList = pendingRequest.listPendingJobPage(
				offset, limit);
		Class<T> entity = getEntityClass();
		List<T> entityList = new ArrayList<T>();
		for (Map<String, Object> jobItem : jobList) {
			entityList.add(PojoConverter.map2pojo(jobItem, entity));
		}

		return entityList;
	}

	public List<T> listPendingRequest(int offset, int limit) {
		return listPendingRequest(DEFAULT_REFERENCE_TYPE, offset, limit);
	}

	/**
	 * Same URL rule as delete: "/" and the object id are always appended, even when the id is
	 * empty.
	 */
	public <R> R patch(Map<String, Object> fields,
					   Map<String, Object> queryParams, Class<R> returnClass) throws DaoException {
		return patch(getResourceUri() + BACK_SLAH + getObjId(), fields,
				queryParams, returnClass);
	}

	public String patch(Map<String, Object> fields,
			Map<String, Object> queryParams) throws DaoException {
		return patch(fields, queryParams, String.class);
	}

	public <R> R patch(Map<String, Object> fields,
					   Map<String, Object> queryParams, Class<R> returnClass,
					   Map<String, Object> httpHeaders) throws DaoException {
		return patch(getResourceUri() + BACK_SLAH + getObjId(), fields,
				queryParams, returnClass, httpHeaders);
	}

	public String patch(Map<String, Object> fields,
			Map<String, Object> queryParams, Map<String, Object> httpHeaders)
			throws DaoException {
		return patch(fields, queryParams, String.class, httpHeaders);
	}

	/**
	 * POST targets the resource URI itself, without the object id.
	 */
	public <R> R post(T newRes, Map<String, Object> queryParams,
					  Class<R> returnClass) throws DaoException {
		return post(getResourceUri(), newRes, queryParams, returnClass);
	}

	public <R> R post(T newRes, Map<String, Object> queryParams,
					  Class<R> returnClass, Map<String, Object> httpHeaders)
			throws DaoException {
		return post(getResourceUri(), newRes, queryParams, returnClass,
				httpHeaders);
	}

	public String post(T newRes, Map<String, Object> queryParams)
			throws DaoException {
		return post(newRes, queryParams, String.class);
	}

	public String post(T newRes, Map<String, Object> queryParams,
			Map<String, Object> httpHeaders) throws DaoException {
		return post(newRes, queryParams, String.class, httpHeaders);
	}

	/**
	 * The entity goes through the pending queue rather than a direct ClientResource call. The
	 * result is whatever PendingRequest.sendRequest returns.
	 */
	public String postWithPendingQueue(T newRes,
			Map<String, Object> queryParams, String referenceType)
			throws DaoException {
		return postWithPendingQueue(getResourceUri(), newRes, queryParams,
				referenceType);
	}

	public String postWithPendingQueue(T newRes,
			Map<String, Object> queryParams, String referenceType,
			Map<String, Object> httpHeaders) throws DaoException {

		return postWithPendingQueue(getResourceUri(), newRes, queryParams,
				referenceType, httpHeaders);
	}

	public String postWithPendingQueue(T newRes,
			Map<String, Object> queryParams) throws DaoException {
		return postWithPendingQueue(newRes, queryParams, DEFAULT_REFERENCE_TYPE);
	}

	public String postWithPendingQueue(T newRes,
			Map<String, Object> queryParams, Map<String, Object> httpHeaders)
			throws DaoException {
		return postWithPendingQueue(newRes, queryParams, DEFAULT_REFERENCE_TYPE, httpHeaders);
	}

	public <R> R put(T newRes, Map<String, Object> queryParams, Class<R> returnClass)
			throws DaoException {
		// Same URL rule as delete and patch: the object id is always appended after "/".
		return put(getResourceUri() + BACK_SLAH + getObjId(), newRes, queryParams, returnClass);
	}

	public String put(T newRes, Map<String, Object> queryParams)
			throws DaoException {
		return put(newRes, queryParams, String.class);
	}

	public <R> R put(T newRes, Map<String, Object> queryParams, Class<R> returnClass,
					 Map<String, Object> httpHeaders) throws DaoException {
		return put(getResourceUri() + BACK_SLAH + getObjId(), newRes, queryParams,
				returnClass, httpHeaders);
	}

	public String put(T newRes, Map<String, Object> queryParams,
			Map<String, Object> httpHeaders) throws DaoException {
		return put(newRes, queryParams, String.class, httpHeaders);
	}

	/**
	 * Changes only the queue key; the enabled flag and the login and cache settings stay as they
	 * were.
	 */
	public void setApi(Api api) {
		mApi = api;
	}

	public void setEffectCacheApi(Api effectCacheApi) {
		mEffectCacheApi = effectCacheApi;
	}

	public void setNeedLoginToPost(boolean needLoginToPost) {
		mNeedLoginToPost = needLoginToPost;
	}

	/**
	 * @Description： 本次请求是否采样(取值 true or false ; 默认都会被采样)
	 */
	public final void setSampled(boolean sampled) {
		mSampled = sampled ? 1 : 0;
	}

	protected <R> R delete(String url, Map<String, Object> queryParams,
			Class<R> returnClass) throws DaoException {
		return delete(url, queryParams, returnClass, null);
	}

	protected <R> R delete(String url, Map<String, Object> queryParams,
			Class<R> returnClass, Map<String, Object> httpHeaders)
			throws DaoException {
		// Each call sets headers, arguments and trace headers on its own fresh ClientResource. The
		// ResourceException is passed whole into DaoException, so its details go to the caller.
		ClientResource clientResource = new ClientResource(url,
                getCAString(), getProtocol(), getTraceInfo());
		clientResource.setOptions(httpHeaders);
		clientResource.bindArgument(queryParams);
		try {
			return clientResource.delete(returnClass);
		} catch (ResourceException e) {

			throw new DaoException(e);
		}
	}

	/**
	 * Hook passed to every ClientResource as its CA string; null unless a subclass overrides it.
	 */
	protected String getCAString() {
		return null;
	}

	protected <R> R get(String url, Map<String, Object> queryParams,
					Class<R> returnClass) throws DaoException {
		return get(url, queryParams, returnClass, null);

	}

	protected <R> R get(String url, Map<String, Object> queryParams,
					Class<R> returnClass, Map<String, Object> httpHeaders)
			throws DaoException {
		// Same construction as delete. The typed result comes straight from
		// ClientResource.get(returnClass).
		ClientResource clientResource = new ClientResource(url,
                getCAString(), getProtocol(), getTraceInfo());
		clientResource.setOptions(httpHeaders);
		clientResource.bindArgument(queryParams);
		try {
			return clientResource.get(returnClass);
		} catch (ResourceException e) {

			throw new DaoException(e);
		}
	}

	protected <R> R get(String url, Map<String, Object> queryParams,
			TypeReference<R> typeRef) throws DaoException {

		return get(url, queryParams, typeRef, null);
	}

	protected <R> R get(String url, Map<String, Object> queryParams,
			TypeReference<R> typeRef, Map<String, Object> httpHeaders)
			throws DaoException {
		ClientResource clientResource = new ClientResource(url,
                getCAString(), getProtocol(), getTraceInfo());
		clientResource.setOptions(httpHeaders);
		clientResource.bindArgument(queryParams);
		try {
			// The body is fetched as a String and parsed by jsonToObject. A request failure
			// therefore arrives as a wrapped ResourceException, while a parse failure arrives as
			// DaoException with code 0.
			return jsonToObject(typeRef, clientResource.get());
		} catch (ResourceException e) {

			throw new DaoException(e);
		}
	}
	/**
	 * Hook passed to every ClientResource as its protocol; null unless a subclass overrides it.
	 */
	protected String getProtocol() {
		return null;
	}

	protected <R> R patch(String url, Map<String, Object> fields,
						  Map<String, Object> queryParams, Class<R> returnClass)
			throws DaoException {
		return patch(url, fields, queryParams, returnClass, null);
	}

	protected <R> R patch(String url, Map<String, Object> fields,
						  Map<String, Object> queryParams, Class<R> returnClass,
						  Map<String, Object> httpHeaders) throws DaoException {
		ClientResource clientResource = new ClientResource(url,
                getCAString(), getProtocol(), getTraceInfo());
		clientResource.setOptions(httpHeaders);
		clientResource.bindArgument(queryParams);

		// The cast makes the compiler bind addField(Object), so the whole fields map is passed as
		// a single body value.
		clientResource.addField((Object) fields);
		try {
			return clientResource.patch(returnClass);
		} catch (ResourceException e) {
			throw new DaoException(e);
		}
	}

	protected <R> R patch(String url, Map<String, Object> fields,
						  Map<String, Object> queryParams, TypeReference<R> typeRef)
			throws DaoException {
		return patch(url, fields, queryParams, typeRef, null);
	}

	protected <R> R patch(String url, Map<String, Object> fields,
						  Map<String, Object> queryParams, TypeReference<R> typeRef,
						  Map<String, Object> httpHeaders) throws DaoException {
		ClientResource clientResource = new ClientResource(url,
                getCAString(), getProtocol(), getTraceInfo());
		clientResource.setOptions(httpHeaders);
		clientResource.bindArgument(queryParams);

		clientResource.addField((Object) fields);
		try {
			// Raw PATCH response parsed via jsonToObject, with the same error split as the
			// TypeReference get.
			return jsonToObject(typeRef, clientResource.patch());
		} catch (ResourceException e) {
			throw new DaoException(e);
		}
	}

	protected <R> R post(String url, Object newRes, Map<String, Object> queryParams,
			TypeReference<R> typeRef) throws DaoException {
		return post(url, newRes, queryParams, typeRef, null);

	}

	protected <R> R post(String url, Object newRes, Map<String, Object> queryParams,
			TypeReference<R> typeRef, Map<String, Object> httpHeaders)
			throws DaoException {
		ClientResource clientResource = new ClientResource(url,
                getCAString(), getProtocol(), getTraceInfo());
		clientResource.setOptions(httpHeaders);
		clientResource.bindArgument(queryParams);

		clientResource.addField(newRes);
		try {
			// Raw POST response parsed via jsonToObject, with the same error split as the
			// TypeReference get.
			return jsonToObject(typeRef, clientResource.post());
		} catch (ResourceException e) {
			throw new DaoException(e);
		}
	}

    protected <R> R post(String url, Object newRes, Map<String, Object> queryParams,
            Class<R> returnClass) throws DaoException {
        return post(url, newRes, queryParams, returnClass, null);
    }

    protected <R> R post(String url, Object newRes, Map<String, Object> queryParams,
            Class<R> returnClass, Map<String, Object> httpHeaders)
            throws DaoException {
        ClientResource clientResource = new ClientResource(url,
                getCAString(), getProtocol(), getTraceInfo());
        clientResource.setOptions(httpHeaders);
        clientResource.bindArgument(queryParams);

        // newRes is declared Object here, so any body value can be posted, not only T.
        clientResource.addField(newRes);
        try {
            return clientResource.post(returnClass);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

	protected String postWithPendingQueue(String url, T newRes,
			Map<String, Object> queryParams, String referenceType)
			throws DaoException {

		return postWithPendingQueue(url, newRes, queryParams, referenceType, null);
	}

	protected String postWithPendingQueue(String url, T newRes,
			Map<String, Object> queryParams, String referenceType, Map<String, Object> httpHeaders)
			throws DaoException {
		IHttpClientInterface clientIf = getPostClient(url, newRes,
				queryParams, httpHeaders);
		// The method must be set before sendPendingRequest, because getPostClient leaves it unset.
		clientIf.setMethod("POST");
		return sendPendingRequest(clientIf, referenceType);
	}

	protected <R> R put(String url, Object newRes, Map<String, Object> queryParams,
						Class<R> returnClass) throws DaoException {
		return put(url, newRes, queryParams, returnClass, null);
	}

	protected <R> R put(String url, Object newRes, Map<String, Object> queryParams, Class<R> returnClass,
			Map<String, Object> httpHeaders) throws DaoException {

		ClientResource clientResource = new ClientResource(url,
                getCAString(), getProtocol(), getTraceInfo());
		clientResource.setOptions(httpHeaders);
		clientResource.bindArgument(queryParams);

		// The body is added after the argument binding, in the same order as post and patch.
		clientResource.addField(newRes);

		try {
			return clientResource.put(returnClass);
		} catch (ResourceException e) {

			throw new DaoException(e);
		}
	}

	protected <R> R put(String url, Object newRes, Map<String, Object> queryParams,
			TypeReference<R> typeRef) throws DaoException {
		return put(url, newRes, queryParams, typeRef, null);
	}

	protected <R> R put(String url, Object newRes, Map<String, Object> queryParams,
			TypeReference<R> typeRef, Map<String, Object> httpHeaders)
			throws DaoException {
		ClientResource clientResource = new ClientResource(url,
                getCAString(), getProtocol(), getTraceInfo());
		clientResource.setOptions(httpHeaders);
		clientResource.bindArgument(queryParams);
		clientResource.addField(newRes);
		try {
			// Raw PUT response parsed via jsonToObject, with the same error split as the
			// TypeReference get.
			return jsonToObject(typeRef, clientResource.put());
		} catch (ResourceException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * @return 判断当前DAO是否语言敏感
	 */
	protected boolean isLanguageSensitive() {
		// Read only in init(), when the default Api is built.
		return false;
	}

	/**
	 * 若需要在API中添加附加信息，可重写此方法
	 *
	 * @return 与API关联的附加信息
	 */
	Map<String, Object> getApiExtendInfo() {
		// Package-private, so only subclasses in this package can override it. Its result goes
		// into the Api built by init().
		return null;
	}
}
