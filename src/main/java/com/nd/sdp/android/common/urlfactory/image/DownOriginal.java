/*
 * Builds a CS download URL for the original file. It has no size or extension setters, so url()
 * passes null for both to the ICSManager's downloadUrl after checking that a path or dentry id is
 * set.
 */
package com.nd.sdp.android.common.urlfactory.image;

import android.text.TextUtils;

public final class DownOriginal {

    private String dentryId;

    private String path;

    private String session;

    private String attachment;

    private String name;

    private final ICSManager mIcsManager;

    DownOriginal(ICSManager icsManager) {
        mIcsManager = icsManager;
    }

    DownOriginal() {
        mIcsManager = new CSManagerImpl();
    }

    public DownOriginal attachment() {
        // The flag can only be set to "true"; if it is left unset, null is passed.
        attachment = "true";
        return this;
    }

    public DownOriginal dentryId(String dentryId) {
        this.dentryId = dentryId;
        return this;
    }

    public DownOriginal name(String name) {
        this.name = name;
        return this;
    }

    public DownOriginal path(String path) {
        this.path = path;
        return this;
    }

    public DownOriginal session(String session) {
        this.session = session;
        return this;
    }

    public String url() {
        // Path and dentry id are alternatives, so either one alone passes; both empty throws
        // IllegalArgumentException.
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(dentryId)) {
            throw new IllegalArgumentException("Dentry and Path can not both null");
        }

        return mIcsManager.downloadUrl(dentryId, path, session, null, attachment, name, null);
    }
}
