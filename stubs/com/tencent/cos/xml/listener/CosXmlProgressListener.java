// Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android), which Maven Central does not serve.
// Called members only. Uploads go to the stand-in server when the setting goots.server is set.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
