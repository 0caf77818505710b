/*
 * Pages through pending jobs held by a PendingRequest that is built once from the Api and token.
 * nextPageWithCompletion is the only working paging path here. It advances the page counter, reads
 * the total, fetches that page's list and stamps paging metadata on the result. It then decides
 * whether more pages remain, appends the page to the accumulated results and hands this data
 * source to the completion callback.
 */
package com.nd.smartcan.datalayer.pending;

import com.nd.smartcan.datalayer.DataSourceBase;
import com.nd.smartcan.datalayer.ListMapResult;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.util.Map;

public class PendingRequestDataSource extends DataSourceBase {

    private PendingRequest mPendingRequest;

    public PendingRequestDataSource(Api api, String token) {
        super();
        // Every total and page lookup below goes through this one instance.
        mPendingRequest = PendingRequest.initWithApi(api, token);
    }

    @Override
    public void applyParam(Map<String, Object> param) {
    }

    @Override
    public IDataResult retrieveData(boolean includeTotalCount) throws SdkException {
        return null;
    }

    @Override
    public void retrieveDataAsync(IDataSource.IDataSourceRetrieveListener listener, boolean includeTotalCount) {
    }

    @Override
    public boolean haveNextPage() {
        return false;
    }

    @Override
    public IDataResult nextPage(boolean autoLoadNextPage) throws SdkException {
        return null;
    }

    @Override
    public void nextPageAsync(IDataSource.IDataSourceRetrieveListener listener) {
    }

    protected int getTotalCount() {
        return mPendingRequest.total();
    }

    protected ListMapResult nextPage(int nextPage) {
        // Asks for the page at the given index using the current mPageSize, then wraps the raw
        // list in a ListMapResult through the shared factory.
        return SdkManager.sharedManager().DataSourceFactory().makeListResult(mPendingRequest.listPendingJobPage(nextPage, mPageSize), true);
    }

    @Override
    public void nextPageWithCompletion(IDataSource.IDataSourceComplete complete) {
        ++mPage;
        int totalCount;
        // The result reports the page size captured before the total and page fetch.
        int oldPageSize  = mPageSize;
        totalCount = getTotalCount();
        mResult = nextPage(mPage);
        mResult.setTotal(totalCount);
        mResult.setPage(mPage);
        mResult.setPageSize(oldPageSize);
        mResult.setHasNextSource(false);
        mResult.setAlias(mAlias);


        // Example with 25 items and page size 10: after the increment mPage 1 gives 25 > 20, so
        // more can load; mPage 2 gives 25 > 30, false.
        if (totalCount > (mPage + 1) * mPageSize) {
            mResult.setCanLoadMoreInCurrentDs(true);
        } else {
            mResult.setCanLoadMoreInCurrentDs(false);
        }

        this.addToAllResult(mResult);

        // A null callback is allowed; the page is still fetched and accumulated.
        if (complete != null) {
            complete.completion(this);
        }
    }
}
