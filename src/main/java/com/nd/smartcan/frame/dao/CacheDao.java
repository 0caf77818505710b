/*
 * Abstract DAO that reads entities through sqlite-backed detail and list data layers and also
 * queries the cache tables directly. The two layers are built lazily from DataSourceDefine
 * descriptions and then reused. Each request path binds parameters, merges trace headers, stored
 * options and per-call options, and then calls the layer either synchronously or with a listener.
 * The cache helpers go to the CacheProxyDb singleton, keyed by getApi(). getT turns cached JSON
 * back into the entity type.
 */
package com.nd.smartcan.frame.dao;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.datalayer.cache.CacheProxyResult;
import com.nd.smartcan.datalayer.db.IDbInfo;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.datalayer.tools.PojoConverter;
import com.nd.smartcan.frame.dao.CacheDefine.DetailDataLayer;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.IListDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用sqlite缓存数据的Dao
 */
@SuppressWarnings("deprecation")
public abstract class CacheDao<T> extends RestDao<T> {
	private static final String TAG = "CacheDao";
	/** java.lang.String */
	private static final String STRING_TYPE = String.class.getName();

	/**
	 * Built on first use by getDefaultDetailDataLayer and then reused. Because its path was fixed
	 * from getObjId() at that moment, later changes to the object id do not alter it.
	 */
	protected DetailDataLayer<T> mDefaultDetailDataLayer;
	/**
	 * Built on first use by getDefaultListDataLayer and then reused for every later list and
	 * nextPage call made through the default overloads.
	 */
	protected ListDataLayer<T> mDefaultListDataLayer;

	/**
	 * Set through the deprecated setters and merged into every list and nextPage request. It goes
	 * in after the trace map and before per-call options, so per-call values win when keys clash.
	 */
	private Map<String, Object> mListOptions;
	/**
	 * Merged into every detail get, both synchronous and asynchronous, between the trace map and
	 * the per-call options.
	 */
	private Map<String, Object> mDetailOptions;

	/**
	 * 设置对象id，并绑定设置参数 对应ClientResource的bindArgument
	 * 
	 * @param dataLayer
	 *            数据层
	 */
	protected void bindParam(IDataLayer dataLayer) {
	}

	/**
	 * 需要加密的字段列表
	 * 
	 * @return
	 */
	public List<String> getEncrypt() {
		// A null or empty list both mean that no encryption fields are attached to the list
		// define.
		return null;
	}

	/**
	 * Returning an IDbInfo with a non-empty module name and database name makes getApiExtendInfo
	 * send requests to a separate database name.
	 */
	protected IDbInfo getSelfDbInfo() {
		return null;
	}

	/**
	 * Api扩展信息，用于扩展请求时的参数 目前主要用于，请求时修改dbName
	 * 注意，为了避免不同其它dao或模块中有相同的String类型的list/detail/save/delete/localObject接口发生冲突，
	 * 我们对需要修改dbName的CacheDao都要自己实现getSelfDbInfo方法，并在getSelfDbInfo中返回IDbInfo
	 * 实例，用于区分是否需要修改dbName
	 * 
	 * @return 有效的参数 这里使用map类型，用于javascript封装相关代码
	 */
	@Override
	Map<String, Object> getApiExtendInfo() {
		// 如果需要修改dbName，这里把关键信息拼接到参数中
		IDbInfo dbInfo = getSelfDbInfo();
		if (dbInfo != null) {
			String moduleName = dbInfo.getModuleName();
			String databaseName = dbInfo.getDbName();
			if (!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(databaseName)) {
				Map<String, Object> apiExtendInfo = new HashMap<String, Object>();
				// Example: module "im" and database "msg" give dbName "im_msg". If either name is
				// empty, the parent's extension info is used instead.
				apiExtendInfo.put("dbName", moduleName + "_" + databaseName);
				return apiExtendInfo;
			}
		}
		return super.getApiExtendInfo();
	}

	/**
	 * 构造Restful的Detail默认的数据源描述
	 */
	protected DataSourceDefine newDetailDefine() {
		// The object id is placed in the path: resource "users" with id "42" gives "users/42". The
		// mode is "detail".
		return new DataSourceDefine().withApiId(getApi())
				.withMode("detail")
				.withApi(getResourceUri() + "/" + getObjId());
	}

