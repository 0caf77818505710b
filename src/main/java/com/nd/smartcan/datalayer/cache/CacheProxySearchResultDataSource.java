/*
 * Serves pages of cached rows matching a where-condition, read synchronously through
 * CacheProxyResult.listResultWithCondition. Each retrieve or next-page call first increments mPage
 * and then reads that page. makeResult then copies the paging fields and alias into mResult,
 * decides whether more rows remain, and appends the result to the accumulated results.
 * retrieveDataAsync runs retrieveData on a new thread and reports through the listener's cache
 * callback, or through the server callback with an SdkException on failure.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataSourceBase;
import com.nd.smartcan.datalayer.db.DbDataSource;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;

public class CacheProxySearchResultDataSource extends DataSourceBase {
	private String mWc;
	private Api mApi;
	private boolean mMemberRestrict;
	public CacheProxySearchResultDataSource(Api api, String wc, boolean memberRestrict){
		super();
		mApi = api;
		mWc = wc;
		mMemberRestrict = memberRestrict;
	}
	/**
	 * Example: mPage 2, page size 10 and total 25 give 30 >= 25, so no more can load from this
	 * source; a total of 35 would allow more.
	 */
	private void makeResult(CacheProxyResult cacheResult){
		mResult = cacheResult.makeDataResultFromList();
		int total = cacheResult.totalRows();
		mResult.setTotal(total);
		mResult.setPage(mPage);
		mResult.setPageSize(mPageSize);
		mResult.setHasNextSource(false);
		
		mResult.setAlias(mAlias);
		mResult.setActionField(mActionField);

		//如果加载完成后的数据量(page+1)*pageSize>=总记录数
		if ((mPage + 1) * mPageSize >= total) {
			Logger.i(this.getClass(), "nextPage pagesize=" + mPageSize + " count="+cacheResult.count() + " total=" + total + " can't load more.");
			mResult.setCanLoadMoreInCurrentDs(false);
		} else {
			Logger.i(this.getClass(), "nextPage pagesize=" + mPageSize + " count="+cacheResult.count() + " total=" + total + " can load more.");
			mResult.setCanLoadMoreInCurrentDs(true);
		}

		addToAllResult(mResult);
	}

	@Override
	public boolean haveNextPage() {
		return mHaveNextPage;
	}
	
	protected CacheProxyResult nextPage(int page){
		// Bind parameters are substituted into the condition on every call, so changes to
		// mBindParam apply to the next page read.
		return CacheProxyResult.listResultWithCondition(DbDataSource.replaceArgument(mBindParam, mWc), mApi, mMemberRestrict, page, getPageSize(), CacheProxyDb.instance());
	}

	@Override
	public void nextPageAsync(IDataSource.IDataSourceRetrieveListener listener) {
		retrieveDataAsync(listener, false);
	}

	@Override
	public void nextPageWithCompletion(IDataSource.IDataSourceComplete complete) {
		// Pre-increment: the page read is one past the previous mPage.
		CacheProxyResult cacheResult = nextPage(++mPage);
		makeResult(cacheResult);
		if(complete != null)
			complete.completion(this);
	}
	
	@Override
	public IDataResult nextPage(boolean isRefresh) throws SdkException {
		return this.retrieveData(false);
	}
	
	@Override
	public IDataResult retrieveData(boolean isRefresh) throws SdkException {
		CacheProxyResult cacheResult = nextPage(++mPage);
		makeResult(cacheResult);
		return mResult;
	}

	@Override
	public void retrieveDataAsync(final IDataSource.IDataSourceRetrieveListener listener, final boolean isRefresh) {
		new Thread() {
			@Override
			public void run() {
				// A failed read is reported with a null result and ends the call.
				try {
					retrieveData(true);
				} catch (Exception e) {
					listener.onServerDataRetrieve(CacheProxySearchResultDataSource.this, null,
							new SdkException(SdkException.SERVER_ERROR, e.getMessage(), e));
					listener.done(CacheProxySearchResultDataSource.this);
					return;
				}

				// mHaveNextPage becomes false when fewer items than the page size are held, and
				// haveNextPage reports this flag.
				if (mResult.allItems().size() < getPageSize()) {
					mHaveNextPage = false;
				} else {
					mHaveNextPage = true;
				}
				// The result is delivered as cache data with no error, followed by done.
				listener.onCacheDataRetrieve(CacheProxySearchResultDataSource.this, mResult, false, null);
				listener.done(CacheProxySearchResultDataSource.this);
			}
		}.start();
	}

}
