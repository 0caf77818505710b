/*
 * Dagger module that derives the Android Context from the ConfigurationParams binding. Any
 * component that installs it must also supply ConfigurationParams.
 */
package com.nd.uc.account.internal.di.module;

import android.content.Context;

import com.nd.uc.account.internal.bean.entity.ConfigurationParams;

import dagger.Module;
import dagger.Provides;

/** 上下文：取自初始化时配置的 Context */
@Module
public class ContextModule {

    @Provides
    Context getContext(ConfigurationParams configurationParams) {
        return configurationParams.getContext();
    }
}
