/*
 * Static entry points that each return a new builder for one kind of CS URL (download, real or
 * static, scaled or original), all backed by the default manager. appendUpon instead wraps an
 * existing URL so its size and ext query parameters can be rewritten.
 */
package com.nd.sdp.android.common.urlfactory.image;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class ImageUrlFactory {


    public static DownOriginal downOriginUrl() {
        return new DownOriginal();
    }

    public static RealOriginal realOriginUrl() {
        return new RealOriginal();
    }

    public static StaticOriginal staticOriginUrl() {
        return new StaticOriginal();
    }

    public static Down downUrl() {
        return new Down();
    }

    public static Real realUrl() {
        return new Real();
    }

    public static Static staticUrl() {
        return new Static();
    }

    public static UrlAppender appendUpon(@NonNull String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url cannot be empty");
        }
        return new UrlAppender(url);
    }


}
