/*
 * Serves a fixed in-memory list of data objects as a single page. There are three ways to build
 * it: from a list of IDataObject, from another source's accumulated items together with its JS
 * settings, or from raw maps wrapped in MapObject. Each fetch method builds one result through the
 * SdkManager factory, with page 0, no further data and no next source. It then appends that result
 * to the accumulated cache and delivers it by callback, return value or listener, depending on the
 * method.
 */
package com.nd.smartcan.datalayer;

import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataObject;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通过Map数值进行构造的此类,存入对象数组
 *
 */
public class ListMapDataSource extends DataSourceBase {

    private List<IDataObject> mData;

    public ListMapDataSource(List<IDataObject> data) {
        // The list is kept by reference, so later changes to it show up in results built
        // afterwards.
        mData = data;
    }

    public ListMapDataSource(IDataSource datasource) {
        // check参数为null
        if (datasource != null && datasource.allResult() != null) {
            // Items come from the other source's accumulated result. Without one, mData
            // starts empty.
            mData = datasource.allResult().allItems();
        } else {
            mData = new ArrayList<IDataObject>();
        }

        if (datasource != null) {
            if (datasource.getJsContext() != null) {
                this.setJsContext(datasource.getJsContext());
            }

            if (datasource.getJsConvertorFile() != null) {
                this.setJsConvertorFile(datasource.getJsConvertorFile());
            }
        }
    }

    /**
     * The boolean is never read. It exists because this constructor and the List<IDataObject> one
     * would otherwise erase to the same signature.
     */
    public ListMapDataSource(List<Map<String, Object>> dataArg, boolean useless) {
        mData = new ArrayList<IDataObject>();
        loadRawMap(dataArg);
    }

    /**
     * body must be non-null; each map becomes one MapObject in insertion order.
     */
    private void loadRawMap(List<Map<String, Object>> body) {
        for (Map<String, Object> map : body) {
            IDataObject obj = new MapObject(map);
            mData.add(obj);
        }
    }


    @Override
    public void nextPageWithCompletion(IDataSourceComplete complete) {

        // For 3 items, the result is page 0 with pageSize 4 and total 3; because pageSize exceeds
        // the item count, the page reads as the last.
        mResult = SdkManager.sharedManager().DataSourceFactory().makeListResult(mData);

        mResult.setPage(0);
        mResult.setPageSize(mData.size() + 1);
        mResult.setTotal(mData.size());
        mResult.setAlias(mAlias);
        mResult.setActionField(mActionField);
        mResult.setCanLoadMoreInCurrentDs(false);
        mResult.setHasNextSource(false);

        // Each call appends the full list to mAllResult again, so two calls on 3 items leave 6
        // accumulated items.
        addToAllResult(mResult);

        if (complete != null) {
            complete.completion(this);
        }

    }

    @Override
    public boolean haveNextPage() {

        return false;
    }

    @Override
    public IDataResult nextPage(boolean loadNextDsData) throws SdkException {

        return null;
    }

    @Override
    public void nextPageAsync(IDataSourceRetrieveListener l) {
    }

    @Override
    public IDataResult retrieveData(boolean loadNextDataSource) throws SdkException {

        mResult = SdkManager.sharedManager().DataSourceFactory().makeListResult(mData);
        mResult.setPage(0);
        mResult.setPageSize(mData.size() + 1);
        mResult.setTotal(mData.size());
        mResult.setAlias(mAlias);
        mResult.setActionField(mActionField);
        mResult.setCanLoadMoreInCurrentDs(false);
        mResult.setHasNextSource(false);

        addToAllResult(mResult);

        return mResult;
    }

    @Override
    public void retrieveDataAsync(IDataSourceRetrieveListener listener, boolean loadNextDataSource) {
        mResult = SdkManager.sharedManager().DataSourceFactory().makeListResult(mData);
        mResult.setPage(0);
        mResult.setPageSize(mData.size() + 1);
        mResult.setTotal(mData.size());
        mResult.setAlias(mAlias);
        mResult.setActionField(mActionField);
        mResult.setCanLoadMoreInCurrentDs(false);
        mResult.setHasNextSource(false);

        addToAllResult(mResult);
        // The listener must be non-null; it receives the result first and is then told the load is
        // done.
        listener.onCacheDataRetrieve(this, mResult, false, null);
        listener.done(this);
    }

}
