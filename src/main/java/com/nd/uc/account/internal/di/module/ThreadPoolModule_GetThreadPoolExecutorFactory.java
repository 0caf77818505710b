/*
 * Hands Dagger the ThreadPoolExecutor from ThreadPoolModule by calling the module's
 * getThreadPoolExecutor on every get(). A null executor throws an exception rather than being
 * passed on, and create() wraps a module instance.
 */
package com.nd.uc.account.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ThreadPoolExecutor;

public final class ThreadPoolModule_GetThreadPoolExecutorFactory implements Factory<ThreadPoolExecutor> {
  private final ThreadPoolModule module;

  public ThreadPoolModule_GetThreadPoolExecutorFactory(ThreadPoolModule module) {
    this.module = module;
  }

  @Override
  public ThreadPoolExecutor get() {
    ThreadPoolExecutor threadPoolExecutor = module.getThreadPoolExecutor();
    Preconditions.checkNotNull(threadPoolExecutor, "Cannot return null from a non-@Nullable @Provides method");
    return threadPoolExecutor;
  }

  public static Factory<ThreadPoolExecutor> create(ThreadPoolModule module) {
    return new ThreadPoolModule_GetThreadPoolExecutorFactory(module);
  }
}
