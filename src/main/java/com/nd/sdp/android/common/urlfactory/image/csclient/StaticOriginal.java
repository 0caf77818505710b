/*
 * Builds a static-resource URL from a path with an optional session and extension, always sending
 * size 0 so no thumbnail size is requested.
 */
package com.nd.sdp.android.common.urlfactory.image.csclient;

import android.text.TextUtils;

import com.nd.sdp.android.common.urlfactory.image.Utils;

import java.util.UUID;

/**
 * 静态资原文件（无缩略图）
 */
final public class StaticOriginal {

    private final ICSClient mCSClient;
    protected UUID session;
    protected String path;
    /**
     * Defaults to Utils.ext(), so an extension is sent even if ext() is never called.
     */
    private String ext = Utils.ext();
    private String serviceName;

    StaticOriginal(String serviceName) {
        this.serviceName = serviceName;
        mCSClient = new CSClientImpl();
    }

    public StaticOriginal ext(String ext) {
        this.ext = ext;
        return this;
    }

    public StaticOriginal path(String path) {
        this.path = path;
        return this;
    }

    public StaticOriginal session(UUID session) {
        this.session = session;
        return this;
    }

    public String url() {

        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Path can not be null");
        }

        try {
            return mCSClient.staticUrl(serviceName, path, session, 0, ext);
        } catch (Exception e) {

            // The thrown exception carries only this fixed message; the client's exception is not
            // attached as a cause.
            throw new IllegalArgumentException("Generate Url Error");
        }
    }

}
