/*
 * Supplies a SearchApi by calling OrgApiModule.getSearchApi(), which constructs a new one per
 * call; a shared instance comes from @Singleton scoping in the component.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.request.search.SearchApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** 搜索类 */
public final class OrgApiModule_GetSearchApiFactory implements Factory<SearchApi> {
  private final OrgApiModule module;

  public OrgApiModule_GetSearchApiFactory(OrgApiModule module) {
    this.module = module;
  }

  @Override
  public SearchApi get() {
    SearchApi provided = module.getSearchApi();
    // A null API throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<SearchApi> create(OrgApiModule module) {
    return new OrgApiModule_GetSearchApiFactory(module);
  }
}