	/**
	 * 构造Restful的Detail DataLayer数据层
	 */
	protected DetailDataLayer<T> newDetailDataLayer(DataSourceDefine defaultDetailDefine) {
		// The layer is keyed by the define's api id, which newDetailDefine sets from getApi().
		return new DetailDataLayer<T>(defaultDetailDefine.getApiId(),
				defaultDetailDefine, getEntityClass());
	}

	/**
	 * 构造Restful的List默认的数据源描述
	 */
	protected DataSourceDefine newListDefine() {
		// The list path is the bare resource URI, without the object id that the detail define
		// appends.
		DataSourceDefine defaultListDefine = new DataSourceDefine()
				.withApiId(getApi())
				.withMode("list")
				.withApi(getResourceUri());
		List<String> encrypt = this.getEncrypt();
		if (encrypt == null || encrypt.isEmpty()) {
			return defaultListDefine;
		} else {
			return defaultListDefine.withEncrypt(encrypt);
		}
	}

	/**
	 * 构造Restful的List DataLayer数据层
	 */
	protected ListDataLayer<T> newListDataLayer(DataSourceDefine defaultListDefine) {
		return new ListDataLayer<T>(defaultListDefine.getApiId(),
				defaultListDefine, getEntityClass());
	}

	/**
	 * 构造Restful的Detail默认的数据源描述
	 */
	protected DataSourceDefine getDefaultDetailDefine() {
		// Subclasses may override this to change the detail source. getDefaultDetailDataLayer
		// reads it only once, when the layer is first built.
		return newDetailDefine();
	}

	protected DetailDataLayer<T> getDefaultDetailDataLayer() {
		// Lazy creation: the define is read only on the first call, and later calls return the
		// same instance.
		if (mDefaultDetailDataLayer == null) {
			mDefaultDetailDataLayer = newDetailDataLayer(getDefaultDetailDefine());
		}
		return mDefaultDetailDataLayer;
	}

	/**
	 * 构造Restful的List默认的数据源描述
	 */
	protected DataSourceDefine getDefaultListDefine() {
		return newListDefine();
	}

	protected ListDataLayer<T> getDefaultListDataLayer() {
		if (mDefaultListDataLayer == null) {
			mDefaultListDataLayer = newListDataLayer(getDefaultListDefine());
		}
		return mDefaultListDataLayer;
	}

	public CacheDao() {
		super();
	}

	public CacheDao(String resourceUri) {
		super(resourceUri);
	}

	/**
	 * 生成detail类型请求的唯一标志
	 * 
	 * @param query
	 *            查询的参数
	 * @return detail类型请求的唯一标志
	 */
	private String getDetailUniqueIdentifier(Map<String, Object> query) {
		Map<String, String> httpHeaders = null;
		// The accept-language header is passed to the identifier only for language-sensitive APIs.
		// For all other APIs the headers argument is null.
		if (getApi().languageSensitive) {
			httpHeaders = new HashMap<String, String>();
			httpHeaders.put("AcceptLang",
					ClientResourceUtils.getAppMafAcceptLanguage());
		}

		// Rebuilds the request URI from the detail define with the query bound into it, so the
		// lookup key comes from the bound URI and the optional headers.
		ClientResource resource = new ClientResource(getDefaultDetailDefine().getApi());
		resource.bindArgument(query);
		HttpWrapper httpIn = new HttpWrapper(resource.getURIBindMap());
		return httpIn.uniqueIdentifier(null, httpHeaders);
	}

	/**
	 * Built fresh for each request and merged first, so stored or per-call options with the same
	 * keys replace these trace entries.
	 */
	private Map<String, Object> getTraceMap() {
		Map<String, Object> traceMap = new HashMap<String, Object>();
		try {
			// Built for each request, so each one gets its own span id. If an exception happens
			// partway, the partly filled map is returned.
			traceMap.put("Pinpoint-TraceID",
					getTraceId());
			traceMap.put("Pinpoint-SpanID",
					getSpanId());
			traceMap.put(
					"Pinpoint-ProxyApp",
					ClientResourceUtils.getPinpoint_ProxyApp(ClientResource
							.getAppName()));
		} catch (Exception e) {
			Logger.w(TAG, e.getMessage());
		}
		return traceMap;
	}

