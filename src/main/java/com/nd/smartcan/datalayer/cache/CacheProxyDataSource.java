/*
 * Adapts a CacheProxy to the DataSourceBase paging interface by turning each CacheProxyResult into
 * an IDataResult page. The synchronous calls run prepare and then fetchDataCommon, which prefers
 * the cache and falls back between cache and server. The asynchronous calls run on the network
 * executor and report cache and then server results to a listener, always ending with done.
 * mCurrentResult holds the latest proxy result, and makeResult builds mResult from it and passes
 * it to addToAllResult. mRefreshResult holds a late server result until useRefreshResult adopts
 * it.
 */
package com.nd.smartcan.datalayer.cache;

import android.util.Log;

import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataSourceBase;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.tools.SdkEnvironment;

import java.util.Map;

/**
 * 模版通道缓存代理类
 */
public class CacheProxyDataSource extends DataSourceBase
{

	/**
	 * Proxy that does every cache and network query and receives all paging settings. The option
	 * methods tolerate null here, but the query paths call it directly.
	 */
	private CacheProxy mCp = null;
	static final String TAG = CacheProxyDataSource.class.getSimpleName();
	/**
	 * Set only by the nextPageWithCompletion callback when the result reports success. It is read
	 * by hasRefreshResult, then consumed and cleared by useRefreshResult.
	 */
	private CacheProxyResult mRefreshResult = null;
	/**
	 * Result that makeResult converts; it is replaced by each cache or server query, so makeResult
	 * and cacheExpire must only run after one.
	 */
	private CacheProxyResult mCurrentResult = null;

	/**
	 * 构造方法
	 * 
	 * @param cp
	 *            通道
	 */
	public CacheProxyDataSource(CacheProxy cp)
	{
		mCp = cp;
	}

	/**
	 * 公共请求方法
	 * 
	 * @param force
	 *            是否强制从服务器请求
	 * @return 返回请求结果
	 * @throws SdkException
	 */
	private IDataResult fetchDataCommon(boolean force) throws SdkException
	{
		CacheProxyResult cpResult = null;
		CacheProxyResult netResult = null;

		// Without force the cache wins when the proxy reports useCache, or when the network is
		// down and any cache result exists. For example, useCacheNeedRefresh with the network up
		// falls through to the server, but cpResult stays as the fallback.
		if (!force)
		{
			cpResult = queryCache();
			boolean netAvaiable = SdkEnvironment.isNetworkAvailable();
			if (cpResult != null
					&& (cpResult.mRequestStat == CacheProxyResult.RequestStat.useCache || !netAvaiable))
			{
				mCurrentResult = cpResult;
				makeResult();
				return mAllResult;
			}
		}

		// The force flag is handed to the proxy before the server query, so the proxy's own
		// request logic sees it.
		mCp.setForceRequest(force);
		netResult = queryServer();
		// Only requestSuccess or incrementFinish counts as server success; any other status, or
		// null, falls back to the cached result.
		if (netResult != null
				&& (netResult.mRequestStat == CacheProxyResult.RequestStat.requestSuccess || netResult.mRequestStat == CacheProxyResult.RequestStat.incrementFinish))
		{
			mCurrentResult = netResult;
			makeResult();
			return mAllResult;
		}
		else if (cpResult != null)
		{
			mCurrentResult = cpResult;
			makeResult();
			return mAllResult;
		}
		else
		{
			// In this branch cpResult is null, so the exception describes the server result, or
			// says "proxyresult is null" when both are null.
			CacheProxyResult proxyResult = netResult != null ? netResult : cpResult;
			throw newSdkException(proxyResult);
		}

	}

	/**
	 * With mLastPageCondition 0, any non-empty page implies more pages; otherwise the page must be
	 * full. For example, with page size 20 and count 15, this gives true under the first rule and
	 * false under the second.
	 */
	private boolean haveNextPage(int count)
	{
		int lastPage = this.mLastPageCondition;
		boolean bRet = false;
		// 以记录条数为判断条件
		if (lastPage == 0)
		{
			bRet = count > 0 ? true : false;
		}
		else
		{
			// 以一页数目作为判断条件
			bRet = count >= mPageSize ? true : false;
		}

		return bRet;
	}

