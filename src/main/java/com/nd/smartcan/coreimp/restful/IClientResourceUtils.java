/*
 * Pluggable builder that ClientResourceUtils.genTypedOutput uses, once installed, for FORM bodies
 * that have no files. It receives the raw string, the body object and the parameter map, and it
 * also converts objects to string maps.
 */
package com.nd.smartcan.coreimp.restful;

import com.nd.android.smartcan.network.mime.TypedOutput;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * 表单请求体的生成
 */
public interface IClientResourceUtils {

    TypedOutput getFormTypedOutput(String paramsString, Object postBody, Map<String, String> queryParams)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException;

    Map<String, String> turnObjToMap(Object obj)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException;
}