	/**
	 * 清理detail类型的缓存数据
	 */
	public void clearDetailCache() {
		// The call passes only getApi() and no object id.
		CacheProxyDb.instance().deleteDetailCache(getApi());
	}

	/**
	 * 清理list类型的缓存数据
	 */
	public void clearListCache() {
		CacheProxyDb.instance().deleteListCache(getApi());
	}

	/**
	 * 缓存表的名称
	 */
	public String getCacheTableName() {
		return CacheProxyDb.instance().tableNameForApi(getApi());
	}

	/**
	 * 获取一条对象的Detail缓存数据
	 * 
	 * @param objId
	 *            对象的ID
	 * @return 对象，如果没有相应的对象，则不会设置objId，该对象为null
	 */
	public T getDetailCache(String objId) {
		// Empty JSON, or JSON that fails to convert, yields null through getT.
		return getT(CacheProxyDb.instance().detailCache(objId, getApi()));
	}

	/**
	 * 在数据库中查找detail类型的数据
	 * 
	 * @param query
	 *            详细查询所用的参数
	 * @return json字符串
	 */
	public String getDetailCacheData(Map<String, Object> query) {
		// The key is derived from the query bound into the detail URI, so a query with different
		// values produces a different key.
		String requestIdenti = getDetailUniqueIdentifier(query);
		return CacheProxyDb.instance().detailCacheForRequest(requestIdenti,
				getApi());
	}

	/**
	 * 获取一条对象的Detail缓存数据
	 * 
	 * @param query
	 *            detail类型请求需要的参数
	 * @return 对象，如果没有相应的对象，则不会设置objId，该对象为null
	 */
	public T getDetailCache(Map<String, Object> query) {
		String objectJson = getDetailCacheData(query);
		return getT(objectJson);
	}

	/**
	 * 从缓存中获取list对象的集合
	 * 
	 * @param objIds
	 *            待查找的列表
	 * @return 对象的集合，顺序不保证与objIds相同
	 */
	public List<T> getDetailCacheList(List<String> objIds) {
		List<String> tmp = CacheProxyDb.instance().detailCacheList(getApi(),
				objIds);
		List<T> result = new ArrayList<T>();
		// Each JSON string is converted on its own. A string that fails to convert adds a null
		// element instead of being skipped, so the result has as many elements as the cache
		// returned.
		for (String t : tmp) {
			result.add(getT(t));
		}
		return result;
	}

	/**
	 * 在缓存中查找列表
	 * 
	 * @param sqlConditions
	 *            数据库查询条件
	 * @param startIndex
	 *            起始的下标位置，从0开始
	 * @param length
	 *            最大返回数量
	 * @return 对象的列表，如果没有相应的对象，则不会设置objId，该对象为null
	 */
	public List<T> searhListCache(String sqlConditions, int startIndex,
			int length) {
		// Example: startIndex 20 and length 10 ask for up to ten rows, starting from the
		// twenty-first.
		CacheProxyResult result = CacheProxyResult.listResultWithCondition(
				sqlConditions, getApi(), true, startIndex, length, null);

		ArrayList<T> list = new ArrayList<T>();
		Class<T> clazz = getEntityClass();
		Map<String, Object> map;
		while (result.next()) {
			map = result.resultDictionary();
			// For String entities, each row map is serialised back into a JSON string, and a row
			// that fails to serialise becomes a null element.
			if (clazz != null && clazz.getName().equals(STRING_TYPE)) {
				JSONObject json = null;
				try {
					json = JsonUtils.map2jsonObj(map);
				} catch (JSONException e) {
					Logger.w(TAG, "searhListCache" + e.getMessage());
				}
				list.add(json == null ? null : (T) json.toString());
			} else {
				// For other entity classes, the row map is converted by PojoConverter.
				list.add(PojoConverter.map2pojo(map, clazz));
			}

		}
		return list;
	}

