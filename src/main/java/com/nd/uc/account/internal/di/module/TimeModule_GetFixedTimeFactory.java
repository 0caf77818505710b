/*
 * Dagger factory for the @FixedTime value. Each get() takes an OtherManager from its provider and
 * calls TimeModule.getFixedTime, so every request gets a freshly computed time rather than one
 * stored number. The cached offset lives in the TimeModule instance given to create(), so sharing
 * that instance shares the offset.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.OtherManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TimeModule_GetFixedTimeFactory implements Factory<Long> {
  private final TimeModule module;

  private final Provider<OtherManager> otherManagerProvider;

  public TimeModule_GetFixedTimeFactory(TimeModule module,
      Provider<OtherManager> otherManagerProvider) {
    this.module = module;
    this.otherManagerProvider = otherManagerProvider;
  }

  @Override
  public Long get() {
    // The Long returned here is the autoboxed primitive from getFixedTime.
    Long fixedTime = module.getFixedTime(otherManagerProvider.get());
    Preconditions.checkNotNull(fixedTime, "Cannot return null from a non-@Nullable @Provides method");
    return fixedTime;
  }

  public static Factory<Long> create(TimeModule module,
      Provider<OtherManager> otherManagerProvider) {
    return new TimeModule_GetFixedTimeFactory(module, otherManagerProvider);
  }
}
