package com.nd.smartcan.content.obj.upload;

import com.nd.smartcan.content.base.bean.Dentry;

/**
 * 经 S3 上传文件
 */
public interface IS3Upload {
    Dentry startUpload() throws Exception;

    /** 秒传：params 是请求参数 JSON，命中时返回文件项，否则 null */
    Dentry tryQuickUpload(String params);
}
