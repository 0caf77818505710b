/*
 * Dagger module that creates a new background ThreadPoolExecutor on each provision. It has two
 * core threads, a maximum of four, and a 60-second idle timeout, with an unbounded queue where
 * tasks wait while the core threads are busy.
 */
package com.nd.uc.account.internal.di.module;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import dagger.Module;
import dagger.Provides;

/** 后台线程池 */
@Module
public class ThreadPoolModule {

    @Provides
    ThreadPoolExecutor getThreadPoolExecutor() {
        return new ThreadPoolExecutor(2, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
