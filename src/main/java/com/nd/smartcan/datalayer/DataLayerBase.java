/*
 * Assembles a named set of data sources from a definition, given as JSON text, a stream, a parsed
 * map or builder objects, and then reads data from them and moves through their results. Each
 * definition entry goes through addDataSource to the makeDataSource factory, which picks a
 * concrete source by its "type" key and then applies shared settings such as page size, aliases,
 * actions and a script converter. Callers can retrieve synchronously, or asynchronously in two
 * styles: a listener that reports allDone once every source has called done, or a ready block that
 * fires when the list of triggered sources empties. Cursor methods (moveToPosition, next, reset)
 * and field getters act on the current result of one named source, or loop over all of them.
 * Parameters and options are passed on to every registered source.
 */
package com.nd.smartcan.datalayer;

import android.util.Log;
import android.view.View;

import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.cache.CacheProxy;
import com.nd.smartcan.datalayer.cache.CacheProxyDataSource;
import com.nd.smartcan.datalayer.cache.CacheProxyFactory;
import com.nd.smartcan.datalayer.cache.CacheProxyIncrementDataSource;
import com.nd.smartcan.datalayer.cache.CacheProxySearchResultDataSource;
import com.nd.smartcan.datalayer.db.DbDataSource;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IActionInterface;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.manager.SdkManager;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.datalayer.pending.PendingRequestDataSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLayerBase implements IDataLayer {
    /**
     * Log tag, also used by formatUrl and the api-config parsing when they log warnings.
     */
    static final String TAG = DataLayerBase.class.getSimpleName();

    /**
     * Maps each source name to its source. It stays null until the first addDataSource call, which
     * is why most accessors check it for null first.
     */
    protected Map<String, IDataSource> mDataSourceMap;
    /**
     * Block run by dataReady once every source triggered by the list-based retrieveData has
     * completed. A null value means completion is not reported.
     */
    protected IDataLayer.VoidBlock mDataReadyBlock;
    /**
     * Sources whose page request is still in flight. retrieveData adds each one and dataReady
     * removes it, and an empty list means the whole batch is ready.
     */
    protected List<Object> mTriggeredDataSources = new ArrayList<Object>();
    /**
     * Held only while syncRetrieve runs its retrieve block.
     */
    protected Lock mSynclock = new ReentrantLock();
    
	//全局绑定参数，对所有实例的所有参数都生效
	protected static Map<String, Object> mGlobalBindArgument = new HashMap<String, Object>();
    
    /**
     * The map overload of makeDataLayer always returns true, so this builder always returns a
     * layer, even when the define has no sources.
     */
    public static DataLayerBase buildDataLayer(final DataLayerDefine dln) {
        DataLayerBase dl = new DataLayerBase();
        
        if (dl.makeDataLayer(dln.getDefine()))
            return dl;
        
        return null;
    }
    
    /**
     * Returns null when the stream cannot be read or parsed, as reported by
     * makeDataLayer(InputStream).
     */
    public static DataLayerBase buildDataLayer(final InputStream is) {
        DataLayerBase dl = new DataLayerBase();
        
        if (dl.makeDataLayer(is))
            return dl;
        
        return null;
    }
    
    /**
     * Builder that maps each data source name to its DataSourceDefine. makeDataLayer(Map) unwraps
     * the DataSourceDefine values into plain maps.
     */
    public static class DataLayerDefine {
        
        private Map<String, Object> mDefine = new HashMap<String, Object>();
        
        public DataLayerDefine() {
            
        }
        
        /**
         * Adding a name that is already present replaces its earlier define. The new define is
         * returned so the caller can chain its setters.
         */
        public DataSourceDefine addDataSource(String aName) {
            DataSourceDefine dsn = new DataSourceDefine();
            mDefine.put(aName, dsn);
            return dsn;
        }
        
        public DataSourceDefine getDataSource(String dsName) {
            // Returns null for an unknown name. The cast holds because addDataSource is the only
            // method here that puts values into this map.
            return (DataSourceDefine) mDefine.get(dsName);
        }
        
        public Map<String, Object> getDefine() {
            return mDefine;
        }
    }
    
    /**
     * Fluent builder for one source's define map. Each setter writes the key that makeDataSource
     * or makeCacheProxyDataSource reads back.
     */
    public static class DataSourceDefine {
        
        private Map<String, Object> mDefine;
        
        public DataSourceDefine() {
            mDefine = new HashMap<String, Object>();
        }
        
        /**
         * Wraps a map parsed from JSON without copying it, so later setter calls change that same
         * map.
         */
        private DataSourceDefine(final Map<String, Object> arg) {
            mDefine = arg;
        }
        
        /**
         * Parses a single source define from a stream. Failures are logged and the method returns
         * null instead of throwing.
         */
        public static DataSourceDefine loadFromJson(final InputStream is) {
            BufferedInputStream bis = new BufferedInputStream(is);
            byte buffer[] = new byte[2048];
            
            try {
                // Only one read is made, of at most 2048 bytes. A read that fills the buffer is
                // treated as a config too large to handle and is rejected, so a usable config must
                // be shorter than 2048 bytes.
                int size = bis.read(buffer);
                
                if (size == buffer.length) {
                    Logger.e(DataLayerBase.class, "the allocate byte too small to read config");
                    return null;
                }
                
                // The whole buffer is decoded, not just the first size bytes.
                String json = new String(buffer, "UTF-8");
                Json2Std jsonStd = new Json2Std(json);
                
                // Invalid JSON yields null, so callers must check the result for null.
                if (!jsonStd.isValidJson())  {
                    return null;
                }
                
                Map<String, Object> result = jsonStd.getResultMap();
                
                return new DataSourceDefine(result);
                
            } catch (IOException e) {
                // I/O errors are logged and fall through to the null return.
                String msg = e.getMessage();
                Logger.e(DataLayerBase.class, "IOException: " + msg);
            }
            
            return null;
        }
        
        public Map<String, Object> getDefine() {
            return mDefine;
        }
        
        public DataSourceDefine setType(String aType) {
            // Read by makeDataSource to choose the concrete source, compared without regard to
            // case, for example "db", "cacheProxy" or "listMap".
            mDefine.put("type", aType);
            return this;
        }

        public DataSourceDefine setJsConvertor(String aPath) {
            // makeDataSource passes this on to setJsConvertorFile only when it is non-empty.
            mDefine.put("js_convertor", aPath);
            return this;
        }
        
        public DataSourceDefine setPageSize(int aSize) {
            // Stored as an Integer, and makeDataSource later reads it back as a string and parses
            // it with Integer.valueOf.
            mDefine.put("pagesize", aSize);
            return this;
        }
        
        public DataSourceDefine setDsParam(String aKey, Object aValue) {
            // Free-form key for settings that have no dedicated setter, such as "sql", "apiId",
            // "api" or "expire".
            mDefine.put(aKey, aValue);
            return this;
        }
        
        public DataSourceDefine setAlias(Map<String, String> aAlias) {
            // Read back by makeDataSource under the same "alias" key.
            mDefine.put("alias", aAlias);
            return this;
        }
        
        public DataSourceDefine setActions(Map<String, String> actions) {
            // Stored under "action_field", the key that makeDataSource reads to set the source's
            // action fields.
            mDefine.put("action_field", actions);
            return this;
        }
    }
    
    /**
     * Gathers the callbacks of several sources into one layer listener. Cache and server results
     * are passed straight through, and allDone fires once every tracked source has reported done.
     */
    private class BaseDataSourceRetrieveListener 
        implements IDataSource.IDataSourceRetrieveListener 
    {
        /**
         * Sources that have not reported done yet. Each one is removed as it finishes.
         */
        private ArrayList<IDataSource>   mLstDataSource = new ArrayList<IDataSource>();
        private IDataLayerRetrieveListener mDataLayerRetrieveListener;
        
        public BaseDataSourceRetrieveListener(IDataSource ds,
                                              IDataLayerRetrieveListener listener)
        {
            // Single-source form, used when one source is retrieved by itself.
            mLstDataSource.add(ds);
            mDataLayerRetrieveListener = listener;
        }
        
        public BaseDataSourceRetrieveListener(ArrayList<IDataSource>   dlst,
                                              IDataLayerRetrieveListener listener)
        {
            // The list is copied, so the caller's list is not changed as sources finish.
            mLstDataSource.addAll(dlst);
            mDataLayerRetrieveListener = listener;
        }
        
        public void onCacheDataRetrieve(IDataSource ds, 
                                        IDataResult dr,
                                        boolean hasNext, 
                                        SdkException exception) 
        {
            // Passed on unchanged, so the layer listener sees which source the data came from.
            mDataLayerRetrieveListener.onCacheDataRetrieve(ds, dr, hasNext, exception);
        }

        public void onServerDataRetrieve(final IDataSource ds, 
                                         IDataResult dr,
                                         SdkException exception) 
        {
            mDataLayerRetrieveListener.onServerDataRetrieve(ds, dr, exception);            
        }

        public void done(IDataSource ds) {
            // The per-source done is sent before the removal, so allDone always comes after the
            // last source's done.
            mDataLayerRetrieveListener.done(ds);
            mLstDataSource.remove(ds);
            
            // Removing a source that is not in the list leaves the count unchanged. allDone fires
            // only when the last tracked source finishes.
            if (mLstDataSource.size()==0) {
                mDataLayerRetrieveListener.allDone();
            }
        } 
        
    }
    
    @Override
    public boolean isReady() {
        // Ready means at least one source is registered. Whether any data has been loaded is not
        // checked.
        return (mDataSourceMap != null && mDataSourceMap.size() > 0);
    }
    
    @Override
    public IDataSource dataSourceForName(String name) {
        // Before any source is added the map is null, so this logs and returns null. An unknown
        // name with an existing map returns null without logging.
        if (mDataSourceMap == null) {
            Logger.e(DataLayerBase.class, name + ": this source didn't exist");
            return null;
        }
        return mDataSourceMap.get(name);
    }

    @Override
    public boolean makeDataLayer(final String json) {
        // Returns false for invalid JSON. Otherwise each top-level key becomes the name of a
        // source and its value becomes that source's define.
        Json2Std jsonStd = new Json2Std(json);
        
        if (!jsonStd.isValidJson()) {
            return false;
        }
        
        Map<String, Object> result = jsonStd.getResultMap();
        
        return makeDataLayer(result);
    }

    /**
     * Each value may be a DataSourceDefine from the builder or a raw map from parsed JSON. Sources
     * are added in HashMap order, so a "combine" source can only find members that were already
     * added when it is built.
     */
    public boolean makeDataLayer(final Map<String, Object> dataSources) {
        for (String key : dataSources.keySet()) {
            Object ds = dataSources.get(key);
            Map<String, Object> dsDef = new HashMap<String, Object>();
            
            if (ds instanceof DataSourceDefine) {
                dsDef = ((DataSourceDefine) ds).getDefine();
            } else {
                dsDef = (Map<String, Object>) ds;
            }
            
            addDataSource(key, dsDef);
        }
        
        // Returns true whatever was added, even if makeDataSource returned null for an unknown
        // type.
        return true;
    }
    
    @Override
    public boolean makeDataLayer(final InputStream is) {
        // The same single 2048-byte read rule as DataSourceDefine.loadFromJson applies. A config
        // that fills the buffer is rejected with false.
        BufferedInputStream bis = new BufferedInputStream(is);
        byte buffer[] = new byte[2048];
        
        try {
            int size = bis.read(buffer);
            
            if (size == buffer.length) {
                Logger.e(DataLayerBase.class, "the allocate byte too small to read config");
                return false;
            }
            
            String json = new String(buffer, "UTF-8");
            return makeDataLayer(json);
            
        } catch (IOException e) {
            String msg = e.getMessage();
            Logger.e(DataLayerBase.class, "IOException: " + msg);
        }
        
        return false;
    }

    @Override
    public void retrieveDataAsync(final IDataLayerRetrieveListener 
                                              listener, 
                                  final boolean useCache) 
    {
    	// 绑定全局参数
		DataSourceGlobalArgument.bindGlobalArgument(this);

    	// One shared listener tracks every registered source, so the caller gets one allDone after
    	// all of them finish. With no sources nothing starts and allDone is not called.
    	BaseDataSourceRetrieveListener innerListener 
            = new BaseDataSourceRetrieveListener(new ArrayList<IDataSource>(mDataSourceMap.values()),
                                                         listener);
        
        for (String key : mDataSourceMap.keySet()) {
            IDataSource ds = mDataSourceMap.get(key);
            // Each source is started without waiting, so callbacks from different sources may
            // arrive in any order.
            retrieveDataAsync(ds, innerListener, useCache);
        }
    }
    
    private void retrieveDataAsync(final IDataSource ds,
                                   final IDataSource.IDataSourceRetrieveListener 
                                              listener, 
                                   final boolean useCache)
   {
        // Single place where the layer starts a source's listener-based retrieval.
        ds.retrieveDataAsync(listener, useCache);
        
    }
    
    @Override
    public void retrieveDataAsync(final IDataSource ds, 
                                  final IDataLayerRetrieveListener listener,
                                  final boolean useCache)
    {
        // Wrapping a single source still gives the caller an allDone after that source's done.
        BaseDataSourceRetrieveListener innerListener 
            = new BaseDataSourceRetrieveListener(ds, listener);
        
        retrieveDataAsync(ds, innerListener, useCache);
    }
    
    @Override
    public synchronized void retrieveData() {
        // Copies the sources into a list and retrieves them without a ready block, so completion
        // is not reported.
        ArrayList<IDataSource> dslist = new ArrayList<IDataSource>(mDataSourceMap.values());
        retrieveData(dslist, null);
    }
    
    @Override
    public Map<String, IDataResult> retrieveData(boolean useCache)
        throws SdkException
    {
    	// 绑定全局参数
		DataSourceGlobalArgument.bindGlobalArgument(this);
    	
        // Each source is read in turn on the calling thread. An SdkException from any source
        // propagates out, and the results gathered so far are not returned.
        Map<String, IDataResult> results = new HashMap<String, IDataResult>(mDataSourceMap.size());
        
        for (Map.Entry<String, IDataSource> dsEntry : mDataSourceMap.entrySet()) {
            IDataSource ds = dsEntry.getValue();
            IDataResult result = ds.retrieveData(useCache);
            // Results are stored under each source's registered name.
            results.put(dsEntry.getKey(), result);
        }
        
        return results;
    }
    
    @Override
    public IDataResult retrieveData(String dsName,
                                    boolean useCache)
        throws SdkException
    {
    	// 绑定全局参数
		DataSourceGlobalArgument.bindGlobalArgument(this);
    	
        // The name must belong to a registered source, because the lookup result is used without a
        // null check.
        IDataSource ds = mDataSourceMap.get(dsName);
        return ds.retrieveData(useCache);
    }
    
    protected void asyncRetrieve(final VoidBlock aDataReadyBlock, 
                                 final VoidBlock endBlock)
    {
    	
    }
    
    /**
     * Installs the ready block and empties the triggered list before running the caller's block,
     * so a batch started inside that block is counted from zero.
     */
    protected void syncRetrieve(final VoidBlock retrieveBlock, 
                                final VoidBlock dataReadyBlock) 
    {
        setDataReadyBlock(dataReadyBlock);

        if (mTriggeredDataSources==null) {
            mTriggeredDataSources = new ArrayList<Object>();
        } else {
            mTriggeredDataSources.clear();
        }
        
        
        mSynclock.lock();
        {
            // The retrieve block runs while mSynclock is held, so two syncRetrieve calls cannot
            // run their blocks at the same time.
            retrieveBlock.triggerBlock();
        }
        mSynclock.unlock();
    }
    
    /**
     * Marks the source as in flight before requesting its next page, so its completion always
     * finds it in the triggered list.
     */
    private void retrieveData(final IDataSource datasource) {
        mTriggeredDataSources.add(datasource);
        
        datasource
            .nextPageWithCompletion(new IDataSource.IDataSourceComplete() {
                
                @Override
                public void completion(final IDataSource aDataSource) {
                    // dataReady runs on a new thread, so it must wait for the monitor held by the
                    // synchronized list loop. This way even a completion that arrives during that
                    // loop cannot empty the triggered list before every source has been added.
                    new Thread() {
                        @Override
                        public void run() {
                            dataReady(aDataSource);
                        }
                    }.start();
                }
            });
    }  
    
  
    /**
     * Synchronized, so the ready block and the triggered list are set up for all sources before
     * any dataReady can take the monitor.
     */
    protected synchronized void retrieveData(final List<IDataSource> datasourceList, 
                                             final IDataLayer.VoidBlock aDataReadyBlock)
    {
    	// 绑定全局参数
		DataSourceGlobalArgument.bindGlobalArgument(this);

    	// Replaces any earlier ready block. With overlapping batches the latest block is the one
    	// that fires.
    	this.mDataReadyBlock = aDataReadyBlock;
        for (IDataSource datasource : datasourceList) {
            retrieveData(datasource);
        }
    }

    /**
     * Each completed source is removed, and the ready block fires when the last one is gone. For
     * example, with three sources the block fires on the third completion.
     */
    private synchronized void dataReady(final IDataSource datasource) {
        mTriggeredDataSources.remove(datasource);
        
        if (mTriggeredDataSources.size()==0) {
            if (mDataReadyBlock != null) {
                mDataReadyBlock.triggerBlock();
            }
        }
    }
    
    @Override
    public synchronized void retrieveDataAsync(final IDataLayer.VoidBlock readyBlock) {
        // The sources are copied while the monitor is held, and the retrieval then runs on a new
        // thread so the caller is not blocked.
        final ArrayList<IDataSource> dslist 
            = new ArrayList<IDataSource>(mDataSourceMap.values());
        
        new Thread() {
            public void run() {
                retrieveData(dslist, readyBlock);
            }
        }.start();
    }
    
    @Override
    public synchronized void retrieveDataAsync(final List<IDataSource> datasourceList, 
                                               final IDataLayer.VoidBlock readyBlock) 
    {
        // The caller's list is used as given, so it should not be changed while the thread runs.
        new Thread() {
            public void run() {
                retrieveData(datasourceList, readyBlock);
            }
        }.start();
    }
    
    @Override
    public void retrieveDataAsyncByDsName(final String dsName,
    		                              final IDataLayerRetrieveListener listener,
                                          final boolean useCache) 
    {
        // An unknown name gives a null source, and the guard below then skips the retrieval, so
        // the listener is never called.
        BaseDataSourceRetrieveListener innerListener 
           = new BaseDataSourceRetrieveListener(mDataSourceMap.get(dsName),
                                                     listener);
        
        IDataSource ds = mDataSourceMap.get(dsName);
        if (ds != null) {
            retrieveDataAsync(ds, innerListener, useCache);
        }
    }
    
    /**
     * Also used by syncRetrieve to install its block before it triggers retrieval.
     */
    protected void setDataReadyBlock(final VoidBlock dataReadyBlock) {
        this.mDataReadyBlock = dataReadyBlock;
    }
    
    @Override
    public boolean moveToPosition(final String dsName,
                                  final int nPos) 
    {
        if (mDataSourceMap == null) {
            return false;
        }
        
        // A missing name gives null, which the private overload turns into false.
        IDataSource ds = mDataSourceMap.get(dsName);
        return moveToPosition(ds, nPos);
    }
    
    @Override
    public boolean moveToPosition(final int pos) {
        if (mDataSourceMap == null) {
            return false;
        }
        
        boolean result = true;
        
        // Every source is moved even after one fails. The result is false if any source could not
        // move.
        for (Map.Entry<String, IDataSource> dsEntry : mDataSourceMap.entrySet()) {
            IDataSource ds = dsEntry.getValue();
            
            if (!moveToPosition(ds, pos)) {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * Moves only when 0 <= nPos < total. For example, with 5 results positions 0 to 4 succeed,
     * while 5 or -1 return false and leave the cursor where it was.
     */
    private boolean moveToPosition(final IDataSource ds,
                                   final int nPos)
    {
        if (ds == null) {
            return false;
        }
        
        IDataResult dr = ds.allResult();
        if (nPos>=0 && nPos < dr.total()) {
            dr.moveTo(nPos);
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean next(final String dsName)
    {
        if (mDataSourceMap == null) {
            return false;
        }
        
        IDataSource ds = mDataSourceMap.get(dsName);
        return next(ds);
    }
    
    @Override
    public boolean next() {
        if (mDataSourceMap == null) {
            return false;
        }
        
        boolean result = true;
        
        // Advances every source even after one fails. The result is true only if all of them
        // advanced.
        for (Map.Entry<String, IDataSource> dsEntry : mDataSourceMap.entrySet()) {
            IDataSource ds = dsEntry.getValue();
            
            if (!next(ds)) {
                result = false;
            }
        }
        
        return result;
    }
    
    private boolean next(final IDataSource ds) {
        if (ds == null) {
            return false;
        }
        
        // Advances the full result set of the source, not the current page.
        return ds.allResult().next();
    }
    
    @Override
    public boolean reset(final String dsName) {
    	if (mDataSourceMap == null) {
    		return false;
    	}

    	// Returns false only when there is no map or the name is unknown. Otherwise the source is
    	// reset and true is returned.
    	IDataSource ds = mDataSourceMap.get(dsName);
    	if (ds == null) {
    		return false;
    	}
    	ds.reset();

    	return true;
    }
    
    @Override
    public boolean reset() {
    	if (mDataSourceMap == null) {
    		return false;
    	}

    	// Returns true even when the map exists but is empty.
    	for (Map.Entry<String, IDataSource> dsEntry : mDataSourceMap.entrySet()) {
    		IDataSource ds = dsEntry.getValue();
    		ds.reset();
    	}

    	return true;
    	
    }
    
    @Override
    public String valueForField(String name, String dsName) {
        // The two-argument form reads the localized string and falls back to "". The
        // three-argument form below uses stringForField with the caller's default.
        IDataSource ds = mDataSourceMap.get(dsName);
        
        if (ds == null) {
            return "";
        }
        
        IDataResult dr = ds.result();
        
        if (dr == null) {
            return "";
        }
        
        // Syncs the result's pointer before the read, so the value comes from the record the
        // cursor is on.
        dr.fixPointer();
        
        return dr.i18nStringForField(name, "");
    }
    
    @Override
    public String valueForField(String name, String dsName, String defValue) {
        IDataSource ds = mDataSourceMap.get(dsName);
        
        if (ds == null) {
            return defValue;
        }
        
        IDataResult dr = ds.result();
        
        if (dr == null) {
            return defValue;
        }
        
        dr.fixPointer();
        
        return dr.stringForField(name, defValue);
    }
    
    @Override
    public int valueForFieldForInt(String name, String dsName) {
        IDataSource ds = mDataSourceMap.get(dsName);
        
        if (ds == null) {
            return 0;
        }
        
        IDataResult dr = ds.result();
        
        if (dr == null) {
            return 0;
        }
        
        dr.fixPointer();
        
        // Missing source, missing result or missing field all give 0.
        return dr.intForField(name, 0); 
    }
    
    @Override
    public int valueForFieldForInt(String name, String dsName, int defValue)
    {
        IDataSource ds = mDataSourceMap.get(dsName);
        
        if (ds == null) {
            return defValue;
        }
        
        IDataResult dr = ds.result();
        
        if (dr == null) {
            return defValue;
        }
        
        dr.fixPointer();
        
        return dr.intForField(name, defValue); 
    }
    
    @Override
    public String nameForField(String name, String dsName) {
        IDataSource ds = mDataSourceMap.get(dsName);
        
        if (ds == null) {
            return "";
        }
        
        IDataResult dr = ds.result();
        
        if (dr == null) {
            return "";
        }
        
        dr.fixPointer();
        
        // Returns the field's mapped name from the result, which may differ from the requested
        // name when an alias is set.
        return dr.nameForField(name);
    }
    
    @Override
    public List<String> pathForField(String name, String dsName) {
        List<String> result = new ArrayList<String>();
        // A path is stored as one string with '|' between segments. For example "a|b|c" becomes
        // [a, b, c].
        String pathValue = valueForField(name, dsName);
        
        if (pathValue != null) {
            // split drops trailing empty segments, so "a|b|" gives [a, b] and "||" gives a
            // zero-length array.
            String []pathSet = pathValue.split("\\|");
            
            int size = pathSet.length;
            if (size == 0) {
                return result;
            }
            
            for (int i=0; i<size; ++i) {
                result.add(pathSet[i]);
            }
        }
        
        return result;
    }
    
    @Override
    public View viewForField(String name, String dsName) {
        return null;
    }
    
    @Override
    public void addDataSource(final String name, 
                              final Map<String, Object> define) 
    {
           // The map is created on first use. A repeated name replaces the earlier source.
           if (mDataSourceMap == null) {
               mDataSourceMap = new HashMap<String, IDataSource>();
           }
           
           // For a type that makeDataSource does not know, null is stored under the name.
           IDataSource newDs = makeDataSource(define);
           mDataSourceMap.put(name, newDs);
    }
    
    @Override
    public void addDataSource(final String name, final IDataSource ds) {
        if (mDataSourceMap == null) {
            mDataSourceMap = new HashMap<String, IDataSource>();
        }
        
        mDataSourceMap.put(name, ds);
    }
    
    @Override
    public IActionInterface actionForField(String name, String dsName, Object obj)
    {
        IDataSource ds = mDataSourceMap.get(dsName);
        
        if (ds == null) {
            return null;
        }
        
        IDataResult dr = ds.result();
        
        if (dr == null) {
            return null;
        }
        
        // The action is resolved against the record at the synced pointer position. obj is passed
        // through to the result.
        dr.fixPointer();
        
        return dr.actionForField(name, obj);
    }
    
    @Override
    public void addDataSource (final Map<String, Map<String, Object>> define) {
        // Each entry goes through the factory in the map's iteration order, so the same "combine"
        // ordering rule as makeDataLayer applies.
        for (String key : define.keySet()) {
            Map<String, Object> value = define.get(key);
            addDataSource(key, value);
        }
    }
    
    @Override
    public void bindParam (final String name, 
                           final Object value) 
    {
        // A single parameter is wrapped in a one-entry map so that it follows the same path as
        // applyParam.
        Map<String, Object> bindArg = new HashMap<String, Object>();
        bindArg.put(name, value);
        
        applyParam(bindArg);
    }
    
    @Override
    public void applyParam(Map<String, Object> bindParams) {
        // Every source receives the same parameters. With no sources registered the call does
        // nothing.
        if (mDataSourceMap != null && mDataSourceMap.size() > 0) {
            for (Map.Entry<String,IDataSource> dsEntry : mDataSourceMap.entrySet()) {
                IDataSource ds = dsEntry.getValue();
                ds.applyParam(bindParams);
            }
        }
    }

    @Override
    public void bindData(String dsName, Map<String, String> bindParams,
            String... orderedKey) {
        
    }
    
    @Override
    public void setOptions(Map<String, Object> options) {
    	if(options != null) {
    		// Logs the authorization flag so it can be traced. The options are not checked here.
    		Log.d(TAG, "[setOptions] options[_maf_no_authorization]=" + options.get("_maf_no_authorization"));
    	}
        if (mDataSourceMap == null) {
            return;
        }
        for (Map.Entry<String,IDataSource> dsEntry : mDataSourceMap.entrySet()) {
            IDataSource ds = dsEntry.getValue();
            // A source's existing options are cleared first when it has any, then the given map is
            // set on it, even if that map is null.
            if (ds.getOptions() != null) {
                ds.clearOptions();
            }
            ds.setOptions(options);
        }
    }
    
    //
    // factory method
    //
    protected IDataSource makeDataSource(final Map<String, Object> define) {
        IDataSource currentDataSource = null;
        // The "type" string is matched without regard to case. An unknown or missing type leaves
        // the source null, and none of the shared settings below are applied.
        String type = (String) define.get("type");
        
        if("db".equalsIgnoreCase(type)) {
            // A db source is built from the SQL text stored under "sql".
            currentDataSource = new DbDataSource((String) define.get("sql"));
        } else if ("cacheProxy".equalsIgnoreCase(type)) {
            currentDataSource = makeCacheProxyDataSource(define);
        } else if ("cacheSearch".equalsIgnoreCase(type)) {
            currentDataSource = makeCacheProxySearchDataSource(define);
        } else if ("PenddingRequest".equalsIgnoreCase(type)) {
            // The pending-request source is matched by the spelling "PenddingRequest", and its Api
            // comes from "api_ns" and "api_name".
            Api pendingRequestApi = new Api((String) define.get("api_ns"), 
            		(String) define.get("api_name"));
            
            currentDataSource = new PendingRequestDataSource(pendingRequestApi,
                                                             (String) define.get("ref_type"));
        } else if ("listMap".equalsIgnoreCase(type)) {
            List<Map<String, Object>> data = (List<Map<String, Object>>) define.get("data");
            // The list under "data" is handed directly to the source.
            currentDataSource = new ListMapDataSource(data, true);
        } else if ("combine".equalsIgnoreCase(type)) {
            // The names under "list" are resolved against sources already registered on this
            // layer.
            currentDataSource = makeCombineDataSource((List<String>) define.get("list"));
        } else if ("incrementCache".equalsIgnoreCase(type)) {
            currentDataSource = makeIncrementDataSource(define);
        }
        
        // Read as a string and parsed with Integer.valueOf, so text that is not a number throws
        // NumberFormatException.
        String pagesize = MapHelper.getStringValueByKey(define, "pagesize", null);
        
        if (currentDataSource != null) {
            if (pagesize != null ) {
                currentDataSource.setPageSize(Integer.valueOf(pagesize));
            }
            
            // Defaults to 1 when the define has no "lastPageCondition".
            currentDataSource.setLastPageCondition(MapHelper.getIntValueByKey(define, 
                    										"lastPageCondition", 1));
            
            Map<String, String> uiAlias = 
                (Map<String, String>) define.get("alias");
            
            if (uiAlias != null) {
                currentDataSource.setAlias(uiAlias);
            }
            
            Map<String, String> uiActions = 
                (Map<String, String>) define.get("action_field");
            
            if (uiActions != null) {
                currentDataSource.setActionField(uiActions);
            }
            
            // The full define is attached after the alias and action settings, so the source can
            // read any other keys itself.
            currentDataSource.setRawDefine(define);
            
            String convertor = MapHelper.getStringValueByKey(define, "js_convertor", "");
            
            // An empty or missing converter path leaves the source without a converter.
            if (!StringUtils.isEmpty(convertor)) {
                currentDataSource.setJsConvertorFile(convertor);
            }
            
        }
        
        return currentDataSource;
    }
    
    private IDataSource makeCombineDataSource(List<String> list) {
        List<IDataSource> tmpList = new ArrayList<IDataSource>();
        
        for (String dsName : list) {
            // An unregistered name gives null, which is still added to the list.
            IDataSource tmpDs = dataSourceForName(dsName);
            tmpList.add(tmpDs);
        }
        
        return new CombineDataSource(tmpList);
    }
    
    protected IDataSource makeIncrementDataSource(Map<String, Object> define) {
        // Forces an incremental, list-mode request before delegating, so the define map passed in
        // is changed for its caller as well.
        define.put("increment", 1);
        define.put("mode", "list");
        
        // "apiId" must be a map with a Boolean "languageSensitive", because that value is unboxed
        // without a null check.
        Map<String, Object> apiIdMap = (Map<String, Object>) define.get("apiId");
        
        Api api = new Api((String) apiIdMap.get("ns"), 
                          (String) apiIdMap.get("name"),
                          ((Boolean) apiIdMap.get("languageSensitive")).booleanValue());
        
        // The cast holds because makeCacheProxyDataSource always returns a CacheProxyDataSource.
        CacheProxyDataSource cpds = (CacheProxyDataSource) makeCacheProxyDataSource(define);
        
        CacheProxyIncrementDataSource incrementDs 
            = new CacheProxyIncrementDataSource(cpds, api);
        
        return incrementDs;
    }
    
    protected IDataSource makeCacheProxySearchDataSource(final Map<String, Object> define) {
        Map<String, Object> apiIdMap = 
            (Map<String, Object>) define.get("apiId");
        
        Api api = new Api((String) apiIdMap.get("ns"), 
                          (String) apiIdMap.get("name"),
                          ((Boolean) apiIdMap.get("languageSensitive")).booleanValue());
        
        // "wc" defaults to "". "member_private" counts as true only when it is greater than 0.
        String wc = MapHelper.getStringValueByKey(define, "wc", "");
        
        boolean memberPrivate = 
            (MapHelper.getIntValueByKey(define, "member_private", 0)>0);
        
        CacheProxySearchResultDataSource cpdsrs = 
            new CacheProxySearchResultDataSource(api, wc, memberPrivate);
        
        return cpdsrs;
    }
    
    protected IDataSource makeCacheProxyDataSource(final Map<String, Object> define) {
        // "classId" names the parser, and "js_parser" is used only when "classId" is empty.
        String jsParse = MapHelper.getStringValueByKey(define, "classId", "");
        
        Map<String, Object> apiIdMap = 
            (Map<String, Object>) define.get("apiId");
        
        Object extendInfoForParse = apiIdMap.get("extendInfo");
        Api api;
        
        // The extended Api constructor is used only when "extendInfo" is a map. A missing or
        // non-map value falls back to the three-argument form.
        if (extendInfoForParse == null 
        		|| !(extendInfoForParse instanceof Map<?, ?>)) 
        {
            api = new Api((String)apiIdMap.get("ns"), 
                          (String)apiIdMap.get("name"),
                          ((Boolean)apiIdMap.get("languageSensitive")).booleanValue());
        } else {
            api = new Api((String)apiIdMap.get("ns"),
                          (String)apiIdMap.get("name"),
                          ((Boolean)apiIdMap.get("languageSensitive")).booleanValue(), 
                          (Map<String, String>)extendInfoForParse); 
        }
        
        String parser = MapHelper.getStringValueByKey(define, "js_parser", "");
        
        if (!StringUtils.isEmpty(parser) && StringUtils.isEmpty(jsParse)) {
            jsParse = parser;
        }

        String postString = null;
        Map<String, Object> postDict = null;
        Object apiConfig = define.get("api");
        String urlString = null;
        
        // A string api config is taken as a URL, unless it looks like a JSON object. For example
        // '{"uri":"/list","data":{"page":1}}' gives the URL "/list" and the post string
        // '{"page":1}'.
        if (apiConfig instanceof String) {
            urlString = ((String)apiConfig).trim();
            
            if (urlString.startsWith("{") 
            		&& urlString.endsWith("}")) 
			{
				// 尝试作为json解析对比
				JSONObject uriJsonObj = null;
				try {
					uriJsonObj = new JSONObject(urlString);
					// optString returns "" when "uri" is absent, so the URL becomes empty.
					urlString = uriJsonObj.optString("uri");
					Object dataObj = uriJsonObj.opt("data");
					if(dataObj instanceof String) {
						postString = (String) dataObj;
					} else if (dataObj instanceof JSONObject) {
						postString = dataObj.toString();
					} else {
						// Reached when "data" is absent, since opt then returns null and postDict
						// stays null.
						postDict = (Map<String, Object>) dataObj;
					}
				} catch (JSONException e) {
					// If the text is not valid JSON, the trimmed string stays in use as the URL.
					Logger.w(TAG, "uri不是json格式");
				}
			}
        } else {
        	// Otherwise the api config must be a map with "url" and an optional "param". A string
        	// param becomes the post body, and any other value is cast to a map.
        	Map<String, Object> apiMap = (Map<String, Object>) apiConfig;
        	urlString = (String) apiMap.get("url");
        	Object dataObj = apiMap.get("param");
        	if(dataObj instanceof String) {
        		postString = (String) dataObj;
        	} else {
        		postDict = (Map<String, Object>) dataObj;
        	}
        }
        // Config placeholders in the URL are resolved before the request is built.
        urlString = formatUrl(urlString);
        HttpWrapper restRequest = new HttpWrapper(urlString);
        
        try {
            // A post string takes priority, and the map is added only when there is no string.
            if (postString != null) {
                restRequest.setPostString(postString);
            } else if (postDict != null){
                restRequest.addPostDictionary(postDict);
            }
        } catch (JSONException e) {
            Logger.w(getClass(), e.getMessage());
        }
        
        Map<String, String> header =
            (Map<String, String>) define.get("header");

        if (header != null) {
            restRequest.addHeader(header);
        }
        
        CacheProxy nRequest = null;
        String resultMode = MapHelper.getStringValueByKey(define, "mode", "list");
        
        // "mode" defaults to "list". Any value other than "list" builds a detail request.
        if (resultMode.equalsIgnoreCase("list")) {
            nRequest = CacheProxyFactory.initListRequestWithHttpWrapper(
                    restRequest, 
                    api, 
                    jsParse);
        } else {
            nRequest = CacheProxyFactory.initDetailRequestWithHttpWrapper(
                    restRequest, 
                    api, 
                    jsParse);
        }
        
        // "expire" defaults to 0 when the define has none.
        long expire = MapHelper.getLongValueByKey(define, "expire", 0L);
        
        nRequest.setExpire(expire);
        
        int isIncrement = MapHelper.getIntValueByKey(define, "increment", 0);
        
        // Incremental mode is on only when "increment" is greater than 0, which
        // makeIncrementDataSource ensures by setting it to 1.
        nRequest.setIncrementMode(isIncrement>0);
        
        Map<String, Object> requestField = 
            (Map<String, Object>) define.get("request_field");
        
        // "request_field" renames the paging parameters sent to the API. Empty entries keep the
        // request's own names.
        if (requestField != null) {
            final String last_seq = MapHelper.getStringValueByKey(requestField, "last_seq", "");
            final String page = MapHelper.getStringValueByKey(requestField, "page", "");
            final String page_size = MapHelper.getStringValueByKey(requestField, "page_size", "");
            final String start = MapHelper.getStringValueByKey(requestField, "start", "");
            
            if (!StringUtils.isEmpty(last_seq)) {
                nRequest.setApiParamNameForLastSeq(last_seq);
            }
            
            if (!StringUtils.isEmpty(page)) {
                nRequest.setApiParamNameForPage(page);
            }
            
            if (!StringUtils.isEmpty(page_size)) {
                nRequest.setApiParamNameForPageSize(page_size);
            }
            
            if (!StringUtils.isEmpty(start)) {
                nRequest.setApiParamNameForStart(start);
            }
        }
        
        Map<String, Object> responseField = 
            (Map<String, Object>) define.get("response_field");
        
        // "response_field" names the key and sort fields in the response. Empty entries are
        // skipped.
        if (responseField != null) {
            final String key_field = MapHelper.getStringValueByKey(responseField, "key_field", "");
            final String sort_field = MapHelper.getStringValueByKey(responseField, "sort_field", "");
            
            if (!StringUtils.isEmpty(key_field)) {
                nRequest.setKeyField(key_field);
            }
            
            if (!StringUtils.isEmpty(sort_field)) {
                nRequest.setSortField(sort_field);
            }
        }
        
        nRequest.setLastPageCondition(MapHelper.getIntValueByKey(define, 
                "lastPageCondition", 1));
        
        // The "Encrypt" list is passed on even when it is absent.
        List<String> list = (List<String>) MapHelper.getObjectByKey(define, "Encrypt");
        nRequest.setEncrypt(list);
        
        return new CacheProxyDataSource(nRequest);
    }
    
    public String formatUrl(String urlString) {
		try {
			// Matches ${Config:file.key}, where the file name has no dots and the key may contain
			// them. For example "${Config:net.a.b}" gives file "net" and key "a.b".
			String patternStr = "\\$\\{Config:([a-zA-Z0-9_]+)\\.([a-zA-Z0-9_\\.]+)\\}";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(urlString);
			// Only the first placeholder found is looked up. String.replace then swaps every
			// identical copy of it, while a different second placeholder is left as it is.
			if (matcher.find()) {
				if (matcher.groupCount() >= 2) {
					String srcStr = matcher.group(0);
					String filename = matcher.group(1);
					String key = matcher.group(2);
					// A missing config entry gives "", so the placeholder is removed from the URL.
					String value = SdkManager.sharedManager().getConfigReader().getConfig(filename,key,"");
					urlString = urlString.replace(srcStr, value);
					return urlString;
				}
			}
		} catch (Exception e) {
			Logger.w(TAG, e.getMessage());
		}
		return urlString;
	}
	
	public boolean isDataReady() {
	    return false;
	}
	
	public void cancel() {
	}
	
}
