/*
 * Keeps a process-wide registry of ICreateNotificationChannel objects keyed by channel id and, on
 * notifyObservers, asks each to recreate its channel with the given context. The registry is a
 * synchronized map, so single adds, removes and clears from different threads do not corrupt it;
 * add, delete and notify log exceptions instead of throwing.
 */
package com.nd.smartcan.commons.util.notify;

import android.content.Context;

import androidx.annotation.NonNull;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NotificationChannelManager {
    private final static String                               TAG                             = "NotificationChannelManager";

    private final        Map<String, ICreateNotificationChannel> createNotificationChannelMap = Collections.synchronizedMap(new HashMap<String, ICreateNotificationChannel>());

    /**
     * Instance
     */
    private static volatile NotificationChannelManager instance = null;

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static NotificationChannelManager getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that read it outside the lock.
        if (null == instance) {
            synchronized (NotificationChannelManager.class) {
                if (null == instance) {
                    instance = new NotificationChannelManager();
                }
            }
        }

        return instance;
    }

    /**
     * 注册 ICreateNotificationChannel
     * 所有的继承ICreateNotificationChannel接口的类都应该调用此方法
     *
     * @param iCreateNotificationChannel {@link ICreateNotificationChannel}
     * @return true 注册成功
     */
    public boolean addObserver(@NonNull ICreateNotificationChannel iCreateNotificationChannel) {

        // The @NonNull annotation is not enforced at run time, so null is still checked and
        // reported as false.
        if(null==iCreateNotificationChannel){
            return false;
        }


        try {
            String channelId = iCreateNotificationChannel.getChannelId();
            if (null == channelId) {
                return false;
            }

            // A second registration with the same channel id replaces the earlier one.
            createNotificationChannelMap.put(channelId, iCreateNotificationChannel);
            return true;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());

        }
        return false;

    }

    /**
     * 删除所有对 ICreateNotificationChannel
     */
    public void deleteAll() {
        try {
            createNotificationChannelMap.clear();

        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }
    }

    /**
     * 移除对 ICreateNotificationChannel
     *
     * @param channelId
     * @return  false 表示未注册或发生异常
     */
    public boolean deleteObserver(@NonNull String channelId) {
        try {
            // An id that was never registered, or was already removed, gives false rather than an
            // error.
            if (!createNotificationChannelMap.containsKey(channelId)) {
                Logger.w(TAG, channelId + "未注入");
                return false;
            }
            
            createNotificationChannelMap.remove(channelId);
            return true;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }
        return false;
    }


    /**
     * Returns the live synchronized map, not a copy; callers iterating it must hold its lock, as
     * Collections.synchronizedMap requires.
     */
    public Map<String, ICreateNotificationChannel> getCreateNotificationChannelMap() {
        return createNotificationChannelMap;
    }

    /**
     * 通知创建  ICreateNotificationChannel
     */
    public void notifyObservers(@NonNull Context context) {
        try {
            // Looping over a copy of the keys lets observers be added or removed during the loop
            // without a ConcurrentModificationException; a key removed meanwhile yields null from
            // get, hence the check.
            for (String key : new ArrayList<String>(createNotificationChannelMap.keySet())) {

                ICreateNotificationChannel iCreateNotificationChannel = createNotificationChannelMap.get(key);
                if(null!=iCreateNotificationChannel){
                    iCreateNotificationChannel.recreateNotificationChannel(context);
                }
            }

        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }


    }

}
