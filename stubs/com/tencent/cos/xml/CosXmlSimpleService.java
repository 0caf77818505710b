// Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android), which Maven Central does not serve.
// Called members only. Uploads go to the stand-in server when the setting goots.server is set.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

public class CosXmlSimpleService {
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /** The object's address: https://BUCKET.cos.REGION.myqcloud.com/KEY, or its stand-in. */
    public String getObjectUrl(String bucket, String cosPath) {
        String url = (config.isHttps() ? "https://" : "http://") + bucket + ".cos." + config.getRegion()
                + ".myqcloud.com/" + (cosPath.startsWith("/") ? cosPath.substring(1) : cosPath);
        String server = System.getProperty("goots.server");
        return server == null || server.isEmpty() ? url : server + "/" + url.substring(url.indexOf("://") + 3);
    }

    public QCloudCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }
}
