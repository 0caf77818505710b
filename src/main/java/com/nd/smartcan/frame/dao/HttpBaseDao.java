/*
 * Abstract contract for create, partial update, full update, delete and fetch operations on an
 * entity T. Each write comes in two forms: one returns a String and the other returns an instance
 * of a caller-given class R. An optional object id is kept for subclasses. getEntityClass recovers
 * T from the subclass's generic superclass declaration.
 */
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.frame.exception.DaoException;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

/**
* 定义增删改方法（无数据层标准）。
*/
public abstract class HttpBaseDao<T> {
	/**
	 * Object id set by the one-argument constructor or setObjId; it is null after the no-argument
	 * constructor.
	 */
	private String mObjId;
	
    public HttpBaseDao() {
    }
    
    public HttpBaseDao(String objId) {
        this.mObjId = objId;
    }  
	
	/**
     * 元素增加
     * @param post
     * @return
     * @throws DaoException
     */
    public abstract <R> R post(T post,Map<String, Object> templateMap, Class <R> cls) throws DaoException;
    
    /**
     * 元素增加
     * @param post
     * @return
     * @throws DaoException
     */
    public abstract String post(T post, Map<String, Object> templateMap) throws DaoException;
    
    /**
     * 元素部分更新
     * @return
     * @throws DaoException
     */
    public abstract <R> R patch(Map<String, Object> patchMap, Map<String, Object> templateMap, Class<R> cls) throws DaoException;
    
    /**
     * 元素部分更新
     * @return
     * @throws DaoException
     */
    public abstract String patch(Map<String, Object> patchMap, Map<String, Object> templateMap) throws DaoException;
    
    /**
     * 元素整体更新
     * @return
     * @throws DaoException
     */
    public abstract <R> R put(T put, Map<String, Object> templateMap, Class<R> cls) throws DaoException;
    
    /**
     * 元素整体更新
     * @return
     * @throws DaoException
     */
    public abstract String put(T put, Map<String, Object> templateMap) throws DaoException;
    
    /**
     * 元素删除
     * @return
     * @throws DaoException
     */
    public abstract <R> R delete(Map<String, Object> templateMap, Class<R> cls) throws DaoException;
    public abstract String delete(Map<String, Object> templateMap) throws DaoException;

    /**
     * 获取实体的CLASS
     * @return
     */
    @SuppressWarnings("unchecked")
    public Class<T> getEntityClass() {
        // Works only when the runtime class directly extends HttpBaseDao with a concrete type
        // argument, e.g. class UserDao extends HttpBaseDao<User> gives User.class. A subclass of
        // UserDao, whose generic superclass is a plain Class, makes the ParameterizedType cast
        // throw.
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
    
	/**
	 * Fetch form that takes a collection id and converts the result to the given class.
	 */
	protected abstract <R>R get(String collectionId, Map<String, Object> templateMap, Class<R> cls) throws DaoException;
    
    public abstract T get(Map<String, Object> templateMap) throws DaoException;
    
	public String getObjId() {
		return mObjId;
	}
	public void setObjId(String objId) {
		this.mObjId = objId;
	}

}
