/*
 * Builds a static CS URL that is addressed by path alone, with no dentry id. url() requires a
 * non-empty path, turns the size bucket into a string and calls the ICSManager's staticUrl with
 * the session, attachment flag, name and extension.
 */
package com.nd.sdp.android.common.urlfactory.image;

import android.text.TextUtils;

public final class Static {

    protected String path;

    protected String session;

    protected String attachment;

    protected String name;

    /**
     * 0 until size() is called; after that, the value of the bucket chosen from the width.
     */
    private int size;

    private String ext = Utils.ext();

    private final ICSManager mIcsManager;

    Static(ICSManager icsManager) {
        mIcsManager = icsManager;
    }

    Static() {
        mIcsManager = new CSManagerImpl();
    }

    public Static attachment() {
        attachment = "true";
        return this;
    }

    public Static ext(String ext) {
        this.ext = ext;
        return this;
    }

    public Static name(String name) {
        this.name = name;
        return this;
    }

    public Static path(String path) {
        this.path = path;
        return this;
    }

    public Static session(String session) {
        this.session = session;
        return this;
    }

    public Static size(int size) {
        this.size = Utils.getSizeFromWidth(size).getSize();
        return this;
    }

    public String url() {
        // There is no dentry id to fall back on, so a null or empty path is rejected.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Path can not be null");
        }
        String sizeString = String.valueOf(size);

        return mIcsManager.staticUrl(path, session, sizeString, attachment, name, ext);
    }
}
