/*
 * A single process-wide pool of three threads. When all three are busy, further tasks wait in the
 * pool's queue.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One shared pool for background file work. */
public class ThreadPoolHelper {

    private static final ThreadPoolHelper instance = new ThreadPoolHelper();
    /**
     * Threads are created as tasks arrive, up to three, and are then kept alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static ThreadPoolHelper getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
