/*
 * Bean holding the state needed to resume a multipart upload: the token from initialisation, the
 * upload id, the part size, and the etags of finished parts.
 */
package com.nd.smartcan.content.obj.upload.adapter;

import com.nd.smartcan.content.s3.model.S3UpLoadToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 分块上传的续传状态：初始化凭证、上传 id、分块大小与已传分块的 etag，存在本地以便断点续传
 */
public class S3UploadStatus {
    private S3UpLoadToken init_token;
    private String upload_id;
    /**
     * Stays 0 until it is set.
     */
    private int chunkSize;
    /**
     * Keyed by part number. The getter returns this same map, so callers that put into it change
     * this status directly.
     */
    private Map<Integer, String> etags = new HashMap<Integer, String>();

    public S3UpLoadToken getInit_token() {
        return init_token;
    }

    public void setInit_token(S3UpLoadToken init_token) {
        this.init_token = init_token;
    }

    public String getUpload_id() {
        return upload_id;
    }

    public void setUpload_id(String upload_id) {
        this.upload_id = upload_id;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public Map<Integer, String> getEtags() {
        return etags;
    }

    public void setEtags(Map<Integer, String> etags) {
        this.etags = etags;
    }
}
