/*
 * Adds public by-URI wrappers over the sub-URI HTTP helpers that this class inherits. Each wrapper
 * forwards its arguments unchanged and returns a value of the class the caller passes in. The
 * no-argument constructor is protected, so only subclasses can use it.
 */
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.frame.exception.DaoException;

import java.util.Map;

/**
 * 使用sqlite缓存数据的Dao
 */
@SuppressWarnings("deprecation")
public abstract class CacheDaoByUri<T> extends CacheDao<T> {
	protected CacheDaoByUri() {
		super();
	}

	public CacheDaoByUri(String resourceUri) {
		super(resourceUri);
	}

	public <R> R getByUri(String subUri, Map<String, Object> query,
			Class<R> clazz) throws DaoException {

		return get(subUri, query, clazz);
	}

	public <R> R postByUri(String subUri, T bodyParam,
			Map<String, Object> query, Class<R> clazz) throws DaoException {

		return post(subUri, bodyParam, query, clazz);
	}

	public <R> R deleteByUri(String subUri, Map<String, Object> query,
			Class<R> clazz) throws DaoException {
		return delete(subUri, query, clazz);
	}

	public <R> R patchByUri(String subUri, Map<String, Object> query,
			Map<String, Object> bodyParam, Class<R> clazz) throws DaoException {

		// Here query comes before bodyParam, unlike postByUri and putByUri, and the body is a Map
		// instead of T.
		return patch(subUri, query, bodyParam, clazz);
	}

	public <R> R putByUri(String subUri, T bodyParam,
			Map<String, Object> query, Class<R> clazz) throws DaoException {
		return put(subUri, bodyParam, query, clazz);
	}
}
