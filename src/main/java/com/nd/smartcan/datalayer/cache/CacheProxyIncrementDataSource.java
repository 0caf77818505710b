/*
 * Combines an increment sync through a CacheProxyDataSource with paging through a
 * CacheProxySearchResultDataSource built from the same Api. When the incremented mPage equals 0,
 * each retrieval first runs the cache source's nextPage to pull increments and logs the outcome.
 * It then delegates to the search source; later retrievals delegate directly. Results and paging
 * state come from the search source, arguments go to the cache source, and page size, alias and
 * action field are copied to the inner sources.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataSourceBase;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;

import java.util.Map;

/**
 * 模板通道增量式数据源
 */
public class CacheProxyIncrementDataSource extends DataSourceBase
{
	private CacheProxySearchResultDataSource mSearchDs;
	private CacheProxyDataSource mCacheProxyDs;

	/**
	 * 构造函数
	 * 
	 * @param cDs
	 *            缓存通道DS
	 * @param api
	 *            API
	 */
	public CacheProxyIncrementDataSource(CacheProxyDataSource cDs, Api api)
	{
		mCacheProxyDs = cDs;
		mSearchDs = new CacheProxySearchResultDataSource(api, "", false);
	}

	@Override
	public IDataResult allResult()
	{
		return mSearchDs.allResult();
	}

	@Override
	public void bindArgument(String argname, Object value)
	{
		// Arguments, including "__page" and "__count", go only to the cache source that runs the
		// increment request.
		mCacheProxyDs.bindArgument(argname, value);
	}

	@Override
	public boolean haveNextPage()
	{
		return mSearchDs.haveNextPage();
	}

	@Override
	public IDataResult nextPage(boolean force) throws SdkException
	{
		// The force flag is ignored; the next page is always a non-forced retrieval.
		return retrieveData(false);
	}

	@Override
	public void nextPageAsync(
			com.nd.smartcan.datalayer.interfaces.IDataSource.IDataSourceRetrieveListener listener)
	{
		retrieveDataAsync(listener, false);
	}

	@Override
	public void nextPageWithCompletion(
			final com.nd.smartcan.datalayer.interfaces.IDataSource.IDataSourceComplete completion)
	{

		this.mPage++;
		// The increment step runs once, when mPage first reaches 0. It runs on a new plain Thread,
		// so completion is called from that thread.
		if (mPage == 0)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					// The status is only logged; the search source is queried whatever the
					// outcome, including on connectFailed.
					CacheProxyResult incrRet = mCacheProxyDs.nextPage(null);
					if (incrRet.getRequestStat() == CacheProxyResult.RequestStat.incrementFinish)
					{
						Logger.i(getClass(), "increment finish");
					}
					else if (incrRet.getRequestStat() == CacheProxyResult.RequestStat.connectFailed)
					{
						Logger.i(getClass(), "connect failed, increment not finish");
					}
					else
					{
						Logger.i(getClass(), "unknown failed, increment not finish");
					}

					mSearchDs.nextPageWithCompletion(completion);
				}

			}.start();
			return;
		}

		mSearchDs.nextPageWithCompletion(completion);
	}

	@Override
	public synchronized IDataResult result()
	{
		return mSearchDs.result();
	}

	@Override
	public IDataResult retrieveData(boolean force) throws SdkException
	{
		this.mPage++;
		if (mPage == 0)
		{
			// In this synchronous path the increment request blocks the caller before the search
			// query.
			CacheProxyResult incrRet = mCacheProxyDs.nextPage(null);
			if (incrRet.getRequestStat() == CacheProxyResult.RequestStat.incrementFinish)
			{
				Logger.i(getClass(), "increment finish");
			}
			else if (incrRet.getRequestStat() == CacheProxyResult.RequestStat.connectFailed)
			{
				Logger.i(getClass(), "connect failed, increment not finish");
			}
			else
			{
				Logger.i(getClass(), "unknown failed, increment not finish");
			}

		}
		return mSearchDs.retrieveData(force);
	}

	@Override
	public void retrieveDataAsync(final IDataSource.IDataSourceRetrieveListener listener, final boolean force)
	{
		this.mPage++;
		if (mPage == 0)
		{
			// Same as the completion path: the increment runs on a new thread, and the listener
			// gets its callbacks from the search source afterwards.
			new Thread()
			{
				@Override
				public void run()
				{
					CacheProxyResult incrRet = mCacheProxyDs.nextPage(null);
					if (incrRet.getRequestStat() == CacheProxyResult.RequestStat.incrementFinish)
					{
						Logger.i(getClass(), "increment finish");
					}
					else if (incrRet.getRequestStat() == CacheProxyResult.RequestStat.connectFailed)
					{
						Logger.i(getClass(), "connect failed, increment not finish");
					}
					else
					{
						Logger.i(getClass(), "unknown failed, increment not finish");
					}

					mSearchDs.retrieveDataAsync(listener, force);
				}

			}.start();
			return;
		}
		mSearchDs.retrieveDataAsync(listener, force);
	}

	@Override
	public void setActionField(Map<String, String> actionField)
	{
		super.setActionField(actionField);
		mSearchDs.setActionField(actionField);
	}

	@Override
	public void setAlias(Map<String, String> alias)
	{
		super.setAlias(alias);
		mSearchDs.setAlias(alias);
	}

	@Override
	public void setPageSize(int pageSize)
	{
		// The page size goes to both sources, so increment requests and search pages use the same
		// size.
		super.setPageSize(pageSize);
		mSearchDs.setPageSize(pageSize);
		mCacheProxyDs.setPageSize(pageSize);
	}

}
