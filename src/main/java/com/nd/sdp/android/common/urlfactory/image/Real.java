/*
 * Builds a "real" CS URL for a scaled image. url() requires a path or dentry id, turns the size
 * bucket into a string and chooses the realUrl overload by whether a host was given.
 */
package com.nd.sdp.android.common.urlfactory.image;

import android.text.TextUtils;

public final class Real {

    private String dentryId;

    private String path;

    private String session;

    private String attachment;

    private String name;

    private String ext = Utils.ext();

    /**
     * Holds the CS size value from Utils.getSizeFromWidth, or 0 if size() is never called.
     */
    private int size;

    private String host;

    private final ICSManager mIcsManager;

    Real(ICSManager icsManager) {
        mIcsManager = icsManager;
    }

    Real() {
        mIcsManager = new CSManagerImpl();
    }

    public Real attachment() {
        attachment = "true";
        return this;
    }

    public Real dentryId(String dentryId) {
        this.dentryId = dentryId;
        return this;
    }

    public Real ext(String ext) {
        this.ext = ext;
        return this;
    }

    public Real host(String host) {
        this.host = host;
        return this;
    }

    public Real name(String name) {
        this.name = name;
        return this;
    }

    public Real path(String path) {
        this.path = path;
        return this;
    }

    public Real session(String session) {
        this.session = session;
        return this;
    }

    public Real size(int size) {
        // For example, a width of 500 is below 640, so the SIZE_480 bucket's value is stored.
        this.size = Utils.getSizeFromWidth(size).getSize();
        return this;
    }

    public String url() {
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(dentryId)) {
            throw new IllegalArgumentException("Dentry and Path can not both null");
        }
        String sizeString = String.valueOf(size);
        // A null or empty host uses the seven-argument overload; a non-empty host is passed
        // through to the eight-argument one.
        if (TextUtils.isEmpty(host)) {
            return mIcsManager.realUrl(dentryId, path, session, sizeString, attachment, name, ext);
        } else {
            return mIcsManager.realUrl(host, dentryId, path, session, sizeString, attachment, name, ext);
        }
    }
}
