/*
 * Dagger module that wraps the sensitive-word Func2 from ConfigurationParams in a new
 * SensitiveLooker. When that getter returns null, checkNickName flags nothing and returns false.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.bean.entity.ConfigurationParams;
import com.nd.uc.account.internal.helper.SensitiveLooker;

import dagger.Module;
import dagger.Provides;

/** 敏感词检查：使用 setOnCheckSensitiveWordFunc2 配置的方法 */
@Module
public class SensitiveLookerModule {

    @Provides
    SensitiveLooker provideSensitiveLooker(ConfigurationParams params) {
        return new SensitiveLooker(params.getOnCheckSensitiveWordFunc2());
    }
}