	/**
	 * 从缓存中查找指定条件的某列内容
	 * 
	 * @param columnName
	 *            列名称
	 * @param sqlConditions
	 *            数据库查询条件
	 * @return 查找的结果
	 */
	public String searchListField(String columnName, String sqlConditions) {
		return CacheProxyDb.instance().listResultFieldWithCondition(columnName,
				sqlConditions, getApi(), true);
	}

	/**
	 * 在缓存中查找列表
	 * 
	 * @param sqlConditions
	 *            数据库查询条件
	 * @return 对象的数目
	 */
	public int searchCountForListCache(String sqlConditions) {
		// Selects the count(*) column. An empty result becomes 0, while a non-numeric string would
		// make parseInt throw a NumberFormatException.
		String result = CacheProxyDb.instance().listResultFieldWithCondition("count(*)",
				sqlConditions, getApi(), true);
		return TextUtils.isEmpty(result) ? 0 : Integer.parseInt(result);
	}

	/**
	 * 获得缓存中第一个符合条件的对象
	 * 
	 * @return 查找的对象
	 */
	public T getFromListCache() {
		Class<T> clazz = getEntityClass();
		// The object id itself is passed as the row condition to listRow.
		String sqlConditions = getObjId();
		CacheProxyResult result = CacheProxyResult.listRow(sqlConditions, getApi(), null);
		Map<String, Object> map = result.resultDictionary();

		// Uses the same String-versus-POJO split as searhListCache, but for a single row, with a
		// null return when serialisation fails.
		if (clazz != null && clazz.getName().equals(STRING_TYPE)) {
			JSONObject json = null;
			try {
				json = JsonUtils.map2jsonObj(map);
			} catch (JSONException e) {
				Logger.w(TAG, "getFromListCache" + e.getMessage());
			}
			return json == null ? null : (T) json.toString();
		} else {
			return PojoConverter.map2pojo(map, clazz);
		}
	}

	/**
	 * 设置列表中的一些参数
	 * 
	 * @param listDataLayer
	 *            列表数据层
	 * @param listOptions
	 *            一些参数
	 */
	@Deprecated
	public void setListOptions(ListDataLayer<T> listDataLayer,
			Map<String, Object> listOptions) {
		// The data layer argument is ignored. The options are stored on the DAO and apply to every
		// list layer it uses.
		mListOptions = listOptions;
	}

	/**
	 * 设置检索的一些参数
	 * 
	 * @param detailOptions
	 *            一些参数
	 */
	@Deprecated
	public void setDetailOptions(DetailDataLayer<T> detailDataLayer,
			Map<String, Object> detailOptions) {
		mDetailOptions = detailOptions;
	}

	/**
	 * 设置列表中的一些参数
	 * 
	 * @param listOptions
	 *            一些参数
	 */
	@Deprecated
	public void setListOptions(Map<String, Object> listOptions) {
		setListOptions(null, listOptions);
	}

	/**
	 * 设置检索的一些参数
	 * 
	 * @param detailOptions
	 *            一些参数
	 */
	@Deprecated
	public void setDetailOptions(Map<String, Object> detailOptions) {
		setDetailOptions(null, detailOptions);
	}

	protected int getListPageSize(ListDataLayer<T> listDataLayer) {
		// Reads the page size from the define the layer was built with.
		return listDataLayer.getDataSourceDefine().getPagesize();
	}

	protected int getListPageSize() {
		return getListPageSize(getDefaultListDataLayer());
	}

	public void nextPage(IListDataRetrieveListener<T> listener) {
		nextPage(listener, null);
	}

	@Override
	public T get(Map<String, Object> param) throws DaoException {
		return get(getDefaultDetailDataLayer(), param);
	}

	public T get(Map<String, Object> param, boolean forceUpdate)
			throws DaoException {
		return get(getDefaultDetailDataLayer(), param, forceUpdate);
	}

	public T get(Map<String, Object> param, boolean forceUpdate, Map<String, Object> options)
			throws DaoException {
		return get(getDefaultDetailDataLayer(), param, forceUpdate, options);
	}

	protected T get(DetailDataLayer<T> detailDataLayer, Map<String, Object> param) throws DaoException {
		return get(detailDataLayer, param, false);
	}

