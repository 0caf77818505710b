/*
 * Builds a download URL for the original file, found by dentry id or path with an optional
 * session. It has no size or extension setters: url() always sends size 0 and a null extension,
 * preferring the dentry id when both are set.
 */
package com.nd.sdp.android.common.urlfactory.image.csclient;

import android.text.TextUtils;

import java.util.UUID;

/**
 * down源文件
 */
final public class DownOriginal {

    private final ICSClient mIcsManager;
    private UUID session;
    private String dentryId;
    private String path;
    private String serviceName;

    DownOriginal(String serviceName) {
        this.serviceName = serviceName;
        this.mIcsManager = new CSClientImpl();
    }

    public DownOriginal dentryId(String dentryId) {
        this.dentryId = dentryId;
        return this;
    }

    public DownOriginal path(String path) {
        this.path = path;
        return this;
    }

    public DownOriginal session(UUID session) {
        this.session = session;
        return this;
    }

    public String url() {

        // Empty strings count as missing too, though the message mentions only null.
        if (TextUtils.isEmpty(dentryId) && TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Dentry and Path can not both null");
        }

        try {
            if (!TextUtils.isEmpty(dentryId)) {
                return mIcsManager.clientDownloadUrlByDentry(dentryId, session, 0, serviceName, null);
            } else {
                return mIcsManager.clientDownloadUrlByPath(path, session, 0, serviceName, null);
            }
        } catch (Exception e) {
            // Client exceptions are rethrown unchecked with the original as cause.
            throw new IllegalArgumentException(e);
        }
    }

}