	/**
	 * 判断本地结果是否存在
	 */
	private boolean isCurrentResultExist()
	{
		// Null or empty list data and record both count as absent, so an empty cache hit is
		// treated as a miss.
		boolean bExist = false;
		if (mCurrentResult != null)
		{
			boolean listDataNotEmpty = (mCurrentResult.mListData != null && !mCurrentResult.mListData
					.isEmpty());
			boolean recordNotEmpty = (mCurrentResult.mRecord != null && !mCurrentResult.mRecord
					.isEmpty());
			if (listDataNotEmpty || recordNotEmpty)
			{
				bExist = true;
			}

		}
		return bExist;
	}

	/**
	 * 构造返回结果
	 */
	private void makeResult()
	{
		// Total, page and global vars come from the proxy result; page size, alias and action
		// field come from this data source.
		mResult = mCurrentResult.makeDataResultFromList();
		mResult.setTotal(mCurrentResult.totalRows());
		mResult.setPage(mCurrentResult.page());
		mResult.setPageSize(mPageSize);
		mResult.setHasNextSource(false);
		mResult.setAlias(mAlias);
		mResult.setActionField(mActionField);// 给返回结果赋初始值
		mResult.setGlobal(mCurrentResult.getGlobalVar());

		//如果当前结果集数据小于请求pagesize,则标记为不允许加载更多
		if (mPageSize > mCurrentResult.count())
		{
			Logger.d(getClass(), "nextPage pagesize=" + mPageSize + " count=" + mCurrentResult.count()
					+ " can't load more.");
			mResult.setCanLoadMoreInCurrentDs(false);
		}
		else
		{
			Logger.d(getClass(), "nextPage pagesize=" + mPageSize + " count=" + mCurrentResult.count()
					+ " can load more.");
			mResult.setCanLoadMoreInCurrentDs(true);
		}

		// Each built page is accumulated. First-page paths call clearAllResult beforehand so the
		// first page replaces earlier data, while next pages append.
		addToAllResult(mResult);
	}

	/**
	 * 扩充异常信息
	 * 
	 * @param proxyResult
	 *            cp请求结果
	 * @return SdkException
	 */
	private SdkException newSdkException(CacheProxyResult proxyResult)
	{
		// SERVER_ERROR with the request status name as the message and the proxy's exception
		// attached.
		if (proxyResult != null)
		{
			return new SdkException(SdkException.SERVER_ERROR, proxyResult.mRequestStat
					.name(), proxyResult.getException());
		}
		else
		{
			return new SdkException(SdkException.SERVER_ERROR, "proxyresult is null");
		}
	}

	/**
	 * 准备加载下一页
	 * 
	 */
	private void prepare()
	{

		/**
		 * 设置上一个seq
		 */
		mPage++;
		// After advancing mPage, the last seq of the previous result is passed so the proxy can
		// continue after it; with no previous result only the page and size are set.
		if (mCurrentResult != null)
		{
			String lastSeq = mCurrentResult.lastSeq();
			mCp.setNextPageWithLastSeq(lastSeq);
		}
		mCp.setPage(mPage);
		mCp.setPageSize(mPageSize);
	}

	/**
	 * 从缓存读取数据
	 * 
	 * @return result
	 */
	private CacheProxyResult queryCache()
	{
		// 从数据库取数据
		return mCp.getCacheResult();
	}

	/**
	 * 从服务器加载数据
	 */
	private CacheProxyResult queryServer()
	{
		// 从服务器取数据
		return mCp.getServerResult();
	}

	/**
	 * 根据当前结果刷新是否有下一页
	 */
	private void refreshHaveNextPage()
	{
		// Counts the items of the page just built; if there is no page or no items, mHaveNextPage
		// keeps its old value.
		if (mResult != null && mResult.allItems() != null)
		{
			int count = mResult.allItems().size();
			mHaveNextPage = haveNextPage(count);
		}
	}

