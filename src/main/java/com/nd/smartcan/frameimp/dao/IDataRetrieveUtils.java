package com.nd.smartcan.frameimp.dao;

/**
 * 把数据对象转成交给 JS 的字符串
 */
public interface IDataRetrieveUtils {
    String objectToString(Object obj);
}
