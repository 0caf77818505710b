/*
 * Builds a static CS URL for the original file. url() requires a non-empty path and calls
 * staticUrl with null size and extension, so only path, session, attachment flag and name are
 * passed.
 */
package com.nd.sdp.android.common.urlfactory.image;

import android.text.TextUtils;

public final class StaticOriginal {

    private String path;

    private String session;

    private String attachment;

    private String name;

    private final ICSManager mIcsManager;

    StaticOriginal(ICSManager icsManager) {
        mIcsManager = icsManager;
    }

    StaticOriginal() {
        mIcsManager = new CSManagerImpl();
    }

    public StaticOriginal attachment() {
        attachment = "true";
        return this;
    }

    public StaticOriginal name(String name) {
        this.name = name;
        return this;
    }

    public StaticOriginal path(String path) {
        this.path = path;
        return this;
    }

    public StaticOriginal session(String session) {
        this.session = session;
        return this;
    }

    public String url() {
        // TextUtils.isEmpty covers both null and "", so either one throws
        // IllegalArgumentException.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Path can not be null");
        }
        return mIcsManager.staticUrl(path, session, null, attachment, name, null);
    }
}
