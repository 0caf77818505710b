/*
 * Holds the shared state for a resumable multipart upload of one local file. Chunk numbers start
 * at 1. Chunks whose etag is already known are marked transferred and skipped. Subclasses decide
 * how pending chunks run. Each chunk runs as a ChunkUploadTask that reports back to this manager,
 * and taskDone records the returned etag, so start can return the full map from chunk number to
 * etag.
 */
package com.nd.smartcan.content.obj.upload.chunk;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.obj.parallel.ITransferManager;
import com.nd.smartcan.content.obj.parallel.ITransferProgressListener;
import com.nd.smartcan.content.obj.upload.helper.IS3MultiUploadHelper;
import com.nd.smartcan.datatransfer.listener.ITaskOperation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 上传任务控制器
 */
public abstract class BaseUploadManager extends ITransferManager {
    private static final String TAG = BaseUploadManager.class.getSimpleName();
    protected final File mLocalFile;
    protected final String mUploadId;
    protected final String mRemoteUrl;
    protected final String mObjectName;
    protected final IGetToken mIGetToken;
    protected final IS3MultiUploadHelper mMultiUploadHelper;
    /**
     * Keyed by 1-based chunk number. It is seeded from the caller's map, grows through taskDone,
     * and is what start returns.
     */
    protected final Map<Integer, String> mUploadedEtags = new HashMap<>();

    public BaseUploadManager(@NonNull String remoteUrl, @NonNull File localFile, @NonNull long chunkSize, @NonNull Map<Integer, String> uploadedEtags,
                             @NonNull String uploadId, @NonNull Map<String, Object> initRequestPropertyHashMap, @NonNull String objectName, ITransferProgressListener listener,
                             IGetToken iGetToken, IS3MultiUploadHelper s3MultiUploadHelper, ITaskOperation taskOperation) {
        super(localFile.length(), chunkSize, initRequestPropertyHashMap, listener, taskOperation);
        this.mLocalFile = localFile;
        this.mRemoteUrl = remoteUrl;
        this.mObjectName = objectName;
        this.mUploadId = uploadId;
        this.mIGetToken = iGetToken;
        this.mMultiUploadHelper = s3MultiUploadHelper;
        // The caller's entries are copied into this manager's own map. A null map is treated as a
        // fresh upload with no finished chunks.
        if (uploadedEtags != null) {
            mUploadedEtags.putAll(uploadedEtags);
        }
        // Order matters here. The etags must be copied before the chunks are split into done and
        // pending, and progress can only be seeded after that split exists.
        initTransferChunks();
        initProgress();
        Log.i(TAG, "待上传分块列表：" + mToTransferChunks);
    }

    @Override
    protected void initProgress() {
        // Each already-uploaded chunk is credited with its full size, so overall progress resumes
        // from where the last attempt stopped instead of from zero.
        for (Integer chunk : mTransferredChunks) {
            mChunkProgresses.put(chunk, getRealChunkSize(chunk));
        }
    }

    @Override
    protected void initTransferChunks() {
        for (int chunkNo = 0; chunkNo < mChunks; ++chunkNo) {
            // The loop index is 0-based but chunk numbers are 1-based, and an empty etag counts as
            // not uploaded. For example, with three chunks and an etag only for chunk 2, chunks 1
            // and 3 become pending.
            if (!TextUtils.isEmpty(mUploadedEtags.get(chunkNo + 1))) {
                mTransferredChunks.add(chunkNo + 1);
            } else {
                mToTransferChunks.add(chunkNo + 1);
            }
        }
    }

    @Override
    public Callable generateTask(int chunckNum) {
        return new ChunkUploadTask(mRemoteUrl, mLocalFile, chunckNum, mChunkSize, mUploadId, mRequestPropertyHashMap, mObjectName,
                this, this, mIGetToken, mMultiUploadHelper);
    }

    @Override
    protected int takeNextChunkNum() {
        // Returns -1 when nothing is pending; callers treat it as the end signal.
        return mToTransferChunks.size() > 0 ? mToTransferChunks.remove(0) : -1;
    }

    @Override
    public void taskDone(int chunkNum, String result) {
        super.taskDone(chunkNum, result);
        mUploadedEtags.put(chunkNum, result);
    }

}
