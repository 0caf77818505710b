/*
 * Downloads one chunk of a file into its place in the local file, for resuming or parallel
 * transfer. `call()` reports start, runs `execute()`, then reports completion. `execute()` builds
 * an HTTP Range header from the chunk number, chunk size and bytes already downloaded, seeks a
 * `RandomAccessFile` to that offset and writes each buffer the downloader delivers, reporting
 * progress per buffer. After the range is written, it asks the next-task hook to schedule another
 * chunk. Chunk numbers start at 1.
 */
package com.nd.smartcan.content.obj.download.chunk;

import com.nd.smartcan.content.obj.download.BaseFailoverFileDownloader;
import com.nd.smartcan.content.obj.download.IFileDownload;
import com.nd.smartcan.content.obj.listener.IFileDownloaderListener;
import com.nd.smartcan.content.obj.parallel.IChunkProgressChange;
import com.nd.smartcan.content.obj.parallel.IChunkTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 分块下载任务
 */
public class ChunkDownloadTask implements Callable {

    private final static String TAG = "ChunkDownloadTask";
    private final String mServiceName;
    private final String mDownloadUrl;
    private final File mSaveFile;
    private final long mFileTotalLength;
    private final int mChunkNum;
    private final long mChunkSize;
    private final IChunkProgressChange mIProgressChange;
    private final Map mRequestPropertyHashMap;
    private final IFileDownload mFileDownloader;
    private final IChunkTask mNextTask;
    private long mChunkUploaded;

    /**
     * 分块下载任务构造函数
     * @param serviceName   {@link String} 服务标识
     * @param downloadUrl   {@link String} 下载文件url
     * @param saveFile  {@link File} 本地文件
     * @param fileTotalLength   {@link long} 文件总大小
     * @param chunkNum  {@link int} 分块编号
     * @param chunkSize {@link long} 单分块大小
     * @param chunkUploaded  {@link long} 已下载大小
     * @param requestPropertyHashMap {@link Map} 请求头参数
     * @param IProgressChange {@link IChunkProgressChange} 分块下载进度变化监听
     * @param fileDownloader {@link IFileDownload} 文件下载器
     * @param nextTask  {@link IChunkTask} 下一分块任务
     */
    public ChunkDownloadTask(String serviceName, String downloadUrl, File saveFile, long fileTotalLength,
                             int chunkNum, long chunkSize, long chunkUploaded, Map requestPropertyHashMap,
                             IFileDownload fileDownloader, IChunkProgressChange IProgressChange, IChunkTask nextTask) {
        this.mDownloadUrl = downloadUrl;
        this.mFileTotalLength = fileTotalLength;
        this.mSaveFile = saveFile;
        this.mChunkNum = chunkNum;
        this.mChunkSize = chunkSize;
        // A saved offset that covers a whole chunk restarts the chunk from 0. For example, with a
        // chunk size of 100 and 100 bytes saved, the chunk is downloaded again. A short last chunk
        // whose saved offset equals its real size is kept, so its range is empty and nothing is
        // requested.
        this.mChunkUploaded = chunkUploaded >= mChunkSize ? 0 : chunkUploaded;
        this.mIProgressChange = IProgressChange;
        // The headers are copied so that the Range value put by this task does not touch the map
        // shared by other chunk tasks.
        this.mRequestPropertyHashMap = requestPropertyHashMap == null ? new HashMap() : new HashMap(requestPropertyHashMap);
        this.mFileDownloader = fileDownloader;
        this.mNextTask = nextTask;
        this.mServiceName = serviceName;
    }

    private void execute() throws Exception {
        // Gives the absolute start byte. Chunk 3 with size 100 and 40 bytes saved starts at
        // 2*100+40 = 240.
        long chunkStartIndex = (mChunkNum - 1) * mChunkSize + mChunkUploaded;
        // A full chunk ends at chunkSize*chunkNum, for example 300. A short last chunk ends at the
        // file length, for example 250.
        long chunkEndIndex = (getRealChunkSize() == mChunkSize ? mChunkSize * mChunkNum : mFileTotalLength);

        // An empty range sends no request, but the next chunk is still scheduled below.
        if (chunkStartIndex < chunkEndIndex) {
            // The Range end is inclusive, so the example gives "bytes=240-299".
            String rangeStr = "bytes=" + chunkStartIndex + "-" + (chunkEndIndex - 1);
            // Range is written into this task's own copy of the headers and replaces any earlier Range value.
            mRequestPropertyHashMap.put("Range", rangeStr);

            final long realChunkSize = getRealChunkSize();
            // Each task opens its own handle in "rw" mode, which creates the file if it is
            // missing. Tasks write only inside their own byte ranges.
            final RandomAccessFile finalRaf = new RandomAccessFile(mSaveFile, "rw");
            // The anonymous listener cannot assign to a local variable, so the first write failure
            // is kept in this array. Later buffers are skipped, and the failure is rethrown once
            // the download returns.
            final IOException[] writeError = new IOException[1];
            try {
                finalRaf.seek(chunkStartIndex);
                ((BaseFailoverFileDownloader)mFileDownloader).download(mDownloadUrl, mRequestPropertyHashMap, new IFileDownloaderListener() {
                    // Holds the `currentItemProgress` value from the previous callback, passed
                    // along so the listener can work out the bytes just added.
                    private long lastProgress = 0;

                    @Override
                    public void onDownload(byte[] data, long currentItemProgress, long currentItemLength) {
                        if (writeError[0] != null) {
                            return;
                        }
                        try {
                            finalRaf.write(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                            writeError[0] = e;
                            return;
                        }
                        if (mIProgressChange != null) {
                            // The reported progress adds the resumed offset to the bytes received
                            // in this request.
                            mIProgressChange.onChunkProgressChange(mChunkNum, data, mChunkUploaded + currentItemProgress, lastProgress, realChunkSize);
                        }
                        lastProgress = currentItemProgress;
                    }
                });
                if (writeError[0] != null) {
                    throw writeError[0];
                }
            } finally {
                // Closing in `finally` releases the file handle even when the download or a write
                // fails.
                finalRaf.close();
            }
        }

        // This is reached only when `execute()` finished without an exception, so a failed chunk
        // does not schedule a follow-up chunk.
        if (mNextTask != null) {
            mNextTask.nextTask();
        }
    }

    private long getRealChunkSize() {
        // Ceiling division gives the chunk count. For a 250-byte file and 100-byte chunks that is
        // 3, and chunk 3 gets 250-200 = 50 bytes. An exact multiple gives the last chunk the full
        // size.
        int maxChunks = (int) ((mFileTotalLength + mChunkSize - 1) / mChunkSize);
        if (maxChunks == mChunkNum) {
            return mFileTotalLength - (mChunkNum - 1) * mChunkSize;
        } else {
            return mChunkSize;
        }
    }

    @Override
    public Object call() throws Exception {
        // If `execute()` throws, `onChunkComplete` is skipped and the exception reaches the caller
        // of `call()`.
        if (mIProgressChange != null) {
            mIProgressChange.onChunkStart(mChunkNum);
        }

        execute();

        if (mIProgressChange != null) {
            mIProgressChange.onChunkComplete(mChunkNum, null);
        }

        return null;
    }
}
