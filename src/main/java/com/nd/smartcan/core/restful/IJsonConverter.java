/*
 * Custom response parsing that ClientResourceUtils.stringToObj casts to the caller's type.
 */
package com.nd.smartcan.core.restful;

/**
 * 自定义的响应解析
 */
public interface IJsonConverter {

    Object toObject(String json) throws ResourceException;
}
