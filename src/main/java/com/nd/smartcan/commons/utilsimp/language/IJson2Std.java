/*
 * Contract where setJsonString parses first, after which the getters report validity, whether the
 * result is an object or an array, and the parsed result.
 */
package com.nd.smartcan.commons.utilsimp.language;

import java.util.List;
import java.util.Map;

/**
 * JSON 文本转为标准 Map / List
 */
public interface IJson2Std {

    void setJsonString(String json);

    boolean isMap();

    boolean isValidJson();

    Map<String, Object> getResultMap();

    List<Object> getResultArray();
}
