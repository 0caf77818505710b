/*
 * Gathers shared values for the account code into one component: app id, account type,
 * ConfigurationParams, an Android Context, shared preferences, current user, org and institution
 * ids, a fixed time, an HttpSecurityHelper and a SensitiveLooker. Most come from factories built
 * on a module, and several chain: the Context factory takes the params provider, and shared
 * preferences take the Context provider. The user and org ids read an AuthenticationManager, the
 * institution id an OrgManager and the fixed time an OtherManager, each fetched through NdUcCmp on
 * every get(). Only shared preferences and the HTTP security helper are cached by DoubleCheck; the
 * other getters go to their factories on each call.
 */
package com.nd.uc.account.internal.di.cmp;

import android.content.Context;

import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.uc.account.internal.AuthenticationManager;
import com.nd.uc.account.internal.HttpSecurityHelper;
import com.nd.uc.account.internal.OrgManager;
import com.nd.uc.account.internal.OtherManager;
import com.nd.uc.account.internal.bean.entity.ConfigurationParams;
import com.nd.uc.account.internal.di.NdUcCmp;
import com.nd.uc.account.internal.di.module.CommonParamsModule;
import com.nd.uc.account.internal.di.module.CommonParamsModule_GetAccountTypeFactory;
import com.nd.uc.account.internal.di.module.CommonParamsModule_GetAppIdFactory;
import com.nd.uc.account.internal.di.module.CommonParamsModule_GetCurrentOrgIdFactory;
import com.nd.uc.account.internal.di.module.CommonParamsModule_GetCurrentUserIdFactory;
import com.nd.uc.account.internal.di.module.CommonParamsModule_GetInstIdFactory;
import com.nd.uc.account.internal.di.module.CommonParamsModule_ParamsFactory;
import com.nd.uc.account.internal.di.module.ContextModule;
import com.nd.uc.account.internal.di.module.ContextModule_GetContextFactory;
import com.nd.uc.account.internal.di.module.HttpSecurityModule;
import com.nd.uc.account.internal.di.module.HttpSecurityModule_HttpSecurityHelperFactory;
import com.nd.uc.account.internal.di.module.SensitiveLookerModule;
import com.nd.uc.account.internal.di.module.SensitiveLookerModule_ProvideSensitiveLookerFactory;
import com.nd.uc.account.internal.di.module.SharedPreferencesModule;
import com.nd.uc.account.internal.di.module.SharedPreferencesModule_GetSharedPreferencesFactory;
import com.nd.uc.account.internal.di.module.TimeModule;
import com.nd.uc.account.internal.di.module.TimeModule_GetFixedTimeFactory;
import com.nd.uc.account.internal.helper.SensitiveLooker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerCommonCmp implements CommonCmp {
  private Provider<String> getAppIdProvider;

  private Provider<String> getAccountTypeProvider;

  private Provider<ConfigurationParams> paramsProvider;

  private Provider<Context> getContextProvider;

  private Provider<SharedPreferencesUtil> getSharedPreferencesProvider;

  /**
   * Bridges to NdUcCmp; like the OrgManager and OtherManager bridges below, it keeps no instance
   * and asks NdUcCmp again on each get().
   */
  private Provider<AuthenticationManager> getAuthenticationManagerProvider;

  private Provider<Long> getCurrentUserIdProvider;

  private Provider<Long> getCurrentOrgIdProvider;

  private Provider<OrgManager> getOrgManagerProvider;

  private Provider<Long> getInstIdProvider;

  private Provider<OtherManager> getOtherManagerProvider;

  private Provider<Long> getFixedTimeProvider;

  private Provider<HttpSecurityHelper> httpSecurityHelperProvider;

  private Provider<SensitiveLooker> provideSensitiveLookerProvider;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters where providers are passed along. paramsProvider must exist before the Context
   * and SensitiveLooker factories take it, and getContextProvider before shared preferences. Each
   * manager bridge must exist before the id or time factory that takes it; a later assignment
   * would pass null.
   */
  private void initialize(final Builder builder) {

    // App id and account type depend on nothing but the module, and neither is cached.
    this.getAppIdProvider = CommonParamsModule_GetAppIdFactory.create(builder.commonParamsModule);

    this.getAccountTypeProvider =
        CommonParamsModule_GetAccountTypeFactory.create(builder.commonParamsModule);

    // Shared by getConfigurationParams, the Context factory and the SensitiveLooker factory, and
    // not cached here.
    this.paramsProvider = CommonParamsModule_ParamsFactory.create(builder.commonParamsModule);

    this.getContextProvider =
        ContextModule_GetContextFactory.create(builder.contextModule, paramsProvider);

    // Cached, so the Context is read only on the first getSharedPreferencesUtil call and the same
    // SharedPreferencesUtil is returned after that.
    this.getSharedPreferencesProvider =
        DoubleCheck.provider(
            SharedPreferencesModule_GetSharedPreferencesFactory.create(
                builder.sharedPreferencesModule, getContextProvider));

    this.getAuthenticationManagerProvider =
        new Factory<AuthenticationManager>() {
          // Captured when initialize runs; build has already checked that it is non-null.
          private final NdUcCmp ndUcCmp = builder.ndUcCmp;

          @Override
          public AuthenticationManager get() {
            return Preconditions.checkNotNull(
                ndUcCmp.getAuthenticationManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Takes the bridge rather than a manager instance, so the manager is looked up only when an id
    // is asked for.
    this.getCurrentUserIdProvider =
        CommonParamsModule_GetCurrentUserIdFactory.create(
            builder.commonParamsModule, getAuthenticationManagerProvider);

    this.getCurrentOrgIdProvider =
        CommonParamsModule_GetCurrentOrgIdFactory.create(
            builder.commonParamsModule, getAuthenticationManagerProvider);

    this.getOrgManagerProvider =
        new Factory<OrgManager>() {
          private final NdUcCmp ndUcCmp = builder.ndUcCmp;

          @Override
          public OrgManager get() {
            return Preconditions.checkNotNull(
                ndUcCmp.getOrgManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Same pattern for the institution id, but through the OrgManager bridge.
    this.getInstIdProvider =
        CommonParamsModule_GetInstIdFactory.create(builder.commonParamsModule, getOrgManagerProvider);

    this.getOtherManagerProvider =
        new Factory<OtherManager>() {
          private final NdUcCmp ndUcCmp = builder.ndUcCmp;

          @Override
          public OtherManager get() {
            return Preconditions.checkNotNull(
                ndUcCmp.getOtherManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Not cached, so each getFixedTime call reaches the OtherManager bridge again.
    this.getFixedTimeProvider =
        TimeModule_GetFixedTimeFactory.create(builder.timeModule, getOtherManagerProvider);

    // Depends only on its module, and DoubleCheck keeps one helper per component.
    this.httpSecurityHelperProvider =
        DoubleCheck.provider(HttpSecurityModule_HttpSecurityHelperFactory.create(builder.httpSecurityModule));

    this.provideSensitiveLookerProvider =
        SensitiveLookerModule_ProvideSensitiveLookerFactory.create(
            builder.sensitiveLookerModule, paramsProvider);
  }

  @Override
  public String getAccountType() {
    return getAccountTypeProvider.get();
  }

  @Override
  public String getAppId() {
    return getAppIdProvider.get();
  }

  @Override
  public ConfigurationParams getConfigurationParams() {
    return paramsProvider.get();
  }

  @Override
  public Context getContext() {
    return getContextProvider.get();
  }

  /**
   * The provider's Long is unboxed to the long return type; a null value would throw
   * NullPointerException here.
   */
  @Override
  public long getFixedTime() {
    return getFixedTimeProvider.get();
  }

  @Override
  public HttpSecurityHelper getHttpSecurityHelper() {
    return httpSecurityHelperProvider.get();
  }

  @Override
  public long getInstId() {
    return getInstIdProvider.get();
  }

  /**
   * Backed by the current-org-id provider, which goes through the AuthenticationManager bridge.
   */
  @Override
  public long getOrgId() {
    return getCurrentOrgIdProvider.get();
  }

  @Override
  public SensitiveLooker getSensitiveLooker() {
    return provideSensitiveLookerProvider.get();
  }

  @Override
  public SharedPreferencesUtil getSharedPreferencesUtil() {
    return getSharedPreferencesProvider.get();
  }

  /**
   * Backed by the current-user-id provider, so each call reaches the AuthenticationManager through
   * NdUcCmp again.
   */
  @Override
  public long getUserId() {
    return getCurrentUserIdProvider.get();
  }

  private DaggerCommonCmp(Builder builder) {
    initialize(builder);
  }

  /**
   * Holds six modules and the NdUcCmp until build; only CommonParamsModule and NdUcCmp have no
   * default.
   */
  public static final class Builder {
    private CommonParamsModule commonParamsModule;

    private ContextModule contextModule;

    private SharedPreferencesModule sharedPreferencesModule;

    private TimeModule timeModule;

    private HttpSecurityModule httpSecurityModule;

    private SensitiveLookerModule sensitiveLookerModule;

    /**
     * Required: build throws if it was never set, because the three manager bridges read it.
     */
    private NdUcCmp ndUcCmp;

    private Builder() {}

    /**
     * Each setter passes its argument through Preconditions.checkNotNull before storing it. Calling a setter again
     * replaces the earlier value.
     */
    public Builder commonParamsModule(CommonParamsModule commonParamsModule) {
      Preconditions.checkNotNull(commonParamsModule);
      this.commonParamsModule = commonParamsModule;
      return this;
    }

    public Builder contextModule(ContextModule contextModule) {
      Preconditions.checkNotNull(contextModule);
      this.contextModule = contextModule;
      return this;
    }

    public Builder sharedPreferencesModule(SharedPreferencesModule sharedPreferencesModule) {
      Preconditions.checkNotNull(sharedPreferencesModule);
      this.sharedPreferencesModule = sharedPreferencesModule;
      return this;
    }

    public Builder timeModule(TimeModule timeModule) {
      Preconditions.checkNotNull(timeModule);
      this.timeModule = timeModule;
      return this;
    }

    public Builder httpSecurityModule(HttpSecurityModule httpSecurityModule) {
      Preconditions.checkNotNull(httpSecurityModule);
      this.httpSecurityModule = httpSecurityModule;
      return this;
    }

    public Builder sensitiveLookerModule(SensitiveLookerModule sensitiveLookerModule) {
      Preconditions.checkNotNull(sensitiveLookerModule);
      this.sensitiveLookerModule = sensitiveLookerModule;
      return this;
    }

    public Builder ndUcCmp(NdUcCmp ndUcCmp) {
      Preconditions.checkNotNull(ndUcCmp);
      this.ndUcCmp = ndUcCmp;
      return this;
    }

    /**
     * CommonParamsModule is checked before any default is filled, so a missing one fails with
     * nothing changed. The five optional modules are then defaulted, and the NdUcCmp check comes
     * last, after those defaults are already stored.
     */
    public CommonCmp build() {
      if (commonParamsModule == null) {
        throw new IllegalStateException(CommonParamsModule.class.getCanonicalName() + " must be set");
      }
      if (contextModule == null) {
        this.contextModule = new ContextModule();
      }
      if (sharedPreferencesModule == null) {
        this.sharedPreferencesModule = new SharedPreferencesModule();
      }
      if (timeModule == null) {
        this.timeModule = new TimeModule();
      }
      if (httpSecurityModule == null) {
        this.httpSecurityModule = new HttpSecurityModule();
      }
      if (sensitiveLookerModule == null) {
        this.sensitiveLookerModule = new SensitiveLookerModule();
      }
      if (ndUcCmp == null) {
        throw new IllegalStateException(NdUcCmp.class.getCanonicalName() + " must be set");
      }
      return new DaggerCommonCmp(this);
    }
  }
}
