package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.database.handler.LoginAccountHandler;
import com.nd.uc.account.internal.di.module.ContextModule;
import com.nd.uc.account.internal.di.module.LoginAccountModule;

import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

/**
 * Holds no providers, so nothing from its modules reaches the handler.
 */
public final class DaggerLoginAccountDbCmp implements LoginAccountDbCmp {
  public static Builder builder() {
    return new Builder();
  }

  public static LoginAccountDbCmp create() {
    return builder().build();
  }

  @Override
  public void inject(LoginAccountHandler loginAccountHandler) {
    // The handler is passed to MembersInjectors.noOp(). This component supplies no values of its own.
    MembersInjectors.<LoginAccountHandler>noOp().injectMembers(loginAccountHandler);
  }

  private DaggerLoginAccountDbCmp(Builder builder) {}

  public static final class Builder {
    private Builder() {}

    /**
     * The module is passed through Preconditions.checkNotNull and then dropped. Neither build nor the constructor reads
     * it, and the same holds for contextModule.
     */
    @Deprecated
    public Builder loginAccountModule(LoginAccountModule loginAccountModule) {
      Preconditions.checkNotNull(loginAccountModule);
      return this;
    }

    @Deprecated
    public Builder contextModule(ContextModule contextModule) {
      Preconditions.checkNotNull(contextModule);
      return this;
    }

    public LoginAccountDbCmp build() {
      return new DaggerLoginAccountDbCmp(this);
    }
  }
}
