/*
 * String-in, string-out REST calls for the JS layer: each takes a resource name and, where it
 * applies, an id, URL parameters and a body, returns text, and throws DaoException on failure.
 */
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.frame.exception.DaoException;

public interface IJSHttpBaseDao {
    String delete(String resourcesName, String id, String urlParams) throws DaoException;
    String get(String resourcesName, String id, String urlParams) throws DaoException;
    String getTraceId();
    String patch(String resourcesName, String id, String urlParams, String sourceBody) throws DaoException;
    String post(String resourcesName, String urlParams, String sourceBody) throws DaoException;
    String put(String resourcesName, String id, String urlParams, String sourceBody) throws DaoException;
}

