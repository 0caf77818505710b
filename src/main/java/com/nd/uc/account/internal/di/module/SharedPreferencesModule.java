/*
 * Dagger module that opens the SDK's own preference store through SharedPreferencesUtil, using the
 * Context binding. Each provision creates a new wrapper over the same file name, PREFERENCES_NAME.
 */
package com.nd.uc.account.internal.di.module;

import android.content.Context;

import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;

import dagger.Module;
import dagger.Provides;

/** SDK 自己的 SharedPreferences 文件 */
@Module
public class SharedPreferencesModule {

    private static final String PREFERENCES_NAME = "nd_uc_account";

    @Provides
    SharedPreferencesUtil getSharedPreferences(Context context) {
        return new SharedPreferencesUtil(context, PREFERENCES_NAME);
    }
}
