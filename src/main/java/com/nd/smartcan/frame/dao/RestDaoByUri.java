/*
 * Exposes RestDao's URL-based requests publicly, so callers can use a URI they already hold, such
 * as one returned in an earlier response, instead of getResourceUri() plus the object id. Each
 * method forwards its arguments unchanged to the protected overload of the same verb. Trace
 * headers, the CA and protocol hooks, and DaoException wrapping therefore apply as in RestDao, and
 * uriArgumentMap is handed to bindArgument.
 */
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.frame.exception.DaoException;

import java.util.Map;

/**
 * ClassName: RestDaoByUri Function: 允许在资源访问url里直接使用has More中返回的URI
 */
public abstract class RestDaoByUri<T> extends RestDao<T> {
	protected RestDaoByUri() {
		super();
	}

	public RestDaoByUri(String objId) {
		super(objId);
	}

	public <R> R deleteByUri(String uri, Map<String, Object> uriArgumentMap,
			Class<R> returnClass) throws DaoException {
		return delete(uri, uriArgumentMap, returnClass);
	}

	public <R> R deleteByUri(String uri, Map<String, Object> uriArgumentMap,
			Class<R> returnClass, Map<String, Object> httpHeaders)
			throws DaoException {
		return delete(uri, uriArgumentMap, returnClass, httpHeaders);
	}

	/**
	 * Results are typed by returnClass only; RestDao's TypeReference overloads are not exposed
	 * through this class.
	 */
	public <R> R getByUri(String uri, Map<String, Object> uriArgumentMap,
			Class<R> returnClass) throws DaoException {
		return get(uri, uriArgumentMap, returnClass);
	}

	public <R> R getByUri(String uri, Map<String, Object> uriArgumentMap,
			Class<R> returnClass, Map<String, Object> httpHeaders)
			throws DaoException {
		return get(uri, uriArgumentMap, returnClass, httpHeaders);
	}

	public <R> R patchByUri(String uri, Map<String, Object> fields,
			Map<String, Object> uriArgumentMap, Class<R> returnClass)
			throws DaoException {
		return patch(uri, fields, uriArgumentMap, returnClass);
	}

	public <R> R patchByUri(String uri, Map<String, Object> fields,
			Map<String, Object> uriArgumentMap, Class<R> returnClass,
			Map<String, Object> httpHeaders) throws DaoException {
		return patch(uri, fields, uriArgumentMap, returnClass, httpHeaders);
	}

	/**
	 * newRes is typed T here, although the protected post accepts any Object, so only this DAO's
	 * entities can be posted through it.
	 */
	public <R> R postByUri(String uri, T newRes,
			Map<String, Object> uriArgumentMap, Class<R> returnClass)
			throws DaoException {
		return post(uri, newRes, uriArgumentMap, returnClass);
	}

	public <R> R postByUri(String uri, T newRes,
			Map<String, Object> uriArgumentMap, Class<R> returnClass,
			Map<String, Object> httpHeaders) throws DaoException {
		return post(uri, newRes, uriArgumentMap, returnClass, httpHeaders);
	}

	public <R> R putByUri(String uri, T newRes,
			Map<String, Object> uriArgumentMap, Class<R> returnClass)
			throws DaoException {
		return put(uri, newRes, uriArgumentMap, returnClass);
	}

	public <R> R putByUri(String uri, T newRes,
			Map<String, Object> uriArgumentMap, Class<R> returnClass,
			Map<String, Object> httpHeaders) throws DaoException {
		return put(uri, newRes, uriArgumentMap, returnClass, httpHeaders);
	}
}
