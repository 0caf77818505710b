package com.nd.apm;

/**
 * 采集器的类型；NONE 表示不属于任何采集器
 */
public enum QCType {
    NONE
}
