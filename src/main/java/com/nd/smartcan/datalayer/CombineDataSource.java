/*
 * Chains an ordered list of child data sources into one paged stream. nextPageWithCompletion
 * advances the page and builds a fresh ListMapResult by pulling pages from the child at mPointer.
 * It moves to the next child once the current one reports it cannot load more, and keeps going
 * until the page holds mPageSize items or the children run out. The page is then flagged with
 * whether children remain and appended to the accumulated result. Argument binding, reset and page
 * size are passed on to every child.
 */
package com.nd.smartcan.datalayer;

import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;

import java.util.List;

public final class CombineDataSource extends DataSourceBase {
	/**
	 * Index of the child currently being read; it only moves forward until reset().
	 */
	private List<IDataSource> mDataSources;
	private int mPointer;
	/**
	 * Page under construction; makeResult and its recursive calls all append into this same
	 * object.
	 */
	private ListMapResult mTmpResult;
	public CombineDataSource(List<IDataSource> dataSources) {
		mPointer = 0;
		mDataSources = dataSources;
		mPointer = 0;
	}
	
	/**
	 * Returns null when no list was given or when mPointer is past the last source.
	 */
	private IDataSource currentDataSource(){
		if(mDataSources == null || mPointer >= mDataSources.size()){
			return null;
		}
		return mDataSources.get(mPointer);
	}
	
	private void makeResult(){
		IDataSource dataSource = currentDataSource();
		if(dataSource == null){
			return;
		}
		// A child whose page is -1 has not loaded anything yet, so it is asked for its first page.
		// A child that has loaded and says it cannot load more is replaced by the next one.
		while (dataSource.getPage() != -1 ) {
			if(dataSource.result().canLoadMoreInCurrentDs()){
				break;
			}else{
				dataSource = nextDataSource();
				break;
			}
		}
		if(dataSource == null){
			return;
		}
		dataSource.nextPageWithCompletion(null);
		IDataResult result = dataSource.result();
		mTmpResult.addResult(result.allItems());
		mTmpResult.setCanLoadMoreInCurrentDs(result.canLoadMoreInCurrentDs());
		// count() is cumulative across recursive calls. For example, with pageSize 100, a child
		// yielding 40 items triggers another pull, and the recursion stops at 100 or more items,
		// or when no child is left.
		if(mTmpResult.count() < mPageSize){
			makeResult();
		}
	}
	
	
	private IDataSource nextDataSource(){
		++mPointer;
		// Once mPointer passes the last index it stays there, and currentDataSource also returns
		// null until reset().
		if(mPointer > mDataSources.size() - 1){
			return null;
		}
		return currentDataSource();
	}
	
	private ListMapResult nextPage(int page){
		mTmpResult = new ListMapResult();
		mTmpResult.setPage(mPage);
		mTmpResult.setTotal(-1);
		mTmpResult.setPageSize(mPageSize);
		makeResult();
		return mTmpResult;
	}
	
	@Override
	public boolean haveNextPage() {
		return false;
	}

	@Override
	public IDataResult nextPage(boolean refresh) throws SdkException {
		return null;
	}

	@Override
	public void nextPageAsync(IDataSourceRetrieveListener l) {
		
	}

	/***
	 * 绑定参数到加入组合数据源的各数据源下。
	 */
	@Override
	public void bindArgument(String key, Object value) {
		if(mDataSources == null){
			return;
		}
		for (IDataSource ds : mDataSources) {
			ds.bindArgument(key, value);
		}
		
	}

	@Override
	public synchronized void nextPageWithCompletion(IDataSourceComplete complete) {
		mPage++;
		int pageSize = mPageSize;
		mResult = nextPage(mPage);
		mResult.setTotal(-1);
		mResult.setPage(mPage);
		mResult.setPageSize(pageSize);
		mResult.setAlias(mAlias);
		// With 3 children, a pointer at 0 or 1 marks the page as having a next source, and a
		// pointer at 2 does not.
		if(mPointer < mDataSources.size() - 1){
			mResult.setHasNextSource(true);
		}else{
			mResult.setHasNextSource(false);
		}
		addToAllResult(mResult);
		if(complete != null){
			complete.completion(this);
		}
	}



	@Override
	public IDataResult retrieveData(boolean loadNextSource) throws SdkException {
		return null;
	}

	@Override
	public void retrieveDataAsync(IDataSourceRetrieveListener listener,
			boolean loadNextDataSource) {
		
	}

	@Override
	public void reset() {
		// The pointer is rewound even when no child list exists; each child then clears its own
		// page and results.
		mPointer = 0;
		if(mDataSources == null){
			return;
		}
		for (IDataSource ds : mDataSources) {
			ds.reset();
		}
		
	}

	@Override
	public void setPageSize(int pageSize){
		// The combined size is kept here because makeResult compares against it, and it is also
		// applied to each child.
		mPageSize = pageSize;
		if(mDataSources == null){
			return;
		}
		for (IDataSource ds : mDataSources) {
			ds.setPageSize(pageSize);
		}
	}
}
