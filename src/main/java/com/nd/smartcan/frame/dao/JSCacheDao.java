/*
 * Serves string-based detail and list requests on top of a CacheDaoByUri<String> whose resource
 * URI is empty. Each request derives an Api id from tableKey, reuses or lazily creates a detail or
 * list data layer, points it at that Api id, applies the JSON parameter string and fetches.
 * Fetches are either synchronous or go through DataRetrieveUtils listener wrappers. The two data
 * layers persist across calls until recycle clears them, so the api string and list settings of
 * the first request stay in effect. List requests need a JSON options string with page size, key
 * field and sort field, and a true next_page selects paging.
 */
package com.nd.smartcan.frame.dao;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.frame.dao.CacheDefine.DetailDataLayer;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史JS接口,临时使用，需重构
 */
@Deprecated
@SuppressWarnings("deprecation")
public class JSCacheDao implements IJSHttpCacheBaseDao{
    
    private static final String TAG = "JSCacheDao";
    private static final String KEY_NEXT_PAGE = "next_page";
    private static final String KEY_PAGE_SIZE = "page_size";
    private static final String KEY_FIELD = "key_field";
    private static final String KEY_SORD_FIELD = "sort_field";
    private static final String KEY_API_PACKAGE_NAME = "api_package_name";
    private static final String KEY_API_CLASS_NAME = "api_class_name";
	
	/**
	 * Delegate created by both constructors, so it is never null after construction.
	 */
	private CacheDaoByUri<String> daoHandler = null;
	
	public JSCacheDao(){
		daoHandler = new CacheDaoByUri<String>() {

			@Override
			protected String getResourceUri() {
				return "";
			}
		};
	}
	
	public JSCacheDao(String objid){
		daoHandler = new CacheDaoByUri<String>(objid) {

            @Override
            protected String getResourceUri() {
                return "";
            }
        };
	}
	
	private void addTableKey(String tableKey, JSONObject requestJson) {
	    if (TextUtils.isEmpty(tableKey) || requestJson == null) {
	        return;
	    }
	    
	    // '-' and '.' become '_' and "pageName" is prefixed, so "a-b.c" gives "pageNamea_b_c"; the
	    // class name is fixed, so the Api id varies only with tableKey.
	    String packageName = "pageName" + tableKey.replace('-', '_').replace('.', '_');
	    String className = "className";
	    
	    try {
            requestJson.put(KEY_API_PACKAGE_NAME, packageName);
            requestJson.put(KEY_API_CLASS_NAME, className);
        } catch (JSONException e) {
            Logger.w(getClass(), "APF" + e.getMessage());
        } 
	}
	
	private DetailDataLayer getDetailDataLayerCustomize(String api, JSONObject requestJson) {
        // The layer is built once with the first api string; later calls keep that string, but the
        // Api id below is replaced on every call.
        if (mDetailDataLayer == null) {
            mDetailDataLayer = daoHandler.newDetailDataLayer(daoHandler.newDetailDefine().withApi(api));
        }
        
        // Reached with both keys only when addTableKey could add them, which requires a non-empty
        // tableKey.
        if (requestJson.has(KEY_API_PACKAGE_NAME) && requestJson.has(KEY_API_CLASS_NAME)) {
            String packageName = requestJson.optString(KEY_API_PACKAGE_NAME);
            String className = requestJson.optString(KEY_API_CLASS_NAME);
            Api apiId = new Api(packageName, className);
            mDetailDataLayer.getDataSourceDefine().withApiId(apiId);
            daoHandler.setApi(apiId);
        }
        
        return mDetailDataLayer;
	}
	
	private ListDataLayer getListDataLayerCustomize(String api, JSONObject requestJson) {
        if (mListDataLayer == null) {
            // Page size, key field and sort field are fixed when the layer is first created; later
            // requests' values are ignored until recycle. optInt gives 0 when page_size is not a
            // number.
            mListDataLayer = daoHandler.newListDataLayer(daoHandler.newListDefine()
                    .withApi(api)
                    .withPagesize(requestJson.optInt(KEY_PAGE_SIZE))
                    .withKeyField(requestJson.optString(KEY_FIELD))
                    .withSortField(requestJson.optString(KEY_SORD_FIELD)));
        }
        
        if (requestJson.has(KEY_API_PACKAGE_NAME) && requestJson.has(KEY_API_CLASS_NAME)) {
            String packageName = requestJson.optString(KEY_API_PACKAGE_NAME);
            String className = requestJson.optString(KEY_API_CLASS_NAME);
            Api apiId = new Api(packageName, className);
            mListDataLayer.getDataSourceDefine().withApiId(apiId);
            daoHandler.setApi(apiId);
        }
        
        return mListDataLayer;
	}
	
	private JSONObject getListRequestParam(String listRequestJson) {
	    if (TextUtils.isEmpty(listRequestJson)) {
	        return null;
	    }
	    JSONObject param;
        try {
            param = new JSONObject(listRequestJson);
        } catch (JSONException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            return null;
        }
        
        // All three keys are required and next_page is optional; a missing key or unparsable text
        // yields null.
        if (!param.has(KEY_PAGE_SIZE) || !param.has(KEY_FIELD) || !param.has(KEY_SORD_FIELD)) {
            return null;
        }
        
        return param;
	}

	@Override
	public void clearDetailCache() {
		daoHandler.clearDetailCache();		
	}

	@Override
	public void clearListCache() {
		daoHandler.clearListCache();
	}

