package com.nd.smartcan.core.restful;

/**
 * 请求参数的编码方式
 */
public enum ParamsType {
    /** application/json */
    JSON,
    /** application/x-www-form-urlencoded */
    FORM
}
