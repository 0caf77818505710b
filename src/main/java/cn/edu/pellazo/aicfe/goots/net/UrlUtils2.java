package cn.edu.pellazo.aicfe.goots.net;

import android.text.TextUtils;

/**
 * Full addresses of the files, images and media the server names by path.
 */
public class UrlUtils2 {

    /**
     * A path is joined to the files server (one "/" between them); a full http(s) address is kept.
     * Either is passed through ServerUrls.local, so the goots.server setting applies to it. Null
     * or empty gives "".
     */
    public static String getFullUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return ServerUrls.local(url);
        }
        String base = ServerUrls.filesUrl;
        return ServerUrls.local(base + (url.startsWith("/") ? url.substring(1) : url));
    }
}
