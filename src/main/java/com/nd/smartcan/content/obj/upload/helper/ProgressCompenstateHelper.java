/*
 * Keeps, for each key, the highest progress seen so far, so a lower later reading never makes the
 * reported progress move backwards; one lazily created shared instance holds the map for every
 * caller.
 */
package com.nd.smartcan.content.obj.upload.helper;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProgressCompenstateHelper {
    private final String TAG = ProgressCompenstateHelper.class.getSimpleName();
    private static ProgressCompenstateHelper instance;

    private Map<String,Long> mProgressCacheMap = new ConcurrentHashMap<>();

    public static synchronized ProgressCompenstateHelper getInstance() {
        if (instance == null) {
            instance = new ProgressCompenstateHelper();
        }
        return instance;
    }

    /**
     * Returns the larger of the cached and reported values: cached 500 with reported 300 returns
     * 500 and leaves the cache as it is, while reported 700 stores and returns 700.
     */
    public long compenstate(String key, long progress){
        Long cacheVal = mProgressCacheMap.get(key);

        if (cacheVal != null && cacheVal > progress){
            Log.i(TAG, "进度补偿 实际进度=" + progress + ", 补偿后=" + cacheVal);
            return cacheVal;
        }else {
            mProgressCacheMap.put(key,progress);
            return progress;
        }
    }

    /**
     * Unlike compenstate, this overwrites the cache even with a lower value.
     */
    public void setProgress(String key, long progress){
        mProgressCacheMap.put(key,progress);
    }

    public void clear(String key){
        mProgressCacheMap.remove(key);
    }

    public void clearAll(){
        mProgressCacheMap.clear();
    }

}
