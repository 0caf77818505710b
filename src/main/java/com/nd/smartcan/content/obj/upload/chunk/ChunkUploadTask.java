/*
 * Uploads one chunk of a multipart upload. call first copies the chunk's byte range into a
 * separate file. It then runs the upload through the helper's Failover with this task as the
 * executor: failOver fetches a part token, and execute sends the chunk file with that token.
 * Uploader progress is forwarded under this chunk's number. On success the etag is reported and
 * the next task is requested, which is how the parallel manager keeps its pool busy. The chunk
 * copy is handed back for cleanup whether the upload succeeds or fails.
 */
package com.nd.smartcan.content.obj.upload.chunk;

import android.util.Log;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.utils.GetFileImpl;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.failover.Failover;
import com.nd.smartcan.content.obj.failover.IExecutor;
import com.nd.smartcan.content.obj.parallel.IChunkProgressChange;
import com.nd.smartcan.content.obj.parallel.IChunkTask;
import com.nd.smartcan.content.obj.upload.helper.IS3MultiUploadHelper;
import com.nd.smartcan.content.s3.model.S3UpLoadToken;
import com.nd.smartcan.content.s3.upload.IProgressListener;
import com.nd.smartcan.content.s3.upload.IUpLoader;
import com.nd.smartcan.content.s3.upload.UpLoaderImpl;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 分块上传任务
 */
public class ChunkUploadTask implements Callable<String>, IProgressListener, IExecutor<S3UpLoadToken, String> {
    private static final String TAG = ChunkUploadTask.class.getSimpleName();
    private final File mLocalFile;
    private final int mChunkNum;
    private final long mChunkSize;
    private final IChunkProgressChange mIProgressChange;
    /**
     * Set in call and read by execute, so execute depends on call having run first.
     */
    private File mChunkFile;
    private final IChunkTask mNextTask;
    private final Map mRequestPropertyHashMap;
    private final String mRemoteUrl;
    private final String mObjectName;
    private final String mUploadId;
    private final IS3MultiUploadHelper mMultiUploadHelper;
    private final IGetToken mIGetToken;
    private final GetFileImpl mIGetFile = new GetFileImpl();
    private final IUpLoader mS3UpLoader = new UpLoaderImpl();

    public ChunkUploadTask(String remoteUrl, File localFile, int chunkNum, long chunkSize, String uploadId, Map<String, Object> requestPropertyHashMap, String objectName,
                           IChunkProgressChange progressChange, IChunkTask nextTask, IGetToken getToken, IS3MultiUploadHelper s3MultiUploadHelper) {
        this.mLocalFile = localFile;
        this.mChunkNum = chunkNum;
        this.mChunkSize = chunkSize;
        this.mIProgressChange = progressChange;
        this.mRemoteUrl = remoteUrl;
        this.mObjectName = objectName;
        this.mUploadId = uploadId;
        this.mRequestPropertyHashMap = requestPropertyHashMap;
        this.mNextTask = nextTask;
        this.mIGetToken = getToken;
        this.mMultiUploadHelper = s3MultiUploadHelper;
    }

    @Override
    public String call() throws Exception {
        if (mIProgressChange != null) {
            mIProgressChange.onChunkStart(mChunkNum);
        }
        // The copy is made before the try block. If copying fails, the exception leaves without
        // reaching the finally, and no chunk file exists to release.
        mChunkFile = copyChunkFile();
        String etag = null;
        try {
            Failover failover = mMultiUploadHelper.getFailover();
            failover.setExecutor(this);
            // The cast assumes the failover returns the String produced by execute.
            etag = (String) failover.execute();
            if (mIProgressChange != null) {
                mIProgressChange.onChunkComplete(mChunkNum, etag);
            }
            if (mNextTask != null) {
                // Asking for the next chunk from inside a finishing task is how work is chained.
                // The serial manager returns null here and starts nothing.
                mNextTask.nextTask();
            }
        } catch (Exception e) {
            Log.w(TAG, "分块" + mChunkNum + "停止");
            throw e;
        } finally {
            // Runs on both success and failure, so the per-chunk copy is always handed back.
            mIGetFile.dealWithAfterUpLoad(mChunkFile);
        }
        return etag;
    }

    @Override
    public void onProgress(byte[] bytes, long soFarBytes, long curBytes, long totalBytes) {
        if (mIProgressChange != null) {
            mIProgressChange.onChunkProgressChange(mChunkNum, bytes, soFarBytes, curBytes, totalBytes);
        }
    }

