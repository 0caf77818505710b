/*
 * Declares S3 object uploads. putObject sends a file or a stream in one request. The multipart
 * path runs in order: initiate, part uploads, then completion with the uploadId and a map from
 * part number to etag. Every call takes its target and signing data from an uploadParams map.
 */
package com.nd.smartcan.content.s3.upload;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public interface IUpLoader {
    void completeMultipartUpload(Map<String, Object> uploadParams, String uploadId, Map<Integer, String> pairList) throws Exception;
    String initiateMultipartUpload(Map<String, Object> uploadParams) throws Exception;
    String multipartUploadPartByFile(Map<String, Object> uploadParams, String etag, File file, IProgressListener listener) throws Exception;
    /**
     * This stream variant is the only part call declaring no checked exception.
     */
    String multipartUploadPartByStream(Map<String, Object> uploadParams, String etag, InputStream in,Long length);
    String putObject(Map<String, Object> uploadParams, File file, IProgressListener listener) throws Exception;
    String putObject(Map<String, Object> uploadParams, InputStream in, Long contentLength, IProgressListener listener) throws Exception;
    String getTokenParams(int methodType);
}

