/*
 * Adds token authorization to a download URL for the failover downloader. When a token getter is
 * present, addUrlAuth checks that a dentry id or path is set and that a service config exists. It
 * then gets a token through the shared TokenCacheManager, requires non-empty token, policy and
 * expireAt values, and appends them as query parameters. isPrivate is true only when a token
 * getter was supplied; with no getter the URL is returned unchanged.
 */
package com.nd.smartcan.content.obj.download;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.TokenCacheManager;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.content.obj.upload.dao.UploadRestDAO;

public class FileDownLoaderByToken extends BaseFailoverFileDownloader {

    private static final String TAG = "FileDownLoaderByToken";
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    IGetToken iGetToken;
    String serviceName;
    String path = null;
    String dentryId = null;
    String tokenParams = "";

    /**
     * <pre> 构造函数 </pre>
     *
     * @param iGetToken  获取Token的实现类。
     * @param dentryId   文件标识。
     * @param serviceName 使用的业务平台
     */
    public FileDownLoaderByToken(IGetToken iGetToken, String path, String dentryId, String tokenParams, String serviceName) {
        super(serviceName);
        this.iGetToken = iGetToken;
        this.path = path;
        this.dentryId = dentryId;
        this.tokenParams = tokenParams;
        this.serviceName = serviceName;
    }

    @Override
    public String addUrlAuth(String requestUrl) throws Exception {
        String fileUrl = requestUrl;
        if (iGetToken != null) {

            /// 参数校验
            if (dentryId == null && path == null) {
                throw new Exception("dentryId、path must not be null");
            }

            ServiceConfig config = new UploadRestDAO().getServiceConfig(serviceName);
            if (config == null) {
                throw new Exception("serviceConfig must not be null");
            }

            /*****获取对应的token******/
            IGetToken.TokenType type = null;
            // If both dentryId and path are set, the path check runs second, so DOWNLOAD_PATH
            // wins.
            if (dentryId != null) {
                type = IGetToken.TokenType.DOWNLOAD_ID;
            }
            if (path != null) {
                type = IGetToken.TokenType.DOWNLOAD_PATH;
            }
            TokenInfo tokenInfo = TokenCacheManager.getInstance().getToken(type,path,dentryId,tokenParams, iGetToken);
            if (tokenInfo == null) {
                throw new Exception("tokenInfo must not be null");
            }

            /// 再次校验
            String token = tokenInfo.token;
            if (token == null || token.equals("")) {
                throw new Exception("token must not be null");
            }

            String policy = tokenInfo.policy;
            if (policy == null || policy.equals("")) {
                throw new Exception("policy must not be null");
            }

            String expire_at = tokenInfo.expireAt;
            if (expire_at == null || expire_at.equals("")) {
                throw new Exception("expire_at must not be null");
            }

            //// 构建URL
            StringBuilder sb = new StringBuilder();
            // Each parameter is appended with "&", so requestUrl must already contain a query
            // string. Only expireAt is URL-encoded; token and policy are appended exactly as the
            // cache returned them.
            sb.append(fileUrl);
            sb.append("&token=").append(tokenInfo.token);
            sb.append("&policy=").append(tokenInfo.policy);
            sb.append("&expireAt=").append(Utils.urlEncode(tokenInfo.expireAt));
            fileUrl = sb.toString();
        }
        // 针对授权的，连接已经带上了身份验证

        return fileUrl;
    }

    @Override
    boolean isPrivate() {
        return iGetToken != null;
    }

}
