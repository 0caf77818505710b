/*
 * Supplies a UserApi by calling OrgApiModule.getUserDao(), which constructs a new one per call; a
 * shared instance comes from @Singleton scoping in the component.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.request.user.UserApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** 用户类 */
public final class OrgApiModule_GetUserDaoFactory implements Factory<UserApi> {
  private final OrgApiModule module;

  public OrgApiModule_GetUserDaoFactory(OrgApiModule module) {
    this.module = module;
  }

  @Override
  public UserApi get() {
    UserApi provided = module.getUserDao();
    // A null API throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<UserApi> create(OrgApiModule module) {
    return new OrgApiModule_GetUserDaoFactory(module);
  }
}
