package com.nd.smartcan.datalayer.interfaces;

import java.util.Map;
import com.nd.smartcan.datalayer.exception.SdkException;

/**
 * One data source of a data layer. It holds options, bound arguments, a raw definition and paging
 * settings, and fetches its first result or further pages either synchronously, throwing
 * SdkException, or asynchronously through listeners or a completion callback. It keeps the latest
 * result, an accumulated all-results view and an optional refresh result, and it can be reset or
 * cancelled. Retrieve listeners receive cache and server results separately, each with any
 * SdkException, and also get a done call; the boolean flags on fetches let loading continue into a
 * following source.
 */
public interface IDataSource {
    void addToAllResult(IDataResult rs);
    boolean cacheExpire();
    void cancel();
    void clearOptions();
    IDataResult allResult();
    void applyParam(Map<String, Object> param);
    void bindArgument(String key, Object value);
    void bindData(Map<String, String> data, String... paths);
    Object getJsContext();
    String getJsConvertorFile();
    int getLastPageCondition();
    Map<String, Object> getOptions();
    int getPage();
    int getPageSize();
    boolean hasRefreshResult();
    void reset();
    IDataResult result();
    void useRefreshResult();
    void setActionField(Map<String, String> actionField);
    void setAlias(Map<String, String> alias);
    void setJsContext(Object context);
    void setJsConvertorFile(String path);
    void setLastPageCondition(int condition);
    void setOptions(Map<String, Object> options);
    void setPageSize(int pageSize);
    void setRawDefine(Map<String, Object> rawDefine);
    void nextPageWithCompletion(IDataSourceComplete complete);
    boolean haveNextPage();
    IDataResult nextPage(boolean loadNextDsData) throws SdkException;
    void nextPageAsync(IDataSourceRetrieveListener l);
    IDataResult retrieveData(boolean loadNextDataSource) throws SdkException;
    void retrieveDataAsync(IDataSourceRetrieveListener listener, boolean loadNextDataSource);

    interface IDataSourceComplete {
        void completion(IDataSource dataSource);
    }

    interface IDataSourceRetrieveListener {
        void onCacheDataRetrieve(IDataSource dataSource, IDataResult result, boolean isNetworkError, SdkException se);

        void onServerDataRetrieve(IDataSource dataSource, IDataResult result, SdkException se);

        void done(IDataSource dataSource);
    }
}
