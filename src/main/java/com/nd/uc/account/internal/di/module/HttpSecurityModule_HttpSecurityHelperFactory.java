/*
 * Supplies an HttpSecurityHelper by calling HttpSecurityModule.httpSecurityHelper() on each get(),
 * needing no other dependency.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.HttpSecurityHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Http安全帮助类 */
public final class HttpSecurityModule_HttpSecurityHelperFactory
    implements Factory<HttpSecurityHelper> {
  private final HttpSecurityModule module;

  public HttpSecurityModule_HttpSecurityHelperFactory(HttpSecurityModule module) {
    this.module = module;
  }

  @Override
  public HttpSecurityHelper get() {
    // No instance is kept here; reuse across calls depends on the module.
    HttpSecurityHelper provided = module.httpSecurityHelper();
    // A null helper throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<HttpSecurityHelper> create(HttpSecurityModule module) {
    return new HttpSecurityModule_HttpSecurityHelperFactory(module);
  }
}
