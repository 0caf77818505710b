/*
 * Static holder for the JSON converter factory. setJacksonConverterFactory must be called before
 * newConverter, and each newConverter call asks the factory for a new converter.
 */
package com.nd.android.smartcan.network.convert;

import com.nd.android.smartcan.networkimp.convert.IJacksonConverter;
import com.nd.android.smartcan.networkimp.convert.IJacksonConverterFactory;

/**
 * JSON 与对象互转，由装配时设置的工厂提供实现
 */
public final class JacksonConverter {

    private static IJacksonConverterFactory sFactory;

    private JacksonConverter() {
    }

    public static void setJacksonConverterFactory(IJacksonConverterFactory factory) {
        sFactory = factory;
    }

    /**
     * @return 新的转换器；未设置工厂时为 null
     */
    public static IJacksonConverter newConverter() {
        return sFactory == null ? null : sFactory.newJacksonConverter();
    }
}
