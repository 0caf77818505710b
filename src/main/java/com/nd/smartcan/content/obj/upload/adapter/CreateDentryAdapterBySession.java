package com.nd.smartcan.content.obj.upload.adapter;

import com.nd.smartcan.content.obj.utils.HostUtils;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * session 方式申请上传凭证（之后可凭它上传）
 */
public class CreateDentryAdapterBySession {
    public String createUploadToken(String serviceName, UUID session, String name, String path,
                                    Map<String, Object> params, File file, String md5) throws Exception {
        String url = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "upload/actions/direct?serviceName="
                + serviceName + "&session=" + session;
        return new S3AdapterBySession().getUploadToken(url, name, path, md5, file.length(), params);
    }
}
