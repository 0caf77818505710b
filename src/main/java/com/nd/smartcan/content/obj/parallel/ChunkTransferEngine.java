/*
 * Runs chunk transfer jobs on one process-wide thread pool and keeps each job's Future under a
 * caller-chosen key, so the job can be checked or cancelled later. getInstance creates the engine
 * lazily. submit queues a Callable and records its Future, and stopTask cancels by key with
 * interruption.
 */
package com.nd.smartcan.content.obj.parallel;

import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 分块传输引擎
 */
public class ChunkTransferEngine {

    private final String TAG = ChunkTransferEngine.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built engine.
     */
    private static volatile ChunkTransferEngine instance;

    private final Map<String, Future> mTaskMap;

    private ExecutorService taskExecutor;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT;
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 2;

    private ChunkTransferEngine() {
        // Synchronized so concurrent put, get and clear calls do not corrupt the map.
        mTaskMap = Collections.synchronizedMap(new HashMap<String, Future>());
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
        int corePoolSize = CORE_POOL_SIZE;
        int maxPoolSize = MAXIMUM_POOL_SIZE;
        Log.i(TAG, "CORE_POOL_SIZE=" + corePoolSize + ", MAXIMUM_POOL_SIZE=" +  maxPoolSize);
        // With an unbounded LinkedBlockingQueue, the executor only starts threads up to
        // corePoolSize, one per available processor; extra tasks wait in the queue.
        taskExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 0L, TimeUnit.MILLISECONDS,
                taskQueue);
    }

    public static ChunkTransferEngine getInstance() {
        if (instance == null) {
            synchronized (ChunkTransferEngine.class) {
                if (instance == null) {
                    instance = new ChunkTransferEngine();
                }
            }
        }
        return instance;
    }

    public boolean haveExist(String key) {
        // Entries are only removed by stop(), so a key stays present after its task finishes.
        return mTaskMap.containsKey(key);
    }

    void stop() {
        // After shutdownNow, this executor rejects later submit calls.
        taskExecutor.shutdownNow();
        mTaskMap.clear();
    }

    public boolean stopTask(String key) {
        try {
            Future future = mTaskMap.get(key);
            if (future != null) {
                return future.cancel(true);
            }
            // An unknown key counts as success.
            return true;
        } catch (Exception e) {
            Logger.w("ChunkUploadEngine", "stop task exception key is "+key);
            return false;
        }
    }

    public Future submit(String key, Callable task) {
        // Submitting again under the same key replaces the stored Future; the earlier task keeps
        // running but can no longer be cancelled through stopTask.
        Future future = taskExecutor.submit(task);
        mTaskMap.put(key, future);
        return future;
    }
}
