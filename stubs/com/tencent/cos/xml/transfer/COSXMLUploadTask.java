// Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android), which Maven Central does not serve.
// Called members only. Uploads go to the stand-in server when the setting goots.server is set.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** PUTs the file to the object's address on a thread of its own, reporting progress per slice. */
public class COSXMLUploadTask extends COSXMLTask {
    private final String url;
    private final CosXmlRequest request;
    private final String srcPath;
    private final long sliceSize;

    COSXMLUploadTask(String url, String bucket, String cosPath, String srcPath, long sliceSize) {
        this.url = url;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.srcPath = srcPath;
        this.sliceSize = sliceSize;
    }

    /** Starts once the main thread is done with its current work, so the listeners that its caller sets next hear it. */
    void start() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> new Thread(this::run, "cos-upload").start());
    }

    private void run() {
        state(TransferState.IN_PROGRESS);
        try {
            java.io.File file = new java.io.File(srcPath);
            long total = file.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(total);
            byte[] buffer = new byte[(int) Math.max(1, Math.min(sliceSize, 64 * 1024))];
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (progressListener != null) {
                        progressListener.onProgress(sent, total);
                    }
                }
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                state(TransferState.FAILED);
                if (resultListener != null) {
                    resultListener.onFail(request, null, new CosXmlServiceException(code, "upload answered " + code));
                }
                return;
            }
            COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
            result.httpCode = code;
            result.accessUrl = url;
            state(TransferState.COMPLETED);
            if (resultListener != null) {
                resultListener.onSuccess(request, result);
            }
        } catch (IOException e) {
            state(TransferState.FAILED);
            if (resultListener != null) {
                resultListener.onFail(request, new CosXmlClientException(e.getMessage(), e), null);
            }
        }
    }

    private void state(TransferState state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
