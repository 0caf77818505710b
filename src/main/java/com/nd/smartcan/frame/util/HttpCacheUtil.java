/*
 * Builds OkHttp disk caches in directories under the cache directory of the storage context that
 * BootStorageUtil gives for the stored application context. getDefaultOkhttpCache uses a fixed
 * name and a size limit.
 */
package com.nd.smartcan.frame.util;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.BootStorageUtil;

import java.io.File;

import okhttp3.Cache;

public class HttpCacheUtil {

    private static final String HTTP_CACHE_FILE = "OkHttpCache";
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, computed in int before it is widened to long.
     */
    private static final long HTTP_CACHE_FILE_SIZE = 20 * 1024 * 1024;// 20M

    /**
     * 获取默认的okhttp缓存
     * @return
     */
    public static Cache getDefaultOkhttpCache(){
        return getCache(HTTP_CACHE_FILE, HTTP_CACHE_FILE_SIZE);
    }

    /**
     * 根据普通文件名与文件大小生成okhttp的缓存
     * @param cacheName 文件名
     * @param size 文件大小
     * @return 返回Cache对象
     */
    public static Cache getCache(String cacheName, long size) {
        return new Cache(getCacheFile(cacheName), size);
    }

    public static File getCacheFile(String cacheName){
        Logger.d("BootStorageUtil","HttpCacheUtil getCacheFile");
        // Uses the context stored by AppContextUtils.init, which is null if init has not run yet.
        File cacheDir = BootStorageUtil.getStorageContext(AppContextUtils.getContext()).getCacheDir();
        return new File(cacheDir, cacheName);
    }
}
