/*
 * Builds a real CS URL for the original file. It applies the same path-or-dentry check and host
 * choice as the scaled real builder, but always passes null for size and extension.
 */
package com.nd.sdp.android.common.urlfactory.image;

import android.text.TextUtils;

public final class RealOriginal {

    private String dentryId;

    private String path;

    private String session;

    private String attachment;

    private String name;

    /**
     * Optional; while it is empty, url() calls the realUrl overload that takes no host.
     */
    private String host;

    private final ICSManager mIcsManager;

    RealOriginal(ICSManager icsManager) {
        mIcsManager = icsManager;
    }

    RealOriginal() {
        mIcsManager = new CSManagerImpl();
    }

    public RealOriginal attachment() {
        attachment = "true";
        return this;
    }

    public RealOriginal dentryId(String dentryId) {
        this.dentryId = dentryId;
        return this;
    }

    public RealOriginal host(String host) {
        this.host = host;
        return this;
    }

    public RealOriginal name(String name) {
        this.name = name;
        return this;
    }

    public RealOriginal path(String path) {
        this.path = path;
        return this;
    }

    public RealOriginal session(String session) {
        this.session = session;
        return this;
    }

    public String url() {
        // Either a path or a dentry id alone is enough; only both empty throws.
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(dentryId)) {
            throw new IllegalArgumentException("Dentry and Path can not both null");
        }

        if (TextUtils.isEmpty(host)) {
            return mIcsManager.realUrl(dentryId, path, session, null, attachment, name, null);
        } else {
            return mIcsManager.realUrl(host, dentryId, path, session, null, attachment, name, null);
        }
    }
}
