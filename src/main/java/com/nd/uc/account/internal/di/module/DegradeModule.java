/*
 * Dagger module that builds a new DegradeWrapper on each provision. It reads the allowed error
 * count and the interval time from ConfigurationParams and passes them to the constructor in that
 * order.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.bean.entity.ConfigurationParams;
import com.nd.uc.account.internal.net.degrade.DegradeWrapper;

import dagger.Module;
import dagger.Provides;

/** 降级策略：configDegradeStrategy 配置的错误次数与时间间隔 */
@Module
public class DegradeModule {

    @Provides
    DegradeWrapper getDegradeHelper(ConfigurationParams params) {
        return new DegradeWrapper(params.getAllowErrorCount(), params.getIntervalTime());
    }
}
