/*
 * Keeps a process-wide registry of cache refresh tasks keyed by API namespace and name, and runs
 * them on the thread manager. Creating the singleton subscribes to the cache-expire notification,
 * whose payload goes to inform. inform submits each matching task through the daemon
 * CacheProxyInformChecker and passes along the notification's Param map. registerTask stores a
 * task and may run it once right away, and triggerAll submits every stored task with the same
 * parameters. The map is created by the first registerTask, so inform and triggerAll return early
 * before then.
 */
package com.nd.smartcan.datalayer.cache;

import android.os.Message;

import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.thread.MafThreadManager;
import com.nd.smartcan.datalayer.interfaces.ICallbackable;
import com.nd.smartcan.datalayer.tools.ActionCallBack;
import com.nd.smartcan.datalayer.tools.NotificationCenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 基于时间过期缓存更新
 *
 */
public class CacheExpireChecker {
    /**
     * Keyed by "ApiNs:ApiName", so a later task for the same pair replaces the earlier one.
     */
    private Map<String, CacheExpireCheckerTask> mTasks;
    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile CacheExpireChecker mInstance;

    /**
     * Runs once per singleton and subscribes to the cache-expire notification. answer.obj must
     * be a Map carrying ApiNs, ApiName and Param.
     */
    private CacheExpireChecker() {
        ICallbackable callback = new ICallbackable() {

            @Override
            public Object handleCallBack(Message request, Message answer) {
                Map<String, Object> dic = (Map<String, Object>) (answer.obj);
                inform(dic);
                return null;
            }
        };
        ActionCallBack acb = new ActionCallBack(callback, null);
        NotificationCenter.instance().register(CacheProxyInformChecker.kNdNotificationCacheExpire, acb);
    }

    public static CacheExpireChecker getInstance() {
        if (null == mInstance) {
            synchronized (CacheExpireChecker.class) {
                // The second check inside the lock keeps two threads that both saw null from
                // building two instances, which would register the notification callback twice.
                if (null == mInstance) {
                    mInstance = new CacheExpireChecker();
                }
            }
        }
        return mInstance;
    }

    public void inform(Map<String, Object> map) {
        final String apiNs = MapHelper.getStringValueByKey(map, "ApiNs", "");
        final String apiName = MapHelper.getStringValueByKey(map, "ApiName", "");
        // A missing ApiNs or ApiName becomes an empty string, which matches only tasks whose names
        // are empty, such as tasks without a proxy.
        final Api theApi = new Api(apiNs, apiName);
        final Map<String, Object> tmp = MapHelper.getMapByKey(map, "Param");
        // mTasks exists only after the first registerTask, so a notification before that has
        // nothing to match. Matching ignores case, although the registry keys are case-sensitive.
        Map<String, CacheExpireCheckerTask> tasks = mTasks;
        if (null == tasks) {
            return;
        }
        for (CacheExpireCheckerTask task : tasks.values()) {
            if (task.getApiNs().equalsIgnoreCase(apiNs) && task.getApiName().equalsIgnoreCase(apiName)) {
                // Each match runs as its own job off the calling thread; the block hands
                // dealInformWithApiNs the task's trigger result, run with force-request on.
                MafThreadManager.instance().submit(new Runnable() {
                    @Override
                    public void run() {
                        CacheProxyInformChecker.getDaemonIntance().dealInformWithApiNs(theApi, new CacheProxy.VoidBlock() {

                            @Override
                            public boolean block() {
                                return task.trigger(tmp, true);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Runs a start-flagged task as a background job rather than on the calling thread.
     */
    public void registerTask(CacheExpireCheckerTask task) {
        registerTask(task, true);
    }

    /**
     * 触发所有更新
     */
    public void triggerAll(final Map<String, Object> param, final boolean captureExceptionAndWarning) {
        Map<String, CacheExpireCheckerTask> tasks = mTasks;
        if (null == tasks || tasks.size() == 0) {
            return;
        }
        Iterator iter = mTasks.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            final CacheExpireCheckerTask task = (CacheExpireCheckerTask) entry.getValue();

            // Every task is submitted separately, so they run independently and triggerAll returns
            // before any of them finishes.
            MafThreadManager.instance().submit(new Runnable()
            {
                @Override
                public void run() {
                    task.trigger(param ,captureExceptionAndWarning);
                }
            });
        }
    }

    public void registerTask(CacheExpireCheckerTask task, boolean isTriggerAtStart) {
        if (null == mTasks) {
            mTasks = new HashMap<String, CacheExpireCheckerTask>();
        }
        String key = task.getApiNs() + ":" + task.getApiName();
        mTasks.put(key, task);
        // Tasks without the start flag are only stored. For flagged ones, the argument chooses
        // between a background job and a blocking call on the calling thread. Both run
        // trigger(null), so no POST parameters are added and force-request is off.
        if (task.isTriggerAtStart() == false) {
            return;
        }
        if (isTriggerAtStart) {
            MafThreadManager.instance().submit(new Runnable() {
                @Override
                public void run() {
                    // 启动后,触发一次任务
                    task.trigger(null);
                }
            });
        } else {
            // 启动后,触发一次任务
            task.trigger(null);
        }
    }
}