	/**
	 * 从缓存和服务器加载第一页
	 * 
	 * @param listener
	 * @param force
	 */
	private void retrieveFirstPage(final IDataSource.IDataSourceRetrieveListener listener, final boolean force)
	{
		// Runs on the shared network executor, so every listener callback arrives on that thread,
		// not the caller's.
		ExecutorsHelper.instance().getNetworkExecutor().execute(new Runnable()
		{
			@Override
			public void run()
			{
				// 首先从数据库从查找数据，判断是否有效

				mCurrentResult = queryCache();
				// A cache hit is reported first, with the cacheExpire flag; clearAllResult makes
				// this first page replace any accumulated data.
				if (isCurrentResultExist())
				{
					clearAllResult();
					makeResult();
					// 将更新数据写入DataSource
					listener.onCacheDataRetrieve(CacheProxyDataSource.this, mResult,
							cacheExpire(), null);

				}

				// The server is queried when forced, when the cache had nothing, or when the cache
				// is flagged for refresh, so the listener can get both a cache and a server
				// callback. Only requestSuccess is accepted here, and a failure is reported as a
				// null result with an exception.
				boolean needRefresh = (mCurrentResult != null && mCurrentResult.mRequestStat == CacheProxyResult.RequestStat.useCacheNeedRefresh);
				if (force || !isCurrentResultExist() || needRefresh)
				{

					mCp.setForceRequest(force);

					// 再从服务器查找数据
					mCurrentResult = queryServer();
					// 将更新数据写入DataSource
					if (mCurrentResult != null && mCurrentResult.mRequestStat == CacheProxyResult.RequestStat.requestSuccess)
					{
						clearAllResult();
						makeResult();
						listener.onServerDataRetrieve(CacheProxyDataSource.this, mResult, null);
					}
					else
					{
						SdkException expSdk = newSdkException(mCurrentResult);
						listener.onServerDataRetrieve(CacheProxyDataSource.this, null, expSdk);
					}

				}

				// Reached on every path, so done is called exactly once per retrieval.
				listener.done(CacheProxyDataSource.this);
			}
		});

	}

	/**
	 * 顺序加载下一页
	 * 
	 * @param listener
	 */
	private void retrieveNextPage(final IDataSource.IDataSourceRetrieveListener listener)
	{
		ExecutorsHelper.instance().getNetworkExecutor().execute(new Runnable()
		{
			@Override
			public void run()
			{
				// 首先从数据库从查找数据，判断是否有效

				mCurrentResult = queryCache();
				// A cache hit ends the next-page retrieval without a server query; nothing is
				// cleared, so the page is appended.
				if (isCurrentResultExist())
				{
					makeResult();
					refreshHaveNextPage();

					// 将更新数据写入DataSource
					listener.onCacheDataRetrieve(CacheProxyDataSource.this, mResult,
							cacheExpire(), null);
					listener.done(CacheProxyDataSource.this);
					return;
				}

				// 再从服务器查找数据
				mCurrentResult = queryServer();
				// As in the first-page path, only requestSuccess builds a page; anything else
				// reports an exception built from the result, or from null.
				if (mCurrentResult != null && mCurrentResult.mRequestStat == CacheProxyResult.RequestStat.requestSuccess)
				{
					makeResult();
					refreshHaveNextPage();

					// 将更新数据写入DataSource
					listener.onServerDataRetrieve(CacheProxyDataSource.this, mResult, null);

				}
				else
				{
					listener.onServerDataRetrieve(CacheProxyDataSource.this, null,
							newSdkException(mCurrentResult));

				}

				listener.done(CacheProxyDataSource.this);
			}
		});
	}

	/**
	 * 绑定参数
	 * 
	 * @param argname
	 *            参数名
	 * @param value
	 *            参数值
	 */
	@Override
	public void bindArgument(String argname, Object value)
	{
		// "__page" is 1-based and stored minus one because prepare increments mPage before the
		// request: for example, 3 gives mPage 2, and prepare then sends page 3. Values are parsed
		// through toString, so a non-numeric value throws NumberFormatException; all other names
		// go to the proxy.
		if (argname.equals("__page"))
		{
			mPage = Integer.parseInt(value.toString()) - 1;
		}
		else if (argname.equals("__count"))
		{
			mPageSize = Integer.parseInt(value.toString());
		}
		else
		{
			mCp.bindArgument(argname, value);
		}
	}

	@Override
	public boolean cacheExpire()
	{
		// True when the current result is flagged useCacheNeedRefresh, which tells the listener
		// the cached page is stale.
		return (mCurrentResult.getRequestStat() == CacheProxyResult.RequestStat.useCacheNeedRefresh);

	}

	@Override
	public void clearOptions()
	{
		if (mCp != null)
		{
			mCp.clearOptions();
		}
	}

	@Override
	public Map<String, Object> getOptions()
	{
		if (mCp != null)
		{
			return mCp.getOptions();
		}
		else
		{
			return null;
		}
	}

	/**
	 * 是否有延迟刷新的数据
	 */
	@Override
	public boolean hasRefreshResult()
	{
		return mRefreshResult != null;
	}

