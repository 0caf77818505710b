/*
 * Applies settings to a passed Jackson ObjectMapper and supplies an ObjectMapper through
 * getObjectMapper.
 */
package com.nd.smartcan.commons.util.helper;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 统一配置 Jackson ObjectMapper 的接口
 */
public interface IObjectMapperHelper {

    void buildObjectMapper(ObjectMapper objectMapper);

    ObjectMapper getObjectMapper();
}
