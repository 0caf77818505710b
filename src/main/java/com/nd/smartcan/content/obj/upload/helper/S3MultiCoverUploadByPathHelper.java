/*
 * Supplies the multipart upload steps for covering a file addressed by a folder path and a name.
 * Token requests are signed against the joined path mPath + "/" + mName, then sent to the
 * adapter's ByPath calls with the name and the path given separately. Validation builds a signed
 * query from the upload token's own path and sends it through the adapter. Local keys and copy
 * names are based on the name.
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

public class S3MultiCoverUploadByPathHelper extends IS3MultiUploadHelper {
    private String mName;
    /**
     * Folder part of the target; it is joined to mName with one "/", so "/docs" and "a.txt" give
     * "/docs/a.txt".
     */
    private String mPath;
    private PlatformAdapter mPlatformAdapter;

    public S3MultiCoverUploadByPathHelper(String name, String path, PlatformAdapter platformAdapter) {
        mName = name;
        mPath = path;
        mPlatformAdapter = platformAdapter;
    }

    @Override
    public Dentry valid(String serviceName, S3UpLoadToken s3UpLoadToken, int scope, IGetToken getToken) throws Exception {
        String pathVal = getValidPath(serviceName, s3UpLoadToken, scope, getToken);
        // Puts the API host resolved for the service in front of the relative path to form the URL
        // the adapter validates.
        String url = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + pathVal;

        return mPlatformAdapter.valid(url);
    }

    @Override
    public String getValidPath(String serviceName, S3UpLoadToken s3UpLoadToken, int scope, IGetToken getToken) throws DaoException {
        StringBuilder builder = new StringBuilder();
        builder.append("serviceName").append("=").append(serviceName)
                .append("&").append("inodeId").append("=").append(s3UpLoadToken.mINodeId)
                .append("&").append("path").append("=").append(s3UpLoadToken.mPath)
                .append("&").append("scope").append("=").append(scope);

        // The unsigned parameters are captured before signing; the token is keyed by
        // s3UpLoadToken.mPath, the path carried by the upload token, not by this helper's mPath
        // and mName.
        String startParams = builder.toString();
        TokenInfo tokenInfo = TokenCacheManager.getInstance().getToken(IGetToken.TokenType.VALID, s3UpLoadToken.mPath, null, startParams, getToken);
        // Token, policy and date are appended after the signed part, and only the date is
        // URL-encoded here.
        builder.append("&").append("token").append("=").append(tokenInfo.token)
                .append("&").append("policy").append("=").append(tokenInfo.policy)
                .append("&").append("date").append("=").append(Utils.urlEncode(tokenInfo.dateTime));

        return "dentries/actions/valid" + "?" + builder.toString();
    }

    @Override
    public String getInitiateUploadToken(String path, String contentType, long fileLength, Map<String, Object> expandInfo, IGetToken getToken) throws Exception {
        // Signs the caller's path for direct upload against the joined file path, with no dentry
        // id.
        String urlToken = RequestUtil.urlAddTokenParams(path, IGetToken.TokenType.UPLOAD_DIRECT,mPath + "/" + mName,null, getToken);
        String s3TokenInfo = mPlatformAdapter.getInitiateMultipartUploadTokenByPath(urlToken, mName, mPath, contentType, fileLength, expandInfo);

        return s3TokenInfo;
    }

    @Override
    public String getUploadPartToken(String path, String uploadId, Map<String, Object> expandInfo, IGetToken getToken) throws Exception {
        String urlToken = RequestUtil.urlAddTokenParams(path, IGetToken.TokenType.UPLOAD_DIRECT, mPath + "/" + mName,null, getToken);
        // uploadId goes to the adapter unchanged, together with the name and folder path given
        // separately.
        String s3TokenInfo = mPlatformAdapter.getMultipartUploadPartTokenByPath(urlToken, mName, mPath, uploadId, expandInfo);

        return s3TokenInfo;
    }

    @Override
    public String getCompleteUploadToken(String path, String uploadId, Map<String, Object> expandInfo, IGetToken getToken) throws Exception {
        String urlToken = RequestUtil.urlAddTokenParams(path, IGetToken.TokenType.UPLOAD_DIRECT, mPath + "/" + mName, null,getToken);
        // Uses the same joined path for signing as the initiate and part steps.
        String s3TokenInfo = mPlatformAdapter.getCompleteMultipartUploadTokenByPath(urlToken, mName, mPath, uploadId, expandInfo);

        return s3TokenInfo;
    }

    @Override
    public String getLocalKey(String dfsId, int offset) {
        StringBuffer localKey = new StringBuffer();
        // For example, dfsId "f1", path "/docs" and name "a.txt" give the MD5 of
        // "f1FILE_PATH/docsa.txt" followed by "_a.txt"; the "FILE_PATH" tag keeps the hashed input
        // different from S3MultiUploadHelper's for the same values.
        localKey.append(MD5.getMD5(dfsId + "FILE_PATH" + mPath + mName)).append("_").append(mName);

        return localKey.toString();
    }

    @Override
    public String getCopyFileName() {
        // The bare name, without the folder path, is used as the copy file name.
        return mName;
    }
}
