/*
 * Cached data access for the JS layer by api and string parameters: get fetches one record, and
 * list fetches a list described by listRequestJson, each with an isForce flag and a table key. The
 * synchronous forms return text, while the listener forms deliver through IJSDataRetrieveListener,
 * optionally with a featureId map. The other methods clear the detail or list cache and read or
 * search the list cache.
 */
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.frame.exception.DaoException;
import java.util.List;
import java.util.Map;

public interface IJSHttpCacheBaseDao {
    void clearDetailCache();
    void clearListCache();
    String get(String api, String param, boolean isForce, String tableKey) throws DaoException;
    String getFromListCache();
    List<String> searhListCache(String api, int GUID, int ONumber, String param);
    String list(String api, String param, String listRequestJson, boolean isForce, String tableKey) throws DaoException;
    void recycle();
    void get(String api, IJSDataRetrieveListener listener, String param, boolean isForce, String tableKey) throws DaoException;
    void get(String api, IJSDataRetrieveListener listener, String param, boolean isForce, String tableKey, Map<String,Object> featureId) throws DaoException;
    void list(String api, IJSDataRetrieveListener listener, String param, String listRequestJson, boolean isForce, String tableKey) throws DaoException;
    void list(String api, IJSDataRetrieveListener listener, String param, String listRequestJson, boolean isForce, String tableKey, Map<String,Object> featureId) throws DaoException;
}

