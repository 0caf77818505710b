/*
 * Wraps one Jackson ObjectMapper that maps JSON text to a given class and turns any failure into
 * MarsNetException code 9998.
 */
package com.torsavio.smartbaseutils.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsavio.smartbaseutils.net.MarsNetException;

/**
 * 把 JSON 文本解析为实体，未知字段忽略
 */
public class JsonParser {

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public <T> T parse(String json, Class<T> clazz) throws MarsNetException {
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            throw new MarsNetException(9998, "解析失败: " + e.getMessage());
        }
    }
}
