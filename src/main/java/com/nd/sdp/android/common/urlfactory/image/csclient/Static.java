/*
 * Builds a static-resource URL from a path, optional session, width-derived size and extension,
 * delegating to CSClientImpl.staticUrl. Only the path is required; size stays 0 until size() is
 * called.
 */
package com.nd.sdp.android.common.urlfactory.image.csclient;

import android.text.TextUtils;

import com.nd.sdp.android.common.urlfactory.image.Utils;

import java.util.UUID;

/**
 * 静态资源（包含缩略图）
 */
final public class Static {

    private final ICSClient mCSClient;
    protected UUID session;
    protected String path;
    private String ext = Utils.ext();
    private String serviceName;
    private int size;

    Static(String serviceName) {
        this.serviceName = serviceName;
        mCSClient = new CSClientImpl();
    }

    public Static ext(String ext) {
        this.ext = ext;
        return this;
    }

    public Static path(String path) {
        this.path = path;
        return this;
    }

    public Static session(UUID session) {
        this.session = session;
        return this;
    }

    /**
     * Keeps the size Utils.getSizeFromWidth gives for the width, replacing any earlier value.
     */
    public Static size(int width) {

        this.size = Utils.getSizeFromWidth(width).getSize();

        return this;
    }

    public String url() {

        // Rejects both null and an empty path; serviceName is passed on without a check.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Path can not be null");
        }

        try {
            return mCSClient.staticUrl(serviceName, path, session, size, ext);
        } catch (Exception e) {

            throw new IllegalArgumentException(e);
        }
    }

}
