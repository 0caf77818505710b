/*
 * Picks the executor for posted commands. INSTANT returns one shared pool, built once when the
 * enum class is initialised. REQUEST returns null, so CommandHandler falls back to the command's
 * own executor.
 */
package com.nd.smartcan.frame.command.policy;

import com.nd.smartcan.thread.MAFThreadPoolExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public enum HandlePolicyImpl implements HandlePolicy {
    INSTANT {
        @Override
        public Executor getExecutor() {
            return INSTANT_DEFAULT_EXECUTOR;
        }
    },

    REQUEST {
        @Override
        public Executor getExecutor() {
            return null;
        }
    };

    public static final Executor INSTANT_DEFAULT_EXECUTOR;

    static {
        // Uses an unbounded LinkedBlockingQueue, so work beyond the running threads waits in the
        // queue.
        INSTANT_DEFAULT_EXECUTOR = MAFThreadPoolExecutor.instance().getMAFOnlyThreadPool(HandlePolicyImpl.class, 3, 3, 0
                , TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
