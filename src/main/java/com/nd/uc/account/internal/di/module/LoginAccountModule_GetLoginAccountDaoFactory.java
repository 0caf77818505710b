/*
 * Supplies the LoginAccountDao: get() takes a Database from its provider and passes it to
 * LoginAccountModule.getLoginAccountDao, which creates a DAO for LoginAccountDb on it.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.database.Database;
import com.nd.uc.account.internal.database.dao.LoginAccountDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** 登录用户dao */
public final class LoginAccountModule_GetLoginAccountDaoFactory
    implements Factory<LoginAccountDao> {
  private final LoginAccountModule module;

  /**
   * Each get() requests a Database, which getDatabase has already connected.
   */
  private final Provider<Database> databaseProvider;

  public LoginAccountModule_GetLoginAccountDaoFactory(
      LoginAccountModule module,
      Provider<Database> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LoginAccountDao get() {
    // The singleton scope on getLoginAccountDao is not applied by this class; each call here
    // builds a new DAO.
    LoginAccountDao provided = module.getLoginAccountDao(databaseProvider.get());
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<LoginAccountDao> create(
      LoginAccountModule module,
      Provider<Database> databaseProvider) {
    return new LoginAccountModule_GetLoginAccountDaoFactory(module, databaseProvider);
  }
}
