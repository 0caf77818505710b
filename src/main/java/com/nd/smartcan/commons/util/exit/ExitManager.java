/*
 * Keeps one process-wide registry of IExit callbacks keyed by string, reached through getInstance.
 * Callers add and remove entries with register and unregister, and notifyExit later calls
 * doBeforeAppExit on each callback present when it takes its key snapshot. The map is the only
 * shared state and is guarded by its own lock. Most operations catch exceptions, log them, and
 * then return false or carry on rather than throwing.
 */
package com.nd.smartcan.commons.util.exit;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExitManager {
    private static final String TAG = "ExitManager";

    /**
     * Each single call on this map is synchronized, but iterating it needs a lock on the map
     * itself. getExitMap hands out this live map, so callers that iterate it must lock it too.
     */
    private final Map<String, IExit> exitMap = Collections.synchronizedMap(new HashMap<String, IExit>());
    private static volatile ExitManager instance;

    /**
     * Uses double-checked locking; the volatile field makes sure a thread that skips the lock
     * still sees a fully built instance.
     */
    public static ExitManager getInstance() {
        if (instance == null) {
            synchronized (ExitManager.class) {
                if (instance == null) {
                    instance = new ExitManager();
                }
            }
        }
        return instance;
    }

    public void clear() {
        try {
            exitMap.clear();
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }
    }

    public Map<String, IExit> getExitMap() {
        return this.exitMap;
    }

    /**
     * Calls doBeforeAppExit on each registered callback in HashMap order, which is not defined.
     * An exception from one callback is logged and the remaining callbacks are still called.
     */
    public void notifyExit() {
        try {
            List<String> keys;
            synchronized (exitMap) {
                // The key snapshot is taken under the map lock, and the callbacks run outside it.
                // A callback can therefore call register or unregister without a
                // ConcurrentModificationException.
                keys = new ArrayList<String>(exitMap.keySet());
            }
            for (String packageKey : keys) {
                // May be null if the key was unregistered after the snapshot, so the null check is
                // needed.
                IExit exit = exitMap.get(packageKey);
                if (exit != null) {
                    try {
                        exit.doBeforeAppExit();
                    } catch (Exception e) {
                        Logger.w(TAG, e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }
    }

    /**
     * 注册onApplicationExit回调接口
     * 不能保证该操作是否成功，可以调用{@link #getExitMap()}获取map判断是否已注册
     * @param key
     * @param exit
     */
    public boolean register(@NonNull String key, @NonNull IExit exit) {
        try {
            if (exit == null || TextUtils.isEmpty(key)) {
                return false;
            }

            // Registering a key that already exists replaces its old callback.
            exitMap.put(key, exit);
            return true;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * 取消注册onApplicationExit回调接口
     * @param key
     * @return 返回取消结果，成功与否
     */
    public boolean unregister(@NonNull String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            // Unregistering a key that was never registered logs a warning and returns false.
            if (!exitMap.containsKey(key)) {
                Logger.w(TAG, key + "未注册");
                return false;
            }

            exitMap.remove(key);
            return true;

        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return false;
        }
    }
}