	public T get(DetailDataLayer<T> detailDataLayer, Map<String, Object> param,
			boolean forceUpdate) throws DaoException {

		Map<String, Object> options = null;
		return get(detailDataLayer, param, forceUpdate, options);
	}

	protected T get(DetailDataLayer<T> detailDataLayer, Map<String, Object> param,
			boolean forceUpdate, Map<String, Object> options) throws DaoException {

		// A fresh options map is built on every call. bindParam sees the layer before this call's
		// parameters are applied.
		IDataLayer dataLayer = detailDataLayer.getDataLayer();
		bindParam(dataLayer);
		detailDataLayer.applyParam(param);
		// Merge order is the trace map, then the stored detail options, then the per-call options,
		// and each later putAll overwrites earlier keys. Example: stored {page:1} with per-call
		// {page:2} sends page 2.
		HashMap<String, Object> hs = new HashMap<String, Object>();

		hs.putAll(getTraceMap());
		if (mDetailOptions != null && !mDetailOptions.isEmpty()) {
			hs.putAll(mDetailOptions);
		}
		if (options != null && !options.isEmpty()) {
			hs.putAll(options);
		}

		detailDataLayer.setOptions(hs);
		return detailDataLayer.get(forceUpdate);
	}

	protected void get(DetailDataLayer<T> detailDataLayer,
			IDataRetrieveListener listener, Map<String, Object> param,
			boolean forceRetrieve) {

		Map<String, Object> options = null;
		get(detailDataLayer, listener, param, forceRetrieve, options);
	}

	protected void get(DetailDataLayer<T> detailDataLayer,
			IDataRetrieveListener listener, Map<String, Object> param,
			boolean forceRetrieve, Map<String, Object> options) {
		// Prepares the layer the same way as the synchronous get, but retrieveDataAsync delivers
		// the result to the listener and nothing is returned.
		IDataLayer dataLayer = detailDataLayer.getDataLayer();
		bindParam(dataLayer);
		detailDataLayer.applyParam(param);
		HashMap<String, Object> hs = new HashMap<String, Object>();

		hs.putAll(getTraceMap());
		if (mDetailOptions != null && !mDetailOptions.isEmpty()) {
			hs.putAll(mDetailOptions);
		}
		if (options != null && !options.isEmpty()) {
			hs.putAll(options);
		}

		detailDataLayer.setOptions(hs);
		detailDataLayer.retrieveDataAsync(listener, forceRetrieve);
	}

	public void get(IDataRetrieveListener listener,
			Map<String, Object> param, boolean forceRetrieve) {
		get(listener, param, forceRetrieve, null);
	}

	public void get(IDataRetrieveListener listener,
			Map<String, Object> param, boolean forceRetrieve, Map<String, Object> options) {
		get(getDefaultDetailDataLayer(), listener, param,
				forceRetrieve, options);
	}

	protected List<T> list(ListDataLayer<T> listDataLayer, Map<String, Object> param,
			boolean forceRetrieve) throws DaoException {
		return list(listDataLayer, param, forceRetrieve, null);
	}

	protected List<T> list(ListDataLayer<T> listDataLayer, Map<String, Object> param,
			boolean forceRetrieve, Map<String, Object> options) throws DaoException {
		// The layer is reset at the start of every list call, unlike nextPage, which continues
		// without a reset.
		listDataLayer.reset();

		IDataLayer dataLayer = listDataLayer.getDataLayer();
		bindParam(dataLayer);
		listDataLayer.applyParam(param);

		HashMap<String, Object> hs = new HashMap<String, Object>();

		hs.putAll(getTraceMap());
		if (mListOptions != null && !mListOptions.isEmpty()) {
			hs.putAll(mListOptions);
		}
		if (options != null && !options.isEmpty()) {
			hs.putAll(options);
		}

		listDataLayer.setOptions(hs);
		// Unlike the listener variant, the result comes back directly and a DaoException can
		// propagate to the caller.
		return listDataLayer.retrieveData(forceRetrieve);
	}

	public List<T> list(Map<String, Object> param, boolean forceRetrieve) throws DaoException {
		return list(param, forceRetrieve, null);
	}

