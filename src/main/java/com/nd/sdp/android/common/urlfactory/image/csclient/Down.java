/*
 * Builds a download URL for one stored file, found by dentry id or by path, with optional session,
 * size and extension. Setters store values and return this for chaining; url() then picks the
 * lookup and delegates to a CSClientImpl created per builder.
 */
package com.nd.sdp.android.common.urlfactory.image.csclient;

import android.text.TextUtils;

import com.nd.sdp.android.common.urlfactory.image.Utils;

import java.util.UUID;

/**
 * down源文件
 */
final public class Down {

    private final ICSClient mIcsManager;
    private UUID session;
    private String dentryId;
    private String path;
    private String serviceName;

    /**
     * Defaults to Utils.ext(), so url() sends an extension even when ext() is never called.
     */
    private String ext = Utils.ext();
    private int size;

    Down(String serviceName) {
        this.serviceName = serviceName;
        this.mIcsManager = new CSClientImpl();
    }

    public Down dentryId(String dentryId) {
        this.dentryId = dentryId;
        return this;
    }

    public Down ext(String ext) {
        this.ext = ext;
        return this;
    }

    public Down path(String path) {
        this.path = path;
        return this;
    }

    public Down session(UUID session) {
        this.session = session;
        return this;
    }

    /**
     * Stores the size Utils.getSizeFromWidth maps the width to, not the width itself; without this
     * call size stays 0.
     */
    public Down size(int width) {

        this.size = Utils.getSizeFromWidth(width).getSize();

        return this;
    }

    public String url() {

        // TextUtils.isEmpty treats both null and "" as missing, so an empty id with an empty path
        // is rejected.
        if (TextUtils.isEmpty(dentryId) && TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Dentry and Path can not both null");
        }

        try {
            // A dentry id takes precedence; path is used only when the id is empty.
            if (!TextUtils.isEmpty(dentryId)) {
                return mIcsManager.clientDownloadUrlByDentry(dentryId, session, size, serviceName, ext);
            } else {
                return mIcsManager.clientDownloadUrlByPath(path, session, size, serviceName, ext);
            }
        } catch (Exception e) {
            // Checked client exceptions are rethrown unchecked, with the original kept as the
            // cause.
            throw new IllegalArgumentException(e);
        }
    }

}
