/*
 * Supplies a TagApi by calling OrgApiModule.getTagDao(), which constructs a new one per call; a
 * shared instance comes from @Singleton scoping in the component.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.request.tag.TagApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** 标签类 */
public final class OrgApiModule_GetTagDaoFactory implements Factory<TagApi> {
  private final OrgApiModule module;

  public OrgApiModule_GetTagDaoFactory(OrgApiModule module) {
    this.module = module;
  }

  @Override
  public TagApi get() {
    TagApi provided = module.getTagDao();
    // A null API throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<TagApi> create(OrgApiModule module) {
    return new OrgApiModule_GetTagDaoFactory(module);
  }
}
