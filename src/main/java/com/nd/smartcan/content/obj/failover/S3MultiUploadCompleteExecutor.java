/*
 * Finishes an S3 multipart upload as the executor of a Failover. failOver appends the failover
 * info to the remote URL as uploadChoiceCDN. It then asks the helper for a completion token for
 * this upload id and object name and parses the reply into an S3UpLoadToken. execute copies that
 * token's upload parameters into a fresh request map. It passes the map, with the upload id and
 * the part ETags, to the uploader's completeMultipartUpload.
 */
package com.nd.smartcan.content.obj.failover;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.obj.upload.helper.IS3MultiUploadHelper;
import com.nd.smartcan.content.obj.utils.RequestUtil;
import com.nd.smartcan.content.s3.model.S3UpLoadToken;
import com.nd.smartcan.content.s3.upload.IUpLoader;
import com.nd.smartcan.core.restful.ClientResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>类描述：S3多段上传-完成返回token执行类</p>
 */
public class S3MultiUploadCompleteExecutor implements IExecutor<S3UpLoadToken, String> {

    private IS3MultiUploadHelper mS3MultiUploadHelper;

    private String mRemoteUrl;

    private String mUploadId;

    private String mObjectName;

    private Map<Integer, String> mEtags;

    private IGetToken mIGetToken;

    private Map<String, Object> mRequestPropertyMap;

    private IUpLoader mS3UpLoader;

    public S3MultiUploadCompleteExecutor(String remoteUrl, String uploadId, String objectName,Map<Integer, String> eTags,
                                         IGetToken iGetToken, Map<String, Object> rPropertyMap, IS3MultiUploadHelper s3MultiUploadHelper, IUpLoader s3UpLoader) {
        mS3MultiUploadHelper = s3MultiUploadHelper;
        mRemoteUrl = remoteUrl;
        mUploadId = uploadId;
        mObjectName = objectName;
        mEtags = eTags;
        mIGetToken = iGetToken;
        mRequestPropertyMap = rPropertyMap;
        mS3UpLoader = s3UpLoader;
    }

    /**
     * When the token, its params or the map is null, nothing is copied and an empty map goes to
     * the uploader.
     */
    private void convertUploadData(S3UpLoadToken s3UpLoadToken,Map<String,Object> requestMap) {
        if (s3UpLoadToken != null && s3UpLoadToken.mUpLoadParams != null && requestMap != null) {
            requestMap.put("Date", s3UpLoadToken.mUpLoadParams.getmUploadDate());
            requestMap.put("Authorization", s3UpLoadToken.mUpLoadParams.getmUploadToken());
            requestMap.put("Url", s3UpLoadToken.mUpLoadParams.getmUploadUrl());
            requestMap.put("Host", s3UpLoadToken.mUpLoadParams.getmUploadHost());
            requestMap.put("upload_headers", s3UpLoadToken.mUpLoadParams.getUpLoadHeaders());
            requestMap.put("upload_method", s3UpLoadToken.mUpLoadParams.getUpLoadMethod());
        }
    }

    @Override
    public String execute(S3UpLoadToken s3UpLoadToken) throws Exception {
        Map<String, Object> requestMap = new HashMap<>();
        convertUploadData(s3UpLoadToken,requestMap);
        mS3UpLoader.completeMultipartUpload(requestMap,mUploadId,mEtags);
        // Returns the constant "success" once completeMultipartUpload returns; failures show up
        // only as exceptions, which drive the retries.
        return "success";
	}

    @Override
    public S3UpLoadToken failOver(Object failOverInfo) throws Exception {
        // failOverInfo must be non-null because toString is called on it; with S3UploadFailover it
        // is the retry count, for example 0 and then 1.
        String strRemoteUrl = RequestUtil.urlAddParam(mRemoteUrl,"uploadChoiceCDN",failOverInfo.toString());

        // The JSON body is built by string concatenation without escaping, so uploadId and
        // objectName must not contain quotes or backslashes.
        String jsonString = "{\"uploadId\":\"" + mUploadId + "\",\"objectName\":\"" + mObjectName + "\"}";
        String strResult = mS3MultiUploadHelper.getCompleteUploadToken(strRemoteUrl,jsonString,mRequestPropertyMap,mIGetToken);

        return ClientResourceUtils.stringToObj(strResult, S3UpLoadToken.class);
    }
}
