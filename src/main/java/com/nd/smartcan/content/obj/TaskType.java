/*
 * Transfer direction; each constant holds the lowercase key returned by getType.
 */
package com.nd.smartcan.content.obj;

/**
 * 传输任务的类型；type 是服务配置里传输策略的键
 */
public enum TaskType {
    DOWNLOAD("download"), UPLOAD("upload");

    private final String type;

    TaskType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
