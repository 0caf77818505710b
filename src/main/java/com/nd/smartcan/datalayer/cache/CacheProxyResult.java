/*
 * Holds one cache read either as a single record or as a list with a cursor, plus a request status
 * for results built by resultWithStat. Static factories create an instance and fill it from
 * CacheProxyDb through locked or unlocked reads, from raw JSON, or from in-memory lists. getDb
 * falls back to CacheProxyDb.instance() when no db was given. For lists, mCurrentIndex starts at
 * -1 so the first next() lands on row 0. seek copies that row into mRecord and its "_key" into
 * mKey, and the field accessors then read mRecord.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datalayer.ListMapResult;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CacheProxyResult {
	public enum RequestStat{
		/**
		 * 拔掉网线只使用缓存
		 */
		useCache        ,//use cache only for some reason () 

		/**
		 * 正常联网,使用缓存,后台请求服务器刷新缓存
		 */
		useCacheNeedRefresh   ,//use cache and need refresh cache 

		/**
		 * 正常联网,服务器返回请求成功
		 */
		requestSuccess        ,//request success 

		/**
		 * 服务端请求被拒绝了
		 */
		requestFailed         ,//server reject it

		/**
		 * 需要登录
		 */
		needLogin          ,//user not login yet 

		/**
		 * 服务端表明没有权限
		 */
		permissionDeny      ,//access permission deny , or other request problem

		/**
		 * 可以尝试从缓存返回上次的数据
		 */
		connectFailed        ,

		/**
		 * 被踢掉
		 */
		kickOut     ,// 需要用户登录 kicked out!

		/**
		 * 服务器端错误
		 */
		serverFailed          ,//server error  

		/**
		 * 保留本地缓存
		 */
		keepLocalCache ,//server error need keep local cache 

		incrementNotFinish     , //when local cache is not combinate with cache on server need refresh
		incrementFinish     //when local cache is  combinate with cache on server ,no need refresh
	}
	
	/**
	 * Cursor position; -1 before the first next().
	 */
	int mCurrentIndex;
	CacheProxyDb mCacheDb;
	Exception mException;
	/**
	 * List-level values such as "_last_seq" and "_total", read by lastSeq and totalRows.
	 */
	Map<String, Object> mGlobalVar;
	String mKey; 
	String mMessage;
	/**
	 * Null for detail results, in which case makeDataResultFromList wraps mRecord instead.
	 */
	List<Map<String, Object>> mListData = null;
	/**
	 * The detail row, or the list row last chosen by seek.
	 */
	Map<String, Object> mRecord = new HashMap<String, Object>();
	/**
	 * Set only by resultWithStat; success() accepts requestSuccess and the two cache states.
	 */
	RequestStat mRequestStat; 
	/**
	 * 1 or 0 for detail reads, or the list size for lists; it bounds seek.
	 */
	int mCount = 0;
	private int mPage = 0; //用于服务器返回多个key，分页查询
	/**
	 * Count of all rows matching a condition query; when above 0 it overrides "_total" in
	 * totalRows.
	 */
	private int mTotal = 0;
	
	private CacheProxyResult(CacheProxyDb db){
		mCacheDb = db;
	}
	
	public static CacheProxyResult detailResultWithData(String jsonData) {
		CacheProxyResult result = new CacheProxyResult(null);
		result.getDetailResultWithData(jsonData);
		return result;
	}

	@Deprecated
	public static CacheProxyResult detailResultWithRequest(String request,
			Api api, CacheProxyDb db) {
		CacheProxyResult result = new CacheProxyResult(db);
		result.getDetailResult(request, api);
		return result;
	}

	public static CacheProxyResult detailResultWithRequestUnLock(
			String request, Api api, CacheProxyDb db) {
		CacheProxyResult result = new CacheProxyResult(db);
		result.getDetailResultUnLock(request, api);
		return result;
	}

	public static CacheProxyResult detailRow(String key, Api api,
			CacheProxyDb db) {
		CacheProxyResult result = new CacheProxyResult(db);
		result.getDetailResultForKey(key, api);
		return result;
	}
	
	/**
	 * Loads one page, then counts every matching row separately, so totalRows reflects the whole
	 * query rather than this page.
	 */
	private void getListResultWithCondition(String wc, Api api, boolean memberRestrict, int nPage, int nPageSize){
		mCurrentIndex = -1;
		mListData = getDb().listResultWithCondition(wc, api, memberRestrict, nPage, nPageSize);
		if(mListData == null)
			mCount = 0;
		else
			mCount = mListData.size();
		//total
		mTotal = getDb().listResultCountWithCondition(wc, api, memberRestrict);
		mPage = nPage;
	}
	
	public static CacheProxyResult listResultWithCondition(String wc, Api api, boolean memberRestrict, int page, int pageSize, CacheProxyDb cacheDb){
		CacheProxyResult result = new CacheProxyResult(cacheDb);
		result.getListResultWithCondition(wc, api, memberRestrict, page, pageSize);
		return result;
	}
	
	public static CacheProxyResult listResultWithData(List<Map<String, Object>> listData, Map<String, Object> globalVar, int page) {
		CacheProxyResult result = new CacheProxyResult(null);
		// Long values in the rows and globals are turned into strings before storing, as
		// getDetailResultWithData does for single records.
		MapHelper.listMapValueLongToString(listData);
		MapHelper.mapValueLongToString(globalVar);
		result.getListResult(listData, globalVar, page);
		return result;
	}

	@Deprecated
	public static CacheProxyResult listResultWithRequest(String request,
			Api api, String key, int page, CacheProxyDb db) {
		// Delegates with pageSize 0.
		return listResultWithRequest(request, api, key, page, 0, db);
	}

	public static CacheProxyResult listResultWithRequestUnLock(String request,
			Api api, String key, int page, CacheProxyDb db) {
		return listResultWithRequestUnLock(request, api, key, page, 0, db);
	}

	public static CacheProxyResult listRow(String key, Api api,
			CacheProxyDb db) {
		CacheProxyResult result = new CacheProxyResult(db);
		result.getListRowForKey(key, api);
		return result;
	}

	public static CacheProxyResult resultWithStat(RequestStat stat,
			String message) {
		return resultWithStat(stat, message, null);
	}

	public int count() {
		return mCount;
	}

	public CacheProxyDb getDb() {
		if (mCacheDb == null) {
			mCacheDb = CacheProxyDb.instance();
		}
		return mCacheDb;
	}

	public void getDetailResult(String request) {
		String jsonData = getDb().detailCacheForRequest(request);
		getDetailResultWithData(jsonData);
	}

	/**
	 * Unlike getDetailResultWithData, long values are not converted to strings here.
	 */
	public void getDetailResultForKey(String key, Api api) {
		String jsonData = getDb().detailCache(key, api);
		mKey = key;
		if(!StringUtils.isEmpty(jsonData))
			mCount = 1;
		else
			mCount = 0;
		
		mRecord = new Json2Std(jsonData).getResultMap();
	}

	public void getDetailResultUnLock(String request) {
		String jsonData = getDb().detailCacheForRequestUnLock(request);
		getDetailResultWithData(jsonData);
	}

	public void getDetailResultWithData(String jsonData) {
		// Null or empty JSON gives count 0, but mRecord is still taken from Json2Std.
		if (!StringUtils.isEmpty(jsonData))
			mCount = 1;
		else
			mCount = 0;
		
		//long值全部转成字符串保存
		Json2Std json = new Json2Std(jsonData);
		mRecord = json.getResultMap();
		MapHelper.mapValueLongToString(mRecord);
	}

	public Exception getException() {
		return mException;
	}

	public Map<String, Object> getGlobalVar() {
		return mGlobalVar;
	}

	@Deprecated
	public void getListResult(String request, Api api, String sortKey,
			int page, int pageSize) {
		getListResult(request, api, sortKey, page, pageSize, true);
	}

	public void getListResultUnLock(String request, Api api, String sortKey,
			int page, int pageSize) {
		getListResult(request, api, sortKey, page, pageSize, false);
	}

	public void getListRowForKey(String key, Api api) {
		mRecord = getDb().dataForListRequest(key, api);
		mKey = key;
		// A null from dataForListRequest gives count 0 and leaves mRecord null, so the field
		// accessors fall back to their defaults.
		if (mRecord != null)
			mCount = 1;
		else
			mCount = 0;
	}

	public RequestStat getRequestStat() {
		return mRequestStat;
	}

	/**
	 * Returns 0 when there is no record; a missing key or a non-integer value throws instead.
	 */
	public int intForField(String aKey) {
		String value = "";
		if (mRecord == null)
			return 0;
		value = mRecord.get(aKey).toString();
		return Integer.valueOf(value);
	}

	/**
	 * Returns "" without globals; otherwise "_last_seq" must be a String or absent because of the
	 * cast.
	 */
	public String lastSeq() {
		if (mGlobalVar == null)
			return "";
		else
			return (String) mGlobalVar.get("_last_seq");
	}

	/**
	 * List rows are wrapped as they are; for detail results the single record becomes a
	 * one-element list, or an empty list when the record is null or empty.
	 */
	public ListMapResult makeDataResultFromList() {
		ListMapResult result = null;
		if (mListData != null) {
			result = SdkManager.sharedManager()
					.DataSourceFactory().makeListResult(mListData, true);
		} else {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (mRecord != null && !mRecord.isEmpty()) {
				list.add(mRecord);
			}
			result = SdkManager.sharedManager()
					.DataSourceFactory().makeListResult(list, true);
		}
		return result;
	}

	/**
	 * Example: after a list load mCurrentIndex is -1, so the first next() seeks row 0; with mCount
	 * 3 the fourth call returns false.
	 */
	public boolean next() {
		return seek(mCurrentIndex + 1);
	}

	public int page() {
		return mPage;
	}

	public String rawKey() {
		return mKey;
	}

	public Map<String, Object> resultDictionary() {
		return mRecord;
	}

	public boolean seek(int index) {
		// Detail results have mCount 1 but no list, so seek(0) updates the index yet returns
		// false.
		if (index < 0 || index >= mCount) {
			return false;
		}
		mCurrentIndex = index;

		if (mListData == null) {
			return false;
		}
		
		//现在记录类型都是string，这里就取名mKey，index为string不然必定太丑陋了
		mRecord = mListData.get(index);
		// Rows without "_key" get the key "0".
		mKey = MapHelper.getStringValueByKey(mRecord , "_key" , "0");
		return true;
	}

	public String stringForField(String key) {
		if (mRecord == null)
			return "";
		// The value is cast, so any non-String value throws ClassCastException.
		return (String) mRecord.get(key);
	}

	public boolean success() {
		return mRequestStat == RequestStat.requestSuccess
				|| mRequestStat == RequestStat.useCache
				|| mRequestStat == RequestStat.useCacheNeedRefresh;
	}

	/**
	 * Example: a condition query with 25 matches returns 25 even when this page holds only 10
	 * rows; otherwise it uses "_total" from the globals, or 0.
	 */
	public int totalRows() {
		if(mTotal > 0){
			return mTotal;
		}
		if (mGlobalVar == null) {
			return 0;
		} else {
			return MapHelper.getIntValueByKey(mGlobalVar, "_total" , 0);
		}
	}

	/**
	 * needLock selects the locking or the unlocking db reads for both the rows and the globals,
	 * with the same request, sortKey and page for each.
	 */
	private void getListResult(String request, Api api, String sortKey,
			int page, int pageSize, boolean needLock) {

		mCurrentIndex = -1;
		if (needLock) {
			mListData = getDb().arrayOfListRequest(request, api, sortKey, page,
					pageSize);
			mGlobalVar = getDb().globalVarForListRequest(request, api, sortKey,
					page);
		} else {
			mListData = getDb().arrayOfListRequestUnlock(request, api, sortKey,
					page, pageSize);
			mGlobalVar = getDb().globalVarForListRequestUnlock(request, api,
					sortKey, page);
		}
		if (mListData == null)
			mCount = 0;
		else
			mCount = mListData.size();
		mPage = page;
	}

	@Deprecated
	public static CacheProxyResult listResultWithRequest(String request,
			Api api, String sortKey, int page, int pageSize, CacheProxyDb db) {
		return listResultWithRequest(request, api, sortKey, page, pageSize, db,
				true);
	}

	public static CacheProxyResult listResultWithRequestUnLock(String request,
			Api api, String sortKey, int page, int pageSize, CacheProxyDb db) {
		return listResultWithRequest(request, api, sortKey, page, pageSize, db,
				false);
	}

	public static CacheProxyResult resultWithStat(RequestStat stat,
			String message, ResourceException exception) {
		CacheProxyResult result = new CacheProxyResult(null);
		result.mRequestStat = stat;
		result.mMessage = message;
		result.mException = exception;
		return result;
	}
	
	public static CacheProxyResult listResultWithCondition(String wc, Api api,
			int page, int pageSize, CacheProxyDb db) {
		CacheProxyResult result = new CacheProxyResult(db);
		result.getListResultWithCondition(wc, api, false, page, pageSize);
		return result;
	}

	/**
	 * When lock is true the call goes through the deprecated locking path, otherwise through the
	 * unlock path; pageSize is passed through in both cases.
	 */
	private static CacheProxyResult listResultWithRequest(String request,
			Api api, String sortKey, int page, int pageSize, CacheProxyDb db,
			boolean lock) {
		CacheProxyResult result = new CacheProxyResult(db);
		if (lock) {
			result.getListResult(request, api, sortKey, page, pageSize);
		} else {
			result.getListResultUnLock(request, api, sortKey, page, pageSize);
		}
		return result;
	}

	public void getDetailResult(String request, Api api) {
		String jsonData = getDb().detailCacheForRequest(request, api);
		getDetailResultWithData(jsonData);
	}

	public void getDetailResultUnLock(String request, Api api) {
		String jsonData = getDb().detailCacheForRequestUnLock(request, api);
		getDetailResultWithData(jsonData);
	}

	/**
	 * Uses page 0, page size 0 and no member restriction.
	 */
	public void listResultWithCondition(String wc, Api api) {
		getListResultWithCondition(wc, api, false, 0, 0);
	}

	/**
	 * Keeps the given list and globals as they are, with no long-to-string conversion, and resets
	 * the cursor to -1.
	 */
	public void getListResult(List<Map<String, Object>> data,
			Map<String, Object> globalVar, int page) {

		mCurrentIndex = -1;
		mListData = data;
		mGlobalVar = globalVar;
		if (mListData == null)
			mCount = 0;
		else
			mCount = mListData.size();
		mPage = page;
	}

}
