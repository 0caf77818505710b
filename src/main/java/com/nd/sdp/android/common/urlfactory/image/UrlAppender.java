/*
 * Rewrites query parameters of an existing URL. Each ext or size call replaces or adds one
 * parameter in the held Uri, and url() returns its current string form.
 */
package com.nd.sdp.android.common.urlfactory.image;

import android.net.Uri;

import com.nd.smartcan.content.CsManager;

import java.util.Set;

public final class UrlAppender {

    private Uri mBuildUpon;

    UrlAppender(String url) {
        mBuildUpon = Uri.parse(url);
    }

    /**
     * Rebuilds the whole query: other keys keep their order and value, the matching key gets
     * newValue, and a missing key is appended at the end. For example, "a?size=80&x=1" with size
     * "320" becomes "a?size=320&x=1". Repeated keys collapse to one entry holding their first
     * value.
     */
    private static Uri replaceUriParameter(Uri uri, String key, String newValue) {
        final Set<String> keys = uri.getQueryParameterNames();
        final Uri.Builder b = uri.buildUpon().clearQuery();
        boolean replaced = false;
        for (String aKey : keys) {
            String value;
            if (aKey.equals(key)) {
                value = newValue;
                replaced = true;
            } else {
                value = uri.getQueryParameter(aKey);
            }
            b.appendQueryParameter(aKey, value);
        }

        if (!replaced) {
            b.appendQueryParameter(key, newValue);
        }

        return b.build();
    }

    public UrlAppender ext() {
        mBuildUpon = replaceUriParameter(mBuildUpon, "ext", Utils.ext());
        return this;
    }

    public UrlAppender size(int size) {
        CsManager.CS_FILE_SIZE fileSize = Utils.getSizeFromWidth(size);
        mBuildUpon = replaceUriParameter(mBuildUpon, "size", String.valueOf(fileSize.getSize()));
        return this;
    }


    public String url() {
        return mBuildUpon.toString();
    }

}
