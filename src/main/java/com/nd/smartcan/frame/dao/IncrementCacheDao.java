/*
 * Cache DAO for incrementally synchronised lists. Single reads return the cached list value, and
 * asynchronous list and nextPage calls go to a lazily created CacheProxySearchResultDataSource.
 * getTick hashes the bound request URI to look up a sync tick, which hadSynchronize uses to report
 * whether a sync has happened, and triggerSynchronize forces one through the default list data
 * layer. The synchronous list forms are not supported and return null after logging.
 */
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.datalayer.cache.CacheProxySearchResultDataSource;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.IListDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;
import java.util.Map;

/**
 * 增量获取数据缓存层
 *
 * @param <T>
 */
public abstract class IncrementCacheDao<T> extends CacheDao<T> {
	/**
	 * Created on first use by getSearchDataSource and shared by list and nextPage, so paging
	 * continues the same search.
	 */
	protected CacheProxySearchResultDataSource mSearchDs;
	
	public IncrementCacheDao() {
		super();
	}

	@Override
	public T get(Map<String, Object> options) {		
		// options are ignored; the value comes from the list cache.
		return getFromListCache();
	}
	
	/**
	 * 获取CacheProxySearchResultDataSource
	 * @return
	 */
	protected CacheProxySearchResultDataSource getSearchDataSource() {
		if (mSearchDs == null) {
			// The api is read from getApi only on the first call; later changes to it do not
			// rebuild the data source.
			mSearchDs = new CacheProxySearchResultDataSource(getApi(), "", false);
		}
		return mSearchDs;
	}
	
	protected long getTick(Map<String, Object> templateMap) {		
		// The hashed key covers the template values plus the page size under __count, so the same
		// template with a different page size looks up a different tick.
		ClientResource cr = new ClientResource(getDefaultListDefine().getApi());
		cr.bindArgument(templateMap);
		cr.bindArgument("__count", getDefaultListDefine().getPagesize());
		byte[] bytes = cr.getURIBindMap().getBytes();		
		String uri = StringUtils.getMD5(bytes);
		
		return StringUtils.toLong(CacheProxyDb.instance().tickForListRequest(uri, getApi()));
	}
	
	/**
	 * 是否强制同步过返回
	 * @param templateMap
	 * @return
	 */
	public boolean hadSynchronize(Map<String, Object> templateMap) {
		boolean hadSync = false;
		long tick = getTick(templateMap);
		// A tick of zero or below counts as not synchronised.
		if (tick > 0) hadSync = true;
		
		return hadSync;
	}

	@Override
	public void list(IListDataRetrieveListener<T> listener,
			Map<String, Object> options, boolean isForce) {
		// options and isForce are not used, and the retrieval is always started with false.
		getSearchDataSource().retrieveDataAsync(new ListDataLayer.InnerListListener<>(listener, getEntityClass()), false);		
	}
	
	@Override
	public void nextPage(IListDataRetrieveListener<T> listener) {
		getSearchDataSource().nextPageAsync(new ListDataLayer.InnerListListener<>(listener, getEntityClass()));
	}
	
	/**
	 * 触发同步
	 * @throws DaoException
	 */
	public void triggerSynchronize(Map<String, Object> options) throws DaoException {
		ListDataLayer<T> listDataLayer = getDefaultListDataLayer();
		//强制同步
		listDataLayer.getDataSourceDefine().setIncrement(1);
		listDataLayer.reset();
		//绑定参数
		bindParam(listDataLayer.getDataLayer());
		//应用参数
		listDataLayer.applyParam(options);
		//取数据
		listDataLayer.retrieveData(true);	
	}
	
    public T get() {
        // Passing null is fine because get ignores its options.
        return get(null);
    }	

	@Override
	public void get(IDataRetrieveListener listener, Map<String, Object> options,
			boolean isForce) {
		// The cached value is delivered on the calling thread with isSynching false, followed by
		// done; options and isForce are ignored.
		listener.onCacheDataRetrieve(get(), false);
		listener.done();
	}

	@Override
	protected List<T> list(ListDataLayer<T> listDataLayer,
			Map<String, Object> options, boolean isForce) {
		// Returns null instead of a list; callers need the listener-based list.
		Logger.e(this.getClass(), "Should not call this function in incrementCacheDao.");
		return null;
	}

	@Override
	public List<T> list(Map<String, Object> options, boolean isForce) {
		Logger.e(this.getClass(), "Should not call this function in incrementCacheDao.");		
		return null;
	}

}
