/*
 * Defines each backend base URL as a constant resolved once, at class initialization and in
 * declaration order. Each UrlGroup lists three candidates, and resolveUrl takes the production one
 * and passes it through local. local can reroute a URL through a server named by the goots.server
 * system property, keeping the original host as the first path segment. Because the property is
 * read while the fields initialize, setting it later affects only later direct calls to local, not
 * these constants.
 */
package cn.edu.pellazo.aicfe.goots.net;

public class ServerUrls {
    public static final String apiUrl = resolveUrl(new UrlGroup(
            "http://203.0.113.10/api/",
            "http://172.24.227.98/api/",
            "https://portal.example/api/"));
    public static final String questionPreUrl = resolveUrl(new UrlGroup(
            "http://172.16.185.134/question-pre/",
            "http://download.vendor.example/files/policy/",
            "http://download.vendor.example/files/policy/"));
    public static final String hssApiUrl = resolveUrl(new UrlGroup(
            "http://203.0.113.10/hss-api/",
            "http://172.24.227.98/hss-api/",
            "https://api.portal.example/"));
    public static final String hssBoardUrl = resolveUrl(new UrlGroup(
            "http://203.0.113.10/hss-api/",
            "http://172.24.227.98/hss-api/",
            "https://board.portal.example/"));
    public static final String apiUrlAlt = resolveUrl(new UrlGroup(
            "http://203.0.113.10/api/",
            "http://172.24.227.98/api/",
            "https://portal.example/api/"));
    public static final String resourceUrl = resolveUrl(new UrlGroup(
            "http://203.0.113.10/resource/",
            "http://172.24.227.98/resource/",
            "https://portal.example/resource/"));
    public static final String faqUrl = resolveUrl(new UrlGroup(
            "http://203.0.113.10/faq/",
            "http://172.24.227.98/faq/",
            "https://portal.example/faq/"));
    public static final String ndrGatewayUrl = resolveUrl(new UrlGroup(
            "https://ndr-gateway.beta.101.com/",
            "https://ndr-gateway.sdp.101.com/",
            "https://ndr-gateway.sdp.101.com/"));
    public static final String dtsUrl = resolveUrl(new UrlGroup(
            "http://203.0.113.10/dts/",
            "http://172.24.227.98/dts/",
            "https://portal.example/dts/"));
    public static final String filesUrl = resolveUrl(new UrlGroup(
            "http://203.0.113.10/files/wap/",
            "http://172.24.227.98/files/wap/",
            "https://files.portal.example/public/ot/"));
    public static final String baseUrl = resolveUrl(new UrlGroup(
            "http://203.0.113.10/",
            "http://172.24.227.98/",
            "https://portal.example/"));
    public static final String intranetBaseUrl = resolveUrl(new UrlGroup(
            "http://172.24.227.98/",
            "http://172.24.227.98/",
            "https://portal.example/"
    ));


    /**
     * The query string holds its own redirect URI. local looks only at the first "://" and the
     * first slash after it, so the embedded URI is carried along unchanged and only the
     * authorization host is rewritten.
     */
    public static final String oauthAuthorizeUrl = resolveUrl(new UrlGroup(
            "http://203.0.113.20:18000/am/oauth2/authorize?service=initService&response_type=code&client_id=TEST_CLIENT_ID&scope=uid+cn+userIdCode+tokenId&redirect_uri=http://172.24.227.98/?state=app&decision=Allow",
            "http://203.0.113.20:18000/am/oauth2/authorize?service=initService&response_type=code&client_id=TEST_CLIENT_ID&scope=uid+cn+userIdCode+tokenId&redirect_uri=http://172.24.227.98/?state=app&decision=Allow",
            "https://auth.portal.example/am/oauth2/authorize?service=initService&response_type=code&client_id=CLIENT_ID&scope=uid+cn+userIdCode+tokenId&redirect_uri=https://portal.example/?state=app&decision=Allow"));

    // Always resolves to the production endpoint.
    private static String resolveUrl(UrlGroup group) {
        return local(group.getProdUrl());
    }

    /**
     * With the setting goots.server, scheme://HOST[:port]/PATH becomes ${goots.server}/HOST/PATH;
     * without it the url is returned as it is.
     */
    public static String local(String url) {
        // The property is read on every call, not cached.
        String server = System.getProperty("goots.server");
        // URLs that already start with the server pass through unchanged, so a rewritten URL is
        // never prefixed twice.
        if (server == null || server.isEmpty() || url == null || url.startsWith(server)) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        String rest = url.substring(scheme + 3);
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        // A trailing slash on the server is not doubled: "S/" and "S" both yield "S/h/…".
        return (server.endsWith("/") ? server : server + "/") + host + (slash < 0 ? "/" : rest.substring(slash));
    }

    /**
     * The constructor's argument order decides which string getProdUrl returns, so the third
     * argument of each group above is the one resolved.
     */
    private static class UrlGroup {
        private String devUrl;
        private String testUrl;
        private String prodUrl;

        public UrlGroup(String devUrl, String testUrl, String prodUrl) {
            this.devUrl = devUrl;
            this.testUrl = testUrl;
            this.prodUrl = prodUrl;
        }


        public String getProdUrl() {
            return prodUrl;
        }

    }
}
