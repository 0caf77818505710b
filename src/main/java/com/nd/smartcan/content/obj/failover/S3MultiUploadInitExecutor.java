/*
 * Starts an S3 multipart upload as the executor of a Failover. failOver tags the remote URL with
 * the failover info as uploadChoiceCDN. It requests an initiation token from the helper using the
 * MD5 and the file's current length, and parses the reply into an S3UpLoadToken. execute turns
 * that token's upload parameters into a request map and returns whatever initiateMultipartUpload
 * returns.
 */
package com.nd.smartcan.content.obj.failover;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.obj.upload.helper.IS3MultiUploadHelper;
import com.nd.smartcan.content.obj.utils.RequestUtil;
import com.nd.smartcan.content.s3.model.S3UpLoadToken;
import com.nd.smartcan.content.s3.upload.IUpLoader;
import com.nd.smartcan.core.restful.ClientResourceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>类描述：S3多段上传-初始返回token执行类</p>
 */
public class S3MultiUploadInitExecutor implements IExecutor<S3UpLoadToken, String> {

    private IS3MultiUploadHelper mS3MultiUploadHelper;

    private String mServiceName;

    private String mRemoteUrl;

    private String mMd5;

    private File mLocalFile;

    private IGetToken mIGetToken;

    private Map<String, Object> mRequestPropertyMap;

    private IUpLoader mS3UpLoader;

    public S3MultiUploadInitExecutor(String serviceName, String remoteUrl, String md5, File localFile,
                                     IGetToken iGetToken, Map<String, Object> rPropertyMap, IS3MultiUploadHelper mutiS3Uploader, IUpLoader s3UpLoader) {
        mS3MultiUploadHelper = mutiS3Uploader;
        mServiceName = serviceName;
        mRemoteUrl = remoteUrl;
        mMd5 = md5;
        mLocalFile = localFile;
        mIGetToken = iGetToken;
        mRequestPropertyMap = rPropertyMap;
        mS3UpLoader = s3UpLoader;
    }

    /**
     * The keys match the complete executor's: Date, Authorization, Url and Host, plus
     * upload_headers and upload_method; a null token or null params leaves the map empty.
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
        return mS3UpLoader.initiateMultipartUpload(requestMap);
	}

    @Override
    public S3UpLoadToken failOver(Object failOverInfo) throws Exception {
        String strRemoteUrl = RequestUtil.urlAddParam(mRemoteUrl,"uploadChoiceCDN",failOverInfo.toString());
        // The file length is read again on every failover; File.length() gives 0 if the file is
        // missing at that moment.
        String strResult = mS3MultiUploadHelper.getInitiateUploadToken(strRemoteUrl,mMd5,mLocalFile.length(),mRequestPropertyMap,mIGetToken);
        return ClientResourceUtils.stringToObj(strResult, S3UpLoadToken.class);
    }
}
