/*
 * Chooses the S3 upload adapter for an auth type: TOKEN yields the token adapter, and any other
 * value, null included, yields the session adapter.
 */
package com.nd.smartcan.content.obj.upload.adapter;

/**
 * 按鉴权方式给出上传平台适配（目前的平台都走 S3 协议）
 */
public class PlatformAdapterBuilder {
    public enum Type {
        SESSION, TOKEN
    }

    public static PlatformAdapter builder(String platform, Type type) {
        return type == Type.TOKEN ? new S3AdapterByToken() : new S3AdapterBySession();
    }
}
