/*
 * Static entry point that forwards ObjectMapper setup and creation to a replaceable
 * IObjectMapperHelper, which defaults to ObjectMapperHelperImp. setObjectMapperHelper swaps the
 * delegate for all later calls. If the delegate is set to null, buildObjectMapper does nothing and
 * getObjectMapper returns null.
 */
package com.nd.smartcan.commons.utilsimp.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.helper.IObjectMapperHelper;

/**
 * json解析时对ObjectMapper初始化封装类
 */
public class ObjectMapperHelper {
    // objectMapper扩展接口
    private static IObjectMapperHelper mObjectMapperHelper = new ObjectMapperHelperImp();

    /**
     * 私有化构造函数
     */
    private ObjectMapperHelper() {}

    public static void buildObjectMapper(ObjectMapper objectMapper) {
        if (null != mObjectMapperHelper) {
            mObjectMapperHelper.buildObjectMapper(objectMapper);
        }
    }

    public static ObjectMapper getObjectMapper() {
        if (null != mObjectMapperHelper) {
            return mObjectMapperHelper.getObjectMapper();
        }
        return null;
    }

    public static void setObjectMapperHelper(IObjectMapperHelper objectMapperHelper) {
        mObjectMapperHelper = objectMapperHelper;
    }
}