	public List<T> list(Map<String, Object> param, boolean forceRetrieve, Map<String, Object> options)
			throws DaoException {
		return list(getDefaultListDataLayer(), param, forceRetrieve, options);
	}

	public void list(IListDataRetrieveListener<T> listener, Map<String, Object> param,
			boolean forceRetrieve) {
		list(listener, param, forceRetrieve, null);
	}

	public void list(IListDataRetrieveListener<T> listener, Map<String, Object> param,
			boolean forceRetrieve, Map<String, Object> options) {
		list(getDefaultListDataLayer(), listener, param,
				forceRetrieve, options);
	}

	protected void list(ListDataLayer<T> listDataLayer,
			IListDataRetrieveListener<T> listener, Map<String, Object> param,
			boolean forceRetrieve) {

		list(listDataLayer, listener, param, forceRetrieve, null);
	}

	protected void list(ListDataLayer<T> listDataLayer,
			IListDataRetrieveListener<T> listener, Map<String, Object> param,
			boolean forceRetrieve, Map<String, Object> options) {
		// Reset and preparation match the synchronous list, so both paths start a listing the same
		// way.
		listDataLayer.reset();

		IDataLayer dataLayer = listDataLayer.getDataLayer();
		bindParam(dataLayer);

		listDataLayer.applyParam(param);
		HashMap<String, Object> hs = new HashMap<String, Object>();
		hs.putAll(getTraceMap());
		if (mListOptions != null && !mListOptions.isEmpty()) {
			hs.putAll(mListOptions);
		}
		if (options != null && !options.isEmpty()) {
			hs.putAll(options);
		}
		listDataLayer.setOptions(hs);
		listDataLayer.retrieveDataAsync(listener, forceRetrieve);
	}

	protected void nextPage(ListDataLayer<T> listDataLayer,
			IListDataRetrieveListener<T> listener) {
		nextPage(listDataLayer, listener, null);
	}

	protected void nextPage(ListDataLayer<T> listDataLayer,
			IListDataRetrieveListener<T> listener,
			Map<String, Object> options) {
		// nextPage skips reset, bindParam and applyParam and relies on the layer state left by the
		// previous list call. Only the options are rebuilt here.
		HashMap<String, Object> hs = new HashMap<String, Object>();
		hs.putAll(getTraceMap());
		if (mListOptions != null && !mListOptions.isEmpty()) {
			hs.putAll(mListOptions);
		}
		if (options != null && !options.isEmpty()) {
			hs.putAll(options);
		}
		listDataLayer.setOptions(hs);
		listDataLayer.nextPageAsync(listener);
	}

	public void nextPage(IListDataRetrieveListener<T> listener,
			Map<String, Object> options) {
		nextPage(getDefaultListDataLayer(), listener, options);
	}

	public T getT(String objectJson) {
		// Null or empty JSON returns null without any parsing.
		if (!TextUtils.isEmpty(objectJson)) {
			T objectData;
			try {
				ObjectMapper obectMapper = Json2Std.getObectMapper();
				// The JSON is parsed as a generic Map first, so nested values can be adjusted
				// before conversion.
				Object entirDate = obectMapper.readValue(objectJson, Map.class);
				if (entirDate == null) {
					return null;
				}
				if (entirDate instanceof Map) {
					Map<?, ?> resultMap = (Map<?, ?>) entirDate;
					if (!resultMap.isEmpty()) {
						// Top-level values that are maps or lists are passed to MapHelper for
						// long-to-string handling. Other top-level values are left as they are.
						for (Object o : resultMap.keySet()) {
							Object value = resultMap.get(o);
							if (value instanceof Map) {
								MapHelper.mapValueLongToString((Map) value);
							} else if (value instanceof List) {
								MapHelper.listMapValueLongToString((List) value);
							}
						}
					}
				}
				// convertValue maps the adjusted Map onto the entity class returned by
				// getEntityClass().
				objectData = obectMapper.convertValue(entirDate,
						getEntityClass());
				return objectData;
			} catch (Exception e) {
				// On any failure the raw JSON is logged at debug level and the method falls
				// through to return null.
				Logger.w(TAG, "getCache:" + e.getMessage());
				Logger.d(TAG, "exception data:" + objectJson);
			}
		}
		return null;
	}
}
