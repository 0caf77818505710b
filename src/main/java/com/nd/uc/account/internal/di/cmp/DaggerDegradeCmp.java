/*
 * Supplies one DegradeWrapper built from the ConfigurationParams of a CommonCmp. A bridge provider
 * asks CommonCmp for the params on each get() and rejects null. The DegradeModule factory built on
 * that bridge is wrapped in DoubleCheck, so the params are read only when getDegradeHelper is
 * first called, and the same wrapper is returned afterwards. build needs the CommonCmp, while the
 * module has a default.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.bean.entity.ConfigurationParams;
import com.nd.uc.account.internal.di.module.DegradeModule;
import com.nd.uc.account.internal.di.module.DegradeModule_GetDegradeHelperFactory;
import com.nd.uc.account.internal.net.degrade.DegradeWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerDegradeCmp implements DegradeCmp {
  private Provider<ConfigurationParams> getConfigurationParamsProvider;

  private Provider<DegradeWrapper> getDegradeHelperProvider;

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Not cached: each get() calls commonCmp.getConfigurationParams again, and a null result
    // raises NullPointerException with the message below.
    this.getConfigurationParamsProvider =
        new Factory<ConfigurationParams>() {
          private final CommonCmp commonCmp = builder.commonCmp;

          @Override
          public ConfigurationParams get() {
            return Preconditions.checkNotNull(
                commonCmp.getConfigurationParams(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Must follow the bridge assignment, since the factory receives the bridge provider itself.
    this.getDegradeHelperProvider =
        DoubleCheck.provider(
            DegradeModule_GetDegradeHelperFactory.create(
                builder.degradeModule, getConfigurationParamsProvider));
  }

  @Override
  public DegradeWrapper getDegradeHelper() {
    return getDegradeHelperProvider.get();
  }

  private DaggerDegradeCmp(Builder builder) {
    initialize(builder);
  }

  public static final class Builder {
    private DegradeModule degradeModule;

    private CommonCmp commonCmp;

    private Builder() {}

    public Builder degradeModule(DegradeModule degradeModule) {
      Preconditions.checkNotNull(degradeModule);
      this.degradeModule = degradeModule;
      return this;
    }

    public Builder commonCmp(CommonCmp commonCmp) {
      Preconditions.checkNotNull(commonCmp);
      this.commonCmp = commonCmp;
      return this;
    }

    /**
     * The default DegradeModule is set before the CommonCmp check, so it stays on the builder even
     * when build throws.
     */
    public DegradeCmp build() {
      if (degradeModule == null) {
        this.degradeModule = new DegradeModule();
      }
      if (commonCmp == null) {
        throw new IllegalStateException(CommonCmp.class.getCanonicalName() + " must be set");
      }
      return new DaggerDegradeCmp(this);
    }
  }
}
