/*
 * Builds content-service URLs for downloading by dentry or path, for direct downloads and for
 * static paths. Each URL is a host plus a fixed endpoint plus a query string from query, which
 * adds only non-empty parameters, in a fixed order, with URL-encoded values.
 */
package com.nd.smartcan.content;

import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 内容服务文件地址的拼装：下载地址、直接下载地址和静态地址。
 * 主机取自 GlobalHttpConfig 的 ContentDownBaseUrl（形如 http://host/v0.1/）。
 */
public final class CsManager {
    /** 图片缩略图尺寸 */
    public enum CS_FILE_SIZE {
        SIZE_80(80), SIZE_120(120), SIZE_160(160), SIZE_240(240), SIZE_320(320), SIZE_480(480), SIZE_640(640),
        SIZE_960(960);

        private final int size;

        CS_FILE_SIZE(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }

    private CsManager() {
    }

    /**
     * Reads the configured download base URL; when nothing is bound the host is "", so the built
     * URLs start with the endpoint path.
     */
    private static String downHost() {
        Object host = GlobalHttpConfig.getArgument(CsBaseManager.DOWNLOAD_BASEURL_KEY);
        return host == null ? "" : host.toString();
    }

    private static String query(String dentry, String path, String session, String size, String attachment,
                                String name, String ext) {
        StringBuilder sb = new StringBuilder();
        append(sb, "dentryId", dentry);
        append(sb, "path", path);
        append(sb, "session", session);
        append(sb, "size", size);
        append(sb, "attachment", attachment);
        append(sb, "name", name);
        append(sb, "ext", ext);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (value != null && value.length() > 0) {
            // The first parameter present gets '?' and later ones get '&', e.g. dentry "a b" and
            // size "80" give "?dentryId=a+b&size=80".
            sb.append(sb.length() == 0 ? '?' : '&').append(key).append('=').append(encode(value));
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** 下载地址（服务端按需跳转） */
    public static String getDownCsUrlByRange(String dentry, String path, String session, String size,
                                             String attachment, String name, String ext) {
        // The host is concatenated as it is, so the configured base URL must end with "/", like
        // the form described on this class.
        return downHost() + "download" + query(dentry, path, session, size, attachment, name, ext);
    }

    /** 直接下载地址 */
    public static String getRealUrl(String dentry, String path, String session, String size, String attachment,
                                    String name, String ext) {
        return getRealUrl(downHost(), dentry, path, session, size, attachment, name, ext);
    }

    public static String getRealUrl(String host, String dentry, String path, String session, String size,
                                    String attachment, String name, String ext) {
        if (host == null) {
            host = "";
        }
        if (host.length() > 0 && !host.endsWith("/")) {
            host += "/";
        }
        return host + "download/actions/direct" + query(dentry, path, session, size, attachment, name, ext);
    }

    /** 按路径的静态地址：host/v0.1/{session}/static{path}，无 session 时为 host/v0.1/static{path} */
    public static String getDownCsUrlByStatic(String path, String session, String size, String attachment,
                                              String name, String ext) {
        // Adds a leading slash when missing, e.g. "a/b.jpg" becomes "/a/b.jpg"; with session "s"
        // the result is the host plus "s/static/a/b.jpg" plus any size, attachment, name or ext
        // query.
        String p = path == null ? "" : (path.startsWith("/") ? path : "/" + path);
        // dentry, path and session are passed as null, so they appear only in the URL path and not
        // again in the query.
        return downHost() + (session == null || session.length() == 0 ? "" : session + "/") + "static" + p + query(null, null, null, size, attachment, name, ext);
    }
}
