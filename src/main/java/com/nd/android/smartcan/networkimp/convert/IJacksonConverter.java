/*
 * Converts between JSON text and objects of a given class, with failures reported as IOException.
 */
package com.nd.android.smartcan.networkimp.convert;

import java.io.IOException;

/**
 * JSON 与对象互转
 */
public interface IJacksonConverter {

    <T> T fromJson(String json, Class<T> clazz) throws IOException;

    String toJson(Object object) throws IOException;
}
