/*
 * Uploads pending chunks one at a time on the calling thread, running each ChunkUploadTask
 * directly and recording its etag through taskDone.
 */
package com.nd.smartcan.content.obj.upload.chunk;

import android.util.Log;

import androidx.annotation.NonNull;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.obj.parallel.ITransferProgressListener;
import com.nd.smartcan.content.obj.upload.helper.IS3MultiUploadHelper;
import com.nd.smartcan.datatransfer.listener.ITaskOperation;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

public class SerialUploadManager extends BaseUploadManager {
    private static final String TAG = SerialUploadManager.class.getSimpleName();

    public SerialUploadManager(@NonNull String remoteUrl, @NonNull File localFile, @NonNull long chunkSize, @NonNull Map<Integer, String> uploadedEtags,
                               @NonNull String uploadId, @NonNull Map<String, Object> initRequestPropertyHashMap, @NonNull String objectName, ITransferProgressListener listener,
                               IGetToken iGetToken, IS3MultiUploadHelper s3MultiUploadHelper, ITaskOperation taskOperation) {
        super(remoteUrl, localFile, chunkSize, uploadedEtags, uploadId, initRequestPropertyHashMap, objectName, listener, iGetToken, s3MultiUploadHelper, taskOperation);
    }

    /**
     * Returns null because ChunkUploadTask calls nextTask after each chunk. Here the start loop
     * drives the order, so that call must not start anything.
     */
    @Override
    public Object nextTask() throws Exception {
        return null;
    }

    @Override
    public Map<Integer, String> start() throws Exception {
        try {
            int chunkNum = -1;
            while ((chunkNum = takeNextChunkNum()) != -1) {
                Log.i(TAG, "下一个分块任务：" + chunkNum);
                Callable task = generateTask(chunkNum);
                String result = (String) task.call();
                taskDone(chunkNum, result);
                // Pause or stop is checked only between chunks, so the current chunk completes
                // first.
                if (isPauseOrStop()) {
                    break;
                }
            }
        } catch (Exception e) {
            // On failure the loop ends and the etags collected so far are returned instead of an
            // exception being thrown. Those finished chunks can be passed back in as uploadedEtags
            // to resume the upload.
            Log.e(TAG, e + "");
            stop();
        }
        return mUploadedEtags;
    }

    @Override
    public void stop() throws Exception {
    }

}