    @Override
    public S3UpLoadToken failOver(Object data) throws Exception {
        // The failover data is cast to Integer and sent as the uploadChoiceCDN query value in the
        // token request.
        return getUploadToken((Integer) data);
    }

    @Override
    public String execute(S3UpLoadToken s3UpLoadToken) throws Exception {
        Map<String, Object> objectMap = new HashMap<>();
        // If the token or its upload params are null, the map stays empty and the uploader
        // receives an empty map.
        convertUploadData(s3UpLoadToken, objectMap);
        return mS3UpLoader.multipartUploadPartByFile(objectMap, mUploadId, mChunkFile, this);
    }

    /**
     * 处理第N个分块
     */
    private File copyChunkFile() throws Exception {
        File result;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(mLocalFile.getPath(), "r");
        } catch (FileNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        long remoteLength = mLocalFile.length();
        // Worked example with a chunk size of 100 and a 250-byte file: chunk 1 covers 0 to 100.
        // Chunk 3 starts at 200, and since only 50 bytes remain, it ends at 250 instead of 300.
        // The int chunk number is widened to long when multiplied by mChunkSize.
        long start = (mChunkNum - 1) * mChunkSize;
        long end = remoteLength - start > mChunkSize ? start + mChunkSize : remoteLength;
        // The copy's file name comes from the helper. A null result is reported below as
        // insufficient local storage.
        result = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(), mMultiUploadHelper.getCopyFileName(), raf, start, end);
        try {
            raf.close();
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        if (result == null) {
            throw new Exception("分包失败，本地存储空间不足");
        }
        return result;
    }

    /**
     * 获取UploadToken方法
     *
     * @param type uploadChoiceCDN 参数值
     * @return UploadToken
     */
    private S3UpLoadToken getUploadToken(int type) throws Exception {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("uploadChoiceCDN", "" + type);
        String url = Utils.buildUrl(mRemoteUrl, paramMap);
        // The request body is built by string concatenation. uploadId and objectName go inside
        // quotes, and chunkNum is written as a bare number, so chunk 3 ends the body with
        // "chunkNum":3.
        String params = "{\"uploadId\":\"" + mUploadId + "\",\"objectName\":\"" + mObjectName + "\",\"chunkNum\":" + mChunkNum + "}";
        String s3UpLoadPartJson = getMultipartUploadPartToken(url, params, mRequestPropertyHashMap);
        S3UpLoadToken s3UpLoadToken = null;
        try {
            // A parse error is only logged. The null check below then turns it into an exception
            // whose message includes the request body.
            s3UpLoadToken = ClientResourceUtils.stringToObj(s3UpLoadPartJson, S3UpLoadToken.class);
        } catch (ResourceException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        if (s3UpLoadToken == null) {
            throw new Exception("第N个分块上传的Token信息获取失败：" + params);
        }
        return s3UpLoadToken;
    }

    /**
     * 获取分块第N次上传初始化时的UploadToken信息
     */
    protected String getMultipartUploadPartToken(String url, String subObjectInfo, Map<String, Object> initRequestPropertyHashMap) throws Exception {
        // Being protected, this can be overridden to change how the part token is fetched. By
        // default it delegates to the helper together with the token provider.
        return mMultiUploadHelper.getUploadPartToken(url, subObjectInfo, initRequestPropertyHashMap, mIGetToken);
    }

    /**
     * 将 S3UpLoadToken 转换成Map
     */
    private void convertUploadData(S3UpLoadToken uploadToken, Map<String, Object> objectMap) {
        if (uploadToken == null || uploadToken.mUpLoadParams == null || objectMap == null) {
            return;
        }
        // Copies the signed date, authorization value, target URL, host, extra headers and method
        // into the fixed keys passed to multipartUploadPartByFile.
        objectMap.put("Date", uploadToken.mUpLoadParams.getmUploadDate());
        objectMap.put("Authorization", uploadToken.mUpLoadParams.getmUploadToken());
        objectMap.put("Url", uploadToken.mUpLoadParams.getmUploadUrl());
        objectMap.put("Host", uploadToken.mUpLoadParams.getmUploadHost());
        objectMap.put("upload_headers", uploadToken.mUpLoadParams.getUpLoadHeaders());
        objectMap.put("upload_method", uploadToken.mUpLoadParams.getUpLoadMethod());
    }
}
