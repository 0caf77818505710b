// Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android), which Maven Central does not serve.
// Called members only. Uploads go to the stand-in server when the setting goots.server is set.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
