/*
 * Builds a CS download URL for a scaled image through chained setters that return this. url()
 * checks that a path or dentry id is set, turns the stored size into a string and hands all fields
 * to the injected or default ICSManager's downloadUrl.
 */
package com.nd.sdp.android.common.urlfactory.image;

import android.text.TextUtils;

public final class Down {

    private String dentryId;

    private String path;

    private String session;

    private int size;

    private String attachment;

    private String name;

    /**
     * Defaults to Utils.ext(): webp on API 18 and up, jpg below.
     */
    private String ext = Utils.ext();

    private final ICSManager mIcsManager;

    Down(ICSManager icsManager) {
        mIcsManager = icsManager;
    }

    Down() {
        mIcsManager = new CSManagerImpl();
    }

    public Down attachment() {
        attachment = "true";
        return this;
    }

    public Down dentryId(String dentryId) {
        this.dentryId = dentryId;
        return this;
    }

    public Down ext(String ext) {
        this.ext = ext;
        return this;
    }

    public Down name(String name) {
        this.name = name;
        return this;
    }

    public Down path(String path) {
        this.path = path;
        return this;
    }

    public Down session(String session) {
        this.session = session;
        return this;
    }

    public Down size(int size) {
        // Stores the bucket value, not the width given: for example, a width of 200 stores the
        // SIZE_160 bucket's value.
        this.size = Utils.getSizeFromWidth(size).getSize();
        return this;
    }


    public String url() {
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(dentryId)) {
            throw new IllegalArgumentException("Dentry and Path can not both null");
        }
        // If size() was never called, the size stays 0 and is sent as "0".
        String sizeString = String.valueOf(size);

        return mIcsManager.downloadUrl(dentryId, path, session, sizeString, attachment, name, ext);
    }
}
