/*
 * Contract for a data layer that is built from a JSON definition, given as a string or a stream,
 * and holds named data sources. It fetches their results synchronously (throwing SdkException) or
 * asynchronously through listeners or void blocks, with or without cache. Callers move a record
 * position per source with moveToPosition, next and reset, and read field values, names, paths,
 * views or actions by source name. Parameters and data can be bound through bindParam, applyParam
 * and bindData, and options are set as a map.
 */
package com.nd.smartcan.datalayer.interfaces;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import com.nd.smartcan.datalayer.exception.SdkException;
import android.view.View;

public interface IDataLayer {
    boolean isReady();
    IDataSource dataSourceForName(String name);
    boolean makeDataLayer(String json);
    boolean makeDataLayer(InputStream is);
    void retrieveDataAsync(IDataLayerRetrieveListener listener, boolean useCache);
    void retrieveDataAsync(IDataSource ds, IDataLayerRetrieveListener listener, boolean useCache);
    void retrieveData();
    Map<String, IDataResult> retrieveData(boolean useCache) throws SdkException;
    IDataResult retrieveData(String dsName, boolean useCache) throws SdkException;
    void retrieveDataAsync(IDataLayer.VoidBlock readyBlock);
    void retrieveDataAsync(List<IDataSource> datasourceList, IDataLayer.VoidBlock readyBlock);
    void retrieveDataAsyncByDsName(String dsName, IDataLayerRetrieveListener listener, boolean useCache);
    boolean moveToPosition(String dsName, int nPos);
    boolean moveToPosition(int pos);
    boolean next(String dsName);
    boolean next();
    boolean reset(String dsName);
    boolean reset();
    String valueForField(String name, String dsName);
    /**
     * This overload lets the caller choose the fallback value; the two-argument form leaves the
     * fallback to the implementation.
     */
    String valueForField(String name, String dsName, String defValue);
    int valueForFieldForInt(String name, String dsName);
    int valueForFieldForInt(String name, String dsName, int defValue);
    String nameForField(String name, String dsName);
    List<String> pathForField(String name, String dsName);
    View viewForField(String name, String dsName);
    void addDataSource(String name, Map<String, Object> define);
    void addDataSource(String name, IDataSource ds);
    IActionInterface actionForField(String name, String dsName, Object obj);
    void addDataSource (Map<String, Map<String, Object>> define);
    void bindParam (String name, Object value);
    void applyParam(Map<String, Object> bindParams);
    void bindData(String dsName, Map<String, String> bindParams, String... orderedKey);
    void setOptions(Map<String, Object> options);

    /** 数据就绪等无参数回调 */
    interface VoidBlock {
        void triggerBlock();
    }

    /** 按数据源回报缓存与服务端数据，全部数据源完成后 allDone */
    interface IDataLayerRetrieveListener extends IDataSource.IDataSourceRetrieveListener {
        void allDone();
    }
}
