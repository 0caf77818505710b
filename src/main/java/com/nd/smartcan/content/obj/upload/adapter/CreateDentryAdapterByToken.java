package com.nd.smartcan.content.obj.upload.adapter;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.utils.HostUtils;

import java.io.File;
import java.util.Map;

/**
 * token 方式申请上传凭证（之后可凭它上传）
 */
public class CreateDentryAdapterByToken {
    public String createUploadToken(String serviceName, IGetToken iGetToken, String name, String path,
                                    Map<String, Object> params, File file, String md5) throws Exception {
        TokenInfo tokenInfo = iGetToken.getToken(IGetToken.TokenType.UPLOAD_DIRECT, path + "/" + name, null,
                "serviceName=" + serviceName);
        if (tokenInfo == null) {
            throw new Exception("token is null");
        }
        String url = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "upload/actions/direct?serviceName="
                + serviceName + "&token=" + tokenInfo.token + "&policy=" + tokenInfo.policy + "&date="
                + Utils.urlEncode(tokenInfo.dateTime);
        return new S3AdapterByToken().getUploadToken(url, name, path, md5, file.length(), params);
    }
}
