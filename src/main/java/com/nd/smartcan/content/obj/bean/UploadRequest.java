/*
 * Describes one upload: the data source as a local path or a byte array, the target bucket,
 * region, remote path, dentry id, service, scope and tag, an overwrite flag, and callbacks for
 * tokens, sessions and network events. The class has getters only, and values normally enter
 * through UploadRequestBuilder. Each with* method on the builder sets one field and returns the
 * builder for chaining, and build() copies the builder's current fields into a new request.
 */
package com.nd.smartcan.content.obj.bean;

import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit public no-argument one exists too and yields a
 * request whose fields are all null, false or 0.
 */
public class UploadRequest implements Serializable{
    private String bucketName;
    /**
     * Held by reference: build() stores and getBytes() returns the same array, so later changes to
     * the caller's array show through this request.
     */
    private byte[] bytes;
    private String dentryId;
    private boolean cover;
    private String localPath;
    private String regionName;
    private String remotePath;
    private int scope;
    private String serviceName;
    private String tag;
    private IGetToken iGetToken;    // A token 获取回调
    private INotify iNotify;    // 网络相关处理回调
    private IGetSession iGetSession;    // B token获取回调

    public String getBucketName() {
        return bucketName;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getDentryId() {
        return dentryId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public int getScope() {
        return scope;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public IGetSession getiGetSession() {
        return iGetSession;
    }

    public IGetToken getiGetToken() {
        return iGetToken;
    }

    public INotify getiNotify() {
        return iNotify;
    }

    public boolean isCover() {
        return cover;
    }

    /**
     * Mutable and reusable: each with* call overwrites the previous value. Several build() calls
     * produce separate requests that share the same byte array and callback objects.
     */
    public static final class UploadRequestBuilder {
        private String bucketName;
        private byte[] bytes;
        private String dentryId;
        private boolean cover;
        private String localPath;
        private String regionName;
        private String remotePath;
        private int scope;
        private String serviceName;
        private String tag;
        private IGetToken iGetToken;
        private INotify iNotify;
        private IGetSession iGetSession;

        /**
         * Private, so anUploadRequestBuilder is the only way to obtain a builder.
         */
        private UploadRequestBuilder() {
        }

        public static UploadRequestBuilder anUploadRequestBuilder() {
            return new UploadRequestBuilder();
        }

        public UploadRequestBuilder withBucketName(String bucketName) {
            this.bucketName = bucketName;
            return this;
        }

        public UploadRequestBuilder withBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public UploadRequestBuilder withDentryId(String dentryId) {
            this.dentryId = dentryId;
            return this;
        }

        public UploadRequestBuilder withCover(boolean cover) {
            this.cover = cover;
            return this;
        }

        public UploadRequestBuilder withLocalPath(String localPath) {
            this.localPath = localPath;
            return this;
        }

        public UploadRequestBuilder withRegionName(String regionName) {
            this.regionName = regionName;
            return this;
        }

        public UploadRequestBuilder withRemotePath(String remotePath) {
            this.remotePath = remotePath;
            return this;
        }

        public UploadRequestBuilder withScope(int scope) {
            this.scope = scope;
            return this;
        }

        public UploadRequestBuilder withServiceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public UploadRequestBuilder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public UploadRequestBuilder withIGetToken(IGetToken iGetToken) {
            this.iGetToken = iGetToken;
            return this;
        }

        public UploadRequestBuilder withINotify(INotify iNotify) {
            this.iNotify = iNotify;
            return this;
        }

        public UploadRequestBuilder withIGetSession(IGetSession iGetSession) {
            this.iGetSession = iGetSession;
            return this;
        }

        /**
         * Performs no validation: fields never set come out as null, false or 0, and a request
         * with neither localPath nor bytes builds without error. Writing the request's private
         * fields works because the builder is nested inside UploadRequest.
         */
        public UploadRequest build() {
            UploadRequest uploadRequest = new UploadRequest();
            uploadRequest.serviceName = this.serviceName;
            uploadRequest.cover = this.cover;
            uploadRequest.iGetToken = this.iGetToken;
            uploadRequest.dentryId = this.dentryId;
            uploadRequest.bytes = this.bytes;
            uploadRequest.iNotify = this.iNotify;
            uploadRequest.iGetSession = this.iGetSession;
            uploadRequest.regionName = this.regionName;
            uploadRequest.localPath = this.localPath;
            uploadRequest.scope = this.scope;
            uploadRequest.tag = this.tag;
            uploadRequest.bucketName = this.bucketName;
            uploadRequest.remotePath = this.remotePath;
            return uploadRequest;
        }
    }
}
