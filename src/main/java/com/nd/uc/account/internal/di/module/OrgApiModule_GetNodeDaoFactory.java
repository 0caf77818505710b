/*
 * Supplies a NodeApi by calling OrgApiModule.getNodeDao(), which constructs a new NodeApi per
 * call; a shared instance comes from @Singleton scoping in the component.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.request.node.NodeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** 节点类 */
public final class OrgApiModule_GetNodeDaoFactory implements Factory<NodeApi> {
  private final OrgApiModule module;

  public OrgApiModule_GetNodeDaoFactory(OrgApiModule module) {
    this.module = module;
  }

  @Override
  public NodeApi get() {
    NodeApi provided = module.getNodeDao();
    // A null API throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<NodeApi> create(OrgApiModule module) {
    return new OrgApiModule_GetNodeDaoFactory(module);
  }
}
