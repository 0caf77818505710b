package com.nd.uc.account.interfaces;

import android.content.Context;

import java.util.Map;

import rx.functions.Func2;

/**
 * Built through IConfigurationBuilder. build() does not initialise it; init() must be called on
 * the result.
 */
public interface IConfiguration {

    /**
     * Every setter returns the builder so calls can be chained before build().
     * configDegradeStrategy's timeout bounds the blocking wait for calls made before
     * initialisation completes.
     */
    interface IConfigurationBuilder {
        /**
         * The listener is notified when token info changes through ITokenAdapter.
         */
        IConfigurationBuilder setOnTokenChangedListener(ITokenAdapter.OnTokenInfoChangedListener l);

        /**
         * 运营方式的uc服务地址
         * @param baseUrl url
         * @return IConfigurationBuilder
         */
        IConfigurationBuilder withBaseUrl(String baseUrl);

        /**
         * sdk的appId
         * @param appId appId
         * @return IConfigurationBuilder
         */

        IConfigurationBuilder withAppId(String appId);

        /**
         *
         * 设置默认账户类型
         * @param accountType {@link ICurrentUser}
         * @return IConfigurationBuilder
         */

        IConfigurationBuilder withAccountType(String accountType);

        /**
         * 协议服务接口，高版本:协议 + "/content/agreement/",低版本(比如WLAN)不需要再拼接
         * @param agreementBaseUrl 协议服务地址
         * @return IConfigurationBuilder
         */
        IConfigurationBuilder withAgreementBaseUrl(String agreementBaseUrl);
        /**
         * 高级运营方案接口:objectBaseUrl
         * 包括：日程、工作组、企业通讯录
         * @param omsSearchUrl 搜索服务地址
         * @return IConfigurationBuilder
         */
        IConfigurationBuilder withOmsSearchUrl(String omsSearchUrl);

        /**
         * 若选择私有化的技术支持则还需要依赖Android上下文
         * @param context 上下文
         * @return IConfigurationBuilder
         */
        IConfigurationBuilder withContext(Context context);

        /**
         * 包含了token、appId、appkey的转换值生成
         * @param paramsMap map
         * @return IConfigurationBuilder
         */
        IConfigurationBuilder withParamsMap(Map<String, Object> paramsMap);

        /**
         * 设置是否采用同步阻塞兜底方案，保证初始化前调用接口数据不报错，
         * 目的是忽略callFactory初始化之前的callback
         * @param type 是否降级的类型
         * @param timeout 同步阻塞超出等待时间
         * @return IConfigurationBuilder
         */
        IConfigurationBuilder configDegradeStrategy(int type, long timeout);

        /**
         * 配置敏感词的提供方法
         * @param func2 获取敏感词
         * @return IConfigurationBuilder
         */
        IConfigurationBuilder setOnCheckSensitiveWordFunc2(Func2<String, String, Boolean> func2);

        /**
         * 构建IConfiguration对象
         * @return 可以手动进行init动作
         */
        IConfiguration build();
    }

    /**
     * 初始化操作
     */
    void init();
}
