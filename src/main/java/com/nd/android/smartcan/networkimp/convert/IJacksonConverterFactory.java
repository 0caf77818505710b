/*
 * Creates IJacksonConverter instances, so callers obtain a converter without naming its
 * implementation.
 */
package com.nd.android.smartcan.networkimp.convert;

/**
 * IJacksonConverter 工厂
 */
public interface IJacksonConverterFactory {

    IJacksonConverter newJacksonConverter();
}
