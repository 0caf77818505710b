/*
 * Supplies the multipart upload steps for covering an existing entry identified by a dentry id.
 * Each token request signs the caller's path with the dentry id and then calls the adapter's ById
 * method with the id parsed as a UUID. Validation builds a signed query string and sends it
 * through the adapter. Local keys and copy names are derived from the dentry id.
 */
package com.nd.smartcan.content.obj.upload.helper;

import com.nd.smartcan.commons.util.security.MD5;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.TokenCacheManager;
import com.nd.smartcan.content.obj.upload.adapter.PlatformAdapter;
import com.nd.smartcan.content.obj.utils.HostUtils;
import com.nd.smartcan.content.obj.utils.RequestUtil;
import com.nd.smartcan.content.s3.model.S3UpLoadToken;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Map;
import java.util.UUID;

public class S3MultiCoverUploadByIdHelper extends IS3MultiUploadHelper{
    /**
     * Must be a UUID string, because every token method parses it with UUID.fromString, which
     * throws IllegalArgumentException otherwise.
     */
    private String mDentryId ;
    private PlatformAdapter mPlatformAdapter;

    public S3MultiCoverUploadByIdHelper(String dentryId, PlatformAdapter platformAdapter){
        mDentryId= dentryId;
        mPlatformAdapter = platformAdapter;
    }

    @Override
    public Dentry valid(String serviceName, S3UpLoadToken s3UpLoadToken, int scope, IGetToken getToken) throws Exception {
        String pathVal = getValidPath(serviceName, s3UpLoadToken, scope, getToken);
        // Puts the API host that HostUtils resolves for the service in front of the relative path,
        // giving the full URL the adapter calls.
        String url = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + pathVal;

        return mPlatformAdapter.valid(url);
    }

    @Override
    public String getValidPath(String serviceName, S3UpLoadToken s3UpLoadToken, int scope, IGetToken getToken) throws DaoException {
        StringBuilder builder = new StringBuilder();
        builder.append("serviceName").append("=").append(serviceName)
                .append("&").append("inodeId").append("=").append(s3UpLoadToken.mINodeId)
                .append("&").append("dentryId").append("=").append(mDentryId)
                .append("&").append("scope").append("=").append(scope);

        // The unsigned parameters are captured before any token fields are added, because the
        // token is requested for exactly this string; it is keyed by the dentry id rather than by
        // a path.
        String startParams = builder.toString();
        TokenInfo tokenInfo = TokenCacheManager.getInstance().getToken(IGetToken.TokenType.VALID, null,mDentryId, startParams, getToken);
        // The signing fields go after the signed parameters, and only the date is URL-encoded on
        // the way in.
        builder.append("&").append("token").append("=").append(tokenInfo.token)
                .append("&").append("policy").append("=").append(tokenInfo.policy)
                .append("&").append("date").append("=").append(Utils.urlEncode(tokenInfo.dateTime));

        return "dentries/actions/valid" + "?" + builder.toString();
    }

    @Override
    public String getInitiateUploadToken(String path, String contentType, long fileLength, Map<String, Object> expandInfo, IGetToken getToken) throws Exception {
        // Signs the caller's path for direct upload, passing the dentry id where the path-based
        // helpers pass a joined file path.
        String urlToken = RequestUtil.urlAddTokenParams(path, IGetToken.TokenType.UPLOAD_DIRECT, null,mDentryId, getToken);
        String s3TokenInfo = mPlatformAdapter.getInitiateMultipartUploadTokenById(urlToken, UUID.fromString(mDentryId), contentType, fileLength, expandInfo);

        return s3TokenInfo;
    }

    @Override
    public String getUploadPartToken(String path, String uploadId, Map<String, Object> expandInfo, IGetToken getToken) throws Exception {
        String urlToken = RequestUtil.urlAddTokenParams(path, IGetToken.TokenType.UPLOAD_DIRECT, null,mDentryId, getToken);
        // Same signing as the initiate step; uploadId goes to the adapter unchanged.
        String s3TokenInfo = mPlatformAdapter.getMultipartUploadPartTokenById(urlToken, UUID.fromString(mDentryId), uploadId, expandInfo);

        return s3TokenInfo;
    }

    @Override
    public String getCompleteUploadToken(String path, String uploadId,Map<String, Object> expandInfo, IGetToken getToken) throws Exception {
        String urlToken = RequestUtil.urlAddTokenParams(path, IGetToken.TokenType.UPLOAD_DIRECT, null, mDentryId, getToken);
        // Same signing again; the adapter's complete call receives the same dentry UUID and
        // uploadId as the part calls.
        String s3TokenInfo = mPlatformAdapter.getCompleteMultipartUploadTokenById(urlToken, UUID.fromString(mDentryId), uploadId, expandInfo);

        return s3TokenInfo;
    }

    @Override
    public String getLocalKey(String dfsId, int offset) {
        StringBuffer localKey = new StringBuffer();
        // For example, dfsId "f1" and dentry "d1" give the MD5 of "f1DENTRY_IDd1" followed by
        // "_d1"; the literal tag makes the hashed input differ from the path-based helpers' input.
        localKey.append(MD5.getMD5(dfsId + "DENTRY_ID" + mDentryId)).append("_").append(mDentryId);

        return localKey.toString();
    }

    @Override
    public String getCopyFileName() {
        // The dentry id also serves as the copy file name.
        return mDentryId;
    }
}
