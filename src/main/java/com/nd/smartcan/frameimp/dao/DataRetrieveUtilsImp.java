/*
 * Converts cache objects to strings for the JS side. When JSON conversion fails it logs a warning
 * under TAG instead of throwing.
 */
package com.nd.smartcan.frameimp.dao;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;

/**
 * 字符串原样返回，其它对象转成 JSON；null 或转换失败时为 ""
 */
public class DataRetrieveUtilsImp implements IDataRetrieveUtils {
    private static final String TAG = "DataRetrieveUtilsImp";

    @Override
    public String objectToString(Object obj) {
        if (obj == null) {
            return "";
        }
        // Strings are not JSON-quoted, e.g. abc comes back as abc, not "abc".
        if (obj instanceof String) {
            return (String) obj;
        }
        try {
            return JsonUtils.obj2json(obj);
        } catch (Exception e) {
            Logger.w(TAG, "objectToString: " + e.getMessage());
            return "";
        }
    }
}
