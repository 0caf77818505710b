/*
 * Chooses which host from a fixed list a download uses, and advances to the next host when the
 * Failover loop reports a failure. The current choice for each root URL and host list lives in two
 * static LRU caches of up to 100 keys, shared by all instances, so a switch made by one download
 * is seen by later ones. A new instance adopts the cached host, but first resets it to the first
 * host when none is cached or when a non-first host has been held for over three minutes. One
 * instance switches at most size minus one times.
 */
package com.nd.smartcan.content.obj.failover;

import android.text.TextUtils;

import android.util.LruCache;

import java.util.List;

import org.json.JSONArray;

/**
 * <p>类描述：下载请求失败重试</p>
 */
public class DownloadFailover<T, R> extends Failover {
    // hosts 列表对应的当前选中 host 及其更新时间
    public static LruCache<String, String> globalAvailableHostMap = new LruCache<String, String>(100);
    public static LruCache<String, Long> globalTimesUpdateTimeMap = new LruCache<String, Long>(100);
    // 失败重置时长
    private static final int FAILOVER_HOST_RESET_DURATION = 3 * 60 * 1000;
    private final List<String> mHosts;
    private int mFailoverTimes;
    private String mHost;
    private String mKey;

    public DownloadFailover(String rootUrl, List<String> hosts, IExecutor<T, R> executor) {
        super(executor);
        mHosts = hosts;
        //计算与记录key，修正对应更新时间，校验失败超时机制
        mKey = generateKey(rootUrl, hosts);
        // mHosts.get(0) throws on an empty list, so hosts must hold at least one entry.
        tryResetHost(mKey, mHosts.get(0));
        //记录数据映射
        mHost = globalAvailableHostMap.get(mKey);
    }

    /**
     * 由根地址与主机列表生成缓存 key
     * @param value
     * @param list
     * @return
     */
    @SuppressWarnings("SameParameterValue")
    private String generateKey(String value, List<String> list) {
        // For example, root "r" with hosts [a, b] gives the key r;["a","b"], so the same list in a
        // different order yields a separate entry.
        return value + ";" + new JSONArray(list).toString();
    }

    private static synchronized String setGlobalFailoverHost(String key, String value) {
        globalAvailableHostMap.put(key, value);
        globalTimesUpdateTimeMap.put(key, System.currentTimeMillis());
        return value;
    }

    /**
     * 缓存中没有记录，或记录的不是首个 host 且已超过重置时长时，重置为首个 host
     * @param key
     * @param firstValue
     */
    private static synchronized void tryResetHost(String key, String firstValue) {
        String data = globalAvailableHostMap.get(key);
        Long updateDate = globalTimesUpdateTimeMap.get(key);

        if (TextUtils.isEmpty(data) || updateDate == null
                || (!data.equals(firstValue) && (System.currentTimeMillis() - updateDate) > FAILOVER_HOST_RESET_DURATION)) {
            setGlobalFailoverHost(key, firstValue);
        }
    }

    @Override
    boolean canFailover() {
        return mFailoverTimes < mHosts.size()-1;
    }

    @Override
    public Object getFailoverInfo() {
        return mHost;
    }

    @Override
    void onFailover() {
        // A cached host missing from the list gives -1 and restarts at index 0; from the last host
        // the index wraps to 0.
        int index = mHosts.indexOf(mHost);
        if (index != -1) {
            index++;
            if (index == mHosts.size()) {
                index = 0;
            }
        } else {
            index = 0;
        }
        mHost = setGlobalFailoverHost(mKey, mHosts.get(index));
        mFailoverTimes ++;
    }

}
