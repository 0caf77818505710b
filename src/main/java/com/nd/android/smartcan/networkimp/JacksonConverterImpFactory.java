/*
 * Gives out JSON converters that fetch the shared ObjectMapper from ObjectMapperHelper on every
 * call instead of keeping it.
 */
package com.nd.android.smartcan.networkimp;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.android.smartcan.networkimp.convert.IJacksonConverter;
import com.nd.android.smartcan.networkimp.convert.IJacksonConverterFactory;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;

import java.io.IOException;

/**
 * 基于共用 ObjectMapper 的 JSON 转换器工厂
 */
public class JacksonConverterImpFactory implements IJacksonConverterFactory {

    @Override
    public IJacksonConverter newJacksonConverter() {
        return new IJacksonConverter() {
            private ObjectMapper mapper() {
                ObjectMapper mapper = ObjectMapperHelper.getObjectMapper();
                // When there is no shared mapper, a new default ObjectMapper is built for that
                // single call, so it carries only default settings.
                return mapper != null ? mapper : new ObjectMapper();
            }

            @Override
            public <T> T fromJson(String json, Class<T> clazz) throws IOException {
                // Jackson's IOException for bad JSON, or for an object it cannot serialise, passes
                // straight to the caller.
                return mapper().readValue(json, clazz);
            }

            @Override
            public String toJson(Object object) throws IOException {
                return mapper().writeValueAsString(object);
            }
        };
    }
}