	/**
	 * 加载下一页
	 * 
	 * @param callBack
	 *            回调实例
	 */
	public CacheProxyResult nextPage(final CacheProxy.CacheProxyCallBackResult callBack)
	{
		/**
		 * 设置上一个seq
		 */
		mPage++;
		// Repeats the paging steps of prepare, then returns the proxy's immediate result; a
		// refreshed result may arrive later through the callback.
		if (mCurrentResult != null)
		{
			String lastSeq = mCurrentResult.lastSeq();
			mCp.setNextPageWithLastSeq(lastSeq);
		}
		mCp.setPage(mPage);
		mCp.setPageSize(mPageSize);

		// 加载下一页
		return mCp.sendRequestWithRefreshCallBack(callBack);

	}

	@Override
	public void nextPageAsync(
			final com.nd.smartcan.datalayer.interfaces.IDataSource.IDataSourceRetrieveListener listener)
	{
		Log.d(TAG, "nextPageAsync");
		// Advances through the proxy's own nextPage rather than mPage, then retrieves the next
		// page asynchronously.
		prepareNextPage();
		retrieveNextPage(listener);
	}

	@Override
	public void nextPageWithCompletion(
			final com.nd.smartcan.datalayer.interfaces.IDataSource.IDataSourceComplete completion)
	{
		// The immediate result is built and completion is called right away. The callback may
		// later store a successful result and call completion a second time.
		mCurrentResult = nextPage(new CacheProxy.CacheProxyCallBackResult()
		{

			@Override
			public void CallBackResult(CacheProxyResult proxyResult)
			{
				// 保存延迟刷新结果
				if (proxyResult.success())
				{
					mRefreshResult = proxyResult;
				}
				// 延迟刷新后调用completion
				if (completion != null)
				{
					completion.completion(CacheProxyDataSource.this);
				}

			}
		});
		Logger.d(getClass(), "result stat=" + mCurrentResult.getRequestStat());
		makeResult();
		if (completion != null)
		{
			completion.completion(this);
		}
	}

	public void prepareNextPage()
	{
		// Lets the proxy advance its page and then pushes the last seq of the current result, if
		// any.
		mCp.nextPage();
		if (mCurrentResult != null)
		{
			String lastSeq = mCurrentResult.lastSeq();
			mCp.setNextPageWithLastSeq(lastSeq);
		}
	}

	@Override
	public IDataResult retrieveData(boolean force) throws SdkException
	{
		// Advances mPage and pushes page, page size and last seq to the proxy before the fetch.
		prepare();
		return fetchDataCommon(force);
	}

	@Override
	public void retrieveDataAsync(final IDataSource.IDataSourceRetrieveListener listener, final boolean force)
	{
		prepare();
		retrieveFirstPage(listener, force);
	}

	/**
	 * 发送node增量请求
	 * 
	 * @param force
	 *            是否强制请求
	 */
	public IDataResult sendIncrementRequest(boolean force)
	{
		// Only incrementFinish produces a page; any other status returns null rather than
		// throwing.
		this.prepare();
		mCp.setForceRequest(force);
		mCurrentResult = mCp.sendIncrementRequest();
		if (mCurrentResult.getRequestStat() == CacheProxyResult.RequestStat.incrementFinish)
		{
			makeResult();
			return mResult;
		}

		return null;
	}

	/**
	 * 强制请求
	 * 
	 * @param force
	 *            是否强制请求
	 */
	public void setForceRequest(boolean force)
	{
		mCp.setForceRequest(force);
	}

	@Override
	public void setOptions(Map<String, Object> map)
	{
		if (mCp != null)
		{
			mCp.setOptions(map);
		}

	}

	/**
	 * 使用延迟刷新的结果
	 */
	@Override
	public void useRefreshResult()
	{
		if (mRefreshResult == null)
		{
			return;
		}
		// Resets the base state before adopting the refreshed result, syncs mPage to that result's
		// page, and clears it so it is used once.
		reset();
		mCurrentResult = mRefreshResult;
		makeResult();
		// 更新当前页码
		this.mPage = mCurrentResult.page();
		mRefreshResult = null;
	}

	@Override
	public boolean haveNextPage()
	{
		// Returns the flag set by refreshHaveNextPage, which only the async next-page path calls.
		return mHaveNextPage;
	}

	@Override
	public IDataResult nextPage(boolean force) throws SdkException
	{
		// The proxy advances its page, then retrieveData runs prepare, which also increments
		// mPage, before the fetch.
		this.prepareNextPage();
		return this.retrieveData(force);
	}

}
