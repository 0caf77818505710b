/*
 * Exercises CacheProxy end to end. Each test builds an HttpWrapper, wraps it in a detail or list
 * CacheProxy with key field "key" and expire 600, adds it as data source "base" to a
 * DataLayerBase, and retrieves asynchronously. When data is ready, onDataReady first switches to
 * any refreshed result. It then logs the current rows once if the cache has expired, or otherwise
 * logs page after page while more can load.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataLayerBase;
import com.nd.smartcan.datalayer.DataSourceBase;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.network.HttpWrapper;

import org.json.JSONException;

public class CacheProxyTester {

	protected void display(DataLayerBase dl){
		IDataResult result = dl.dataSourceForName("base").result();
		// Walks the result with next(), logging each row's dictionary.
		while(result.next()){
			Logger.i(getClass() , "cacheProxy result=" + result.resultDictionary());
		}
	}
	
	/**
	 * Recurses through the completion callback: each finished page is logged and the next is
	 * requested until canLoadMoreInCurrentDs is false.
	 */
	protected void nextPage(final DataLayerBase dl){
		display(dl);
		if(dl.dataSourceForName("base").result().canLoadMoreInCurrentDs()){
			dl.dataSourceForName("base").nextPageWithCompletion(new IDataSource.IDataSourceComplete() {
				@Override
				public void completion(IDataSource prevDs) {
					nextPage(dl);
				}
			});
		}
	}
	
	public void onDataReady(final DataLayerBase dl){
		IDataSource ds = dl.dataSourceForName("base");
		//先显示数据容器中的缓存结果
		if(ds.hasRefreshResult()){
			Logger.i(this.getClass() ,"cacheProxy has refresh result  !" );
			ds.useRefreshResult();
		}
		if(ds.cacheExpire()){
			Logger.i(this.getClass() ,"cacheProxy need refresh , show pull to refresh!" );
			display(dl);
		}else{
			nextPage(dl);
		}
	}
	
	public void testDetailCache(){
    	HttpWrapper hw = new HttpWrapper("http://cache-test.example/jsonDetail.php", true);
    	try {
			// If adding a field throws JSONException it is only logged, and the request is still
			// built.
			hw.addPostField("_lastSeq", "120");
			hw.addPostField("_otherField", "field111");
		} catch (JSONException e1) {
			Logger.w(this.getClass(), e1.getMessage() + "");
		}
		CacheProxy cacheProxy = CacheProxyFactory.initDetailRequestWithHttpWrapper(hw, new Api("demo","test"));
		cacheProxy.setKeyField("key");
		cacheProxy.setExpire(600);
		
    	CacheProxyDataSource cacheDs = new CacheProxyDataSource(cacheProxy);
    	cacheDs.setPageSize(3);
    	final DataSourceBase ds = cacheDs;
    	final DataLayerBase dl = new DataLayerBase();
    	dl.addDataSource("base", ds);
    	dl.retrieveDataAsync(new IDataLayer.VoidBlock() {
			@Override
			public void triggerBlock() {
				onDataReady(dl);
			}
		});
	}
	
	public void testListCache(){
		HttpWrapper hw = new HttpWrapper("http://cache-test.example/a.php");
		CacheProxy cacheProxy = CacheProxyFactory.initListRequestWithHttpWrapper(hw, new Api("demo","test"));
		cacheProxy.setSortField("key");
		cacheProxy.setKeyField("key");
		cacheProxy.setExpire(600);
		// Names the request parameters that carry the last sequence, the page and the page size.
		cacheProxy.setApiParamNameForLastSeq("_lastSeq");
		cacheProxy.setApiParamNameForPage("_page");
		cacheProxy.setApiParamNameForPageSize("_pageSize");
		
		CacheProxyDataSource cacheDs = new CacheProxyDataSource(cacheProxy);
		
		// With a page size of 3, a fourth row needs a second page.
		cacheDs.setPageSize(3);
    	final DataSourceBase ds = cacheDs;
    	final DataLayerBase dl = new DataLayerBase();
    	dl.addDataSource("base", ds);
    	dl.retrieveDataAsync(new IDataLayer.VoidBlock() {
			@Override
			public void triggerBlock() {
				onDataReady(dl);
			}
		});
	}
}
