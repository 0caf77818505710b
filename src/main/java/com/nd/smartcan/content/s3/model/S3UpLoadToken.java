/*
 * Jackson binds the server's snake_case keys onto these public fields and skips unknown keys, so
 * extra server fields don't fail parsing.
 */
package com.nd.smartcan.content.s3.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * 内容服务发给客户端的 S3 上传凭证：文件节点、文件项，以及上传地址与签名参数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class S3UpLoadToken {
    /**
     * The id fields must arrive as UUID strings to bind.
     */
    @JsonProperty("inode_id")
    public UUID mINodeId;
    @JsonProperty("dentry_id")
    public UUID mDentryId;
    @JsonProperty("path")
    public String mPath;
    @JsonProperty("name")
    public String mName;
    @JsonProperty("upload_params")
    public S3UpLoadParams mUpLoadParams;
}