	@Override
	public String get(String api, String param, boolean isForce, String tableKey) throws DaoException {
		// An empty tableKey returns null without fetching.
		if (TextUtils.isEmpty(tableKey)) {
		    return null;
		}
		
		Map<String, Object> turnJsonStringToMap = ClientResourceUtils.turnJsonStringToMap(param);
		JSONObject requestJson = new JSONObject();
		addTableKey(tableKey, requestJson);
		DetailDataLayer dataLayer = getDetailDataLayerCustomize(api, requestJson);
		dataLayer.applyParam(turnJsonStringToMap);
		dataLayer.reset();
		// The layer's result is cast to String.
		return (String) dataLayer.get(isForce);
	}


	@Override
	public String getFromListCache() {
		return daoHandler.getFromListCache();
	}

	@Override
	public List<String> searhListCache(String api, int GUID, int ONumber, String param){
		// param is not passed on.
		return daoHandler.searhListCache(api, GUID, ONumber);
	}
	
	@Override
	public String list(String api, String param, String listRequestJson,
			boolean isForce, String tableKey) throws DaoException {
		JSONObject requestJson = getListRequestParam(listRequestJson);
		if(requestJson == null || TextUtils.isEmpty(tableKey)){
			return null;
		}
		addTableKey(tableKey, requestJson);
		List<String> retrieveData = null;
		Map<String, Object> turnJsonStringToMap = ClientResourceUtils.turnJsonStringToMap(param);
		ListDataLayer dataLayer = getListDataLayerCustomize(api, requestJson);
		// A true next_page continues paging the layer's current query and ignores param; otherwise
		// the layer is reset and the new parameters fetch the first page.
		if (requestJson.has(KEY_NEXT_PAGE) && requestJson.optBoolean(KEY_NEXT_PAGE)) {
			retrieveData = dataLayer.nextPage(isForce);
		} else {
			dataLayer.reset();
			dataLayer.applyParam(turnJsonStringToMap);
			retrieveData = dataLayer.retrieveData(isForce);
		}
		// A null result stays null, and items are joined without quoting.
		return DataRetrieveUtils.convertListToString(retrieveData);
	}

	@Override
	public void recycle() {
		// After this, the next request builds fresh layers with its own api string and list
		// settings.
		mListDataLayer = null;
		mDetailDataLayer = null;
		
	}
	// js 数据层
	private ListDataLayer mListDataLayer = null;
	private DetailDataLayer mDetailDataLayer = null;

	@Override
	public void get(String api, final IJSDataRetrieveListener listener, String param, boolean isForce, String tableKey) throws DaoException {
		get(api,listener,param,isForce,tableKey,null);
	}
	@Override
	public void get(String api, final IJSDataRetrieveListener listener, String param, boolean isForce, String tableKey, Map<String,Object> featureId) throws DaoException {
		// A null listener throws because there is nobody to report to; the other errors reach
		// onException with code -2.
		if (listener == null) {
		    throw new DaoException(-1, "no listener");
		}
		
		if (TextUtils.isEmpty(tableKey)) {
		    listener.onException(new DaoException(-2, "no guid"));
		    return;
		}
		
		JSONObject requestJson = new JSONObject();
		addTableKey(tableKey, requestJson);
		DetailDataLayer dataLayer = getDetailDataLayerCustomize(api, requestJson);
		// featureId is null when the shorter overload is used, and it is passed to setOptions
		// unchanged.
		dataLayer.setOptions(featureId);
		Map<String, Object> turnJsonStringToMap = ClientResourceUtils.turnJsonStringToMap(param);
		dataLayer.applyParam(turnJsonStringToMap);
		dataLayer.retrieveDataAsync(DataRetrieveUtils.getDataRetrieveListener(listener), isForce);
	}

	@Override
	public void list(String api, final IJSDataRetrieveListener listener, String param, String listRequestJson, boolean isForce, String tableKey) throws DaoException {
		list(api, listener, param, listRequestJson, isForce, tableKey, null);
	}
	
	@Override
	public void list(String api, final IJSDataRetrieveListener listener, String param, String listRequestJson, boolean isForce, String tableKey, Map<String,Object> featureId) throws DaoException {
		// Parsed before the listener check, but a null listener still throws before the parse
		// result is used.
		JSONObject requestJson = getListRequestParam(listRequestJson);
		if (listener == null) {
		    throw new DaoException(-1, "no listener");
		}
		
		if (requestJson == null || TextUtils.isEmpty(tableKey)) {
		    listener.onException(new DaoException(-2, "param error"));
		    return;
		}

		addTableKey(tableKey, requestJson);
		Map<String, Object> turnJsonStringToMap = ClientResourceUtils.turnJsonStringToMap(param);
		ListDataLayer dataLayer = getListDataLayerCustomize(api, requestJson);
		if (requestJson.has(KEY_NEXT_PAGE) && requestJson.optBoolean(KEY_NEXT_PAGE)) {
			Log.d(TAG, "next page");
			// No reset happens on this path, so paging continues the earlier query and param is
			// not applied.
			dataLayer.setOptions(featureId);
			dataLayer.nextPageAsync(DataRetrieveUtils.getListRetrieveListener(listener));
		} else {
			Log.d(TAG, "get first page");
			// Reset comes before applyParam and setOptions so the new query starts from the first
			// page with these settings.
			dataLayer.reset();
			dataLayer.applyParam(turnJsonStringToMap);
			dataLayer.setOptions(featureId);
			dataLayer.retrieveDataAsync(DataRetrieveUtils.getListRetrieveListener(listener), isForce);
		}
	}

}
