/*
 * Downloads a byte range of a stored object, which may be encrypted, and hands its raw and
 * decrypted bytes to listeners. processData first opens the object to learn its total size. It
 * widens the requested range outward to 16-byte block boundaries and reopens the object with an
 * HTTP Range header for that widened span. It reads the span in 10240-byte chunks, trims the
 * widening off the first and last chunk, and reports each chunk's bytes with their absolute
 * offset. A Timer thread shares the volatile progress fields with the read loop and reports zero
 * speed when reading stalls.
 */
package com.nd.smartcan.content.obj.download;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.obj.CSDownLoader;
import com.nd.smartcan.content.obj.decrypt.DecryptorFactory;
import com.nd.smartcan.content.obj.listener.DownloadDataProcessListener;
import com.nd.smartcan.content.obj.listener.IBytesDownLoadProcessListener;
import com.nd.smartcan.content.obj.listener.IDecryptListener;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.assist.keying.IKeyGenerator;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.datatransfer.utils.IoUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 从二进制文件流中获取byte，根据分块文件来
 */
public class DownloadDataProcessorByRange implements IDataProcessor {
    private static final String TAG = DownloadDataProcessorByRange.class.getSimpleName();
    private String encryption;
    private String secretKey;
    /**
     * rangeBegin is the first wanted byte and rangeEnd is one past the last: the trimming below
     * yields exactly rangeEnd - rangeBegin bytes.
     */
    private long rangeBegin;
    private long rangeEnd;
    private IBytesDownLoadProcessListener downloadListener; // 文件byte获取
    private IDecryptListener decryptListener;//解密时提供;

    /**
     * Chunk size. 10240 is a multiple of 16, so every chunk after an aligned start begins on a
     * block boundary and can be decrypted on its own. It must not exceed mFileIOBuffer.length,
     * because each read fills that buffer up to this limit.
     */
    int bytesReadMax = 10240;

    private byte[] mFileIOBuffer = new byte[10 * 1024]; // 读文件的缓存

    /**
     * The generated key is the task id used to find listeners in the timer and passed to
     * downloadListener with each chunk.
     */
    private IKeyGenerator keyGenerator = new DefaultKeyGenerator();


    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * These fields are written by the read loop and read by the Timer thread, hence volatile.
     * _haveTran holds the absolute end of the last delivered chunk, and _mTotalSize holds the
     * aligned range end.
     */
    private volatile long _haveTran = 0;
    private volatile long _mTotalSize = 0;
    /**
     * Set only after a chunk has been delivered, so the timer cannot report a stall before any
     * progress exists.
     */
    private volatile boolean ifNotifySpeed = false;//用来判定计算速度的时候是否有通知


    public DownloadDataProcessorByRange(String encryption, String secretKey, long rangeBegin, long rangeEnd,
                                        IBytesDownLoadProcessListener downloadListener, IDecryptListener decryptListener) {
        this.encryption = encryption;
        this.secretKey = secretKey;
        this.rangeBegin = rangeBegin;
        this.rangeEnd = rangeEnd;
        this.downloadListener = downloadListener;
        this.decryptListener = decryptListener;
    }


    /**
     * Always returns null, because results leave only through the listeners. It throws
     * TaskStopException or TaskPauseException when the task is stopped or paused before or after
     * reading, and IOException when the stream ends short of the aligned range end.
     */
    @Override
    public Object processData(String serviceName, String objectPath, IDataProcessListenerForAdapter dataProcessListener,
                              Object initData, Map<String, Object> headerData, Object otherData) throws Exception {
        ContentLengthInputStream inputStream = null;
        // Validation applies only when decryption is wanted. The encryption must be one of the
        // names DecryptorFactory lists, and any name other than "none" also needs a secret key.
        if (decryptListener != null) {
            if (TextUtils.isEmpty(encryption)) {
                throw new Exception("encryption isEmpty");
            }
            if (!DecryptorFactory.getInstance().getEncryptions().contains(encryption)) {
                throw new Exception("encryption has to be one of '" + DecryptorFactory.getInstance().getEncryptions() + "'");
            }
            if (!encryption.equals("none")) {
                if (TextUtils.isEmpty(secretKey)) {
                    throw new Exception("encryption and secretKey mismatching");
                }
            }
        }
        String key = keyGenerator.generate(serviceName, objectPath, true);

        try {
            // 判断task是否已经被中断
            if (null != dataProcessListener && dataProcessListener.isStop()) {
                Logger.w(TAG, "还没有开始下载检查发现任务被终止---------------");
                throw new TaskStopException("download task is stop");
            }

            // 判断task是否已经被暂停
            if (null != dataProcessListener && dataProcessListener.isPause()) {
                Logger.w(TAG, "还没有开始下载检查发现任务被暂停---------------");
                throw new TaskPauseException("download task is pause");
            }

            // This first request uses the caller's headers only to learn the object's total
            // length, and it is closed before the ranged request is made.
            inputStream = dataProcessListener.getDecodeFile().getStream(serviceName, initData, headerData);
            long mTotalSize = 0;
            if (null != inputStream) {
                mTotalSize = inputStream.availableLong();
            }

            int rangeLeftSize = 0;
            int rangeRightSize = 0;

            // 特殊处理分块下载rangeBegin rangeEnd
            long alignedBegin = rangeBegin;
            // Example: rangeBegin 20 gives alignedBegin 16 and rangeLeftSize 4, which is the count
            // of bytes dropped from the front of the first chunk.
            if (alignedBegin % 16 == 0) { // 对齐，不需要偏移一个16位数
                rangeLeftSize = 0;
            } else {
                alignedBegin = alignedBegin - alignedBegin % 16;
                rangeLeftSize = new Long(rangeBegin % 16).intValue();
            }
            long alignedEnd = rangeEnd;
            // When rangeEnd already reaches the object size, the range ends at the object end and
            // nothing is dropped on the right.
            if (alignedEnd >= mTotalSize) { // rangeEnd大于等于文件大小，对齐，
                // 不需要偏移一个16位数
                alignedEnd = mTotalSize;
            } else { // rangeEnd小于文件大小
                if (alignedEnd % 16 == 0) { // rangeEnd和文件都全对齐
                    rangeRightSize = 0;
                } else {
                    // Example: rangeEnd 50 in a 100-byte object rounds up to alignedEnd 64, with
                    // rangeRightSize 14.
                    alignedEnd = alignedEnd + (16 - alignedEnd % 16);
                    rangeRightSize = 16 - new Long(rangeEnd % 16).intValue();
                }

                // If rounding passes the object end, the range is clamped. For a 55-byte object,
                // rangeEnd 50 gives alignedEnd 55 and rangeRightSize 5.
                if (alignedEnd >= mTotalSize) {
                    rangeRightSize = new Long(mTotalSize - rangeEnd).intValue();
                    alignedEnd = mTotalSize;
                }
            }
            Logger.i(TAG, "文件总大小mTotalSize：" + mTotalSize);
            Logger.i(TAG, "缓冲区大小mFileIOBuffer.length：" + mFileIOBuffer.length);
            Logger.i(TAG, "参数rangeBegin：" + rangeBegin);
            Logger.i(TAG, "参数rangeEnd：" + rangeEnd);
            Logger.i(TAG, "向左偏移大小：" + rangeLeftSize);
            Logger.i(TAG, "向右偏移大小：" + rangeRightSize);
            Logger.i(TAG, "断点续传从{" + alignedBegin + "-" + (alignedEnd - 1) + "}下载");
            Map<String, Object> req = headerData;
            if (headerData == null) {
                req = new HashMap<String, Object>();
            }
            // When headerData is non-null, the Range entry is written into that same map. The
            // header's end is inclusive, hence alignedEnd - 1: the span 16..64 is sent as
            // bytes=16-63.
            req.put("Range", "bytes=" + alignedBegin + "-" + (alignedEnd - 1));
            if (null != inputStream) {
                inputStream.close();// 关闭之前的请求
            }
            inputStream = dataProcessListener.getDecodeFile().getStream(serviceName, initData, req);
            // 读取
            if (null != inputStream) {
                //计算速度
                mTimer = new Timer();
                final String taskId = key;
                // After a 2-second delay and then every second, the task checks progress. If
                // _haveTran has not grown since the previous tick and a chunk was delivered, it
                // reports speed 0 to each listener registered for taskId in CSDownLoader's map.
                // Exceptions are only logged, so the timer keeps running.
                mTimerTask = new TimerTask() {
                    // Holds the value of _haveTran seen on the previous tick.
                    long tmpHaveTran = 0;

                    @Override
                    public void run() {
                        try {
                            Logger.e(TAG, "mTimerTask run ------------------");
                            if (_haveTran > 0 && _mTotalSize > 0) {
                                if (_haveTran <= tmpHaveTran && ifNotifySpeed) {
                                    //没有大小的变化而不触发的情况:1.文件已读取结束;2.没有读取数据
                                    Map<String, DownloadDataProcessListener> mDataProcessListenerMap = CSDownLoader.mDataProcessListenerMap;
                                    if (mDataProcessListenerMap != null && mDataProcessListenerMap.containsKey(taskId) && mDataProcessListenerMap.get(taskId).listenerList != null) {
                                        int i = 0;
                                        while (i < mDataProcessListenerMap.get(taskId).listenerList.size()) {
                                            mDataProcessListenerMap.get(taskId).listenerList.get(i).onNotifyProgress(taskId, _haveTran, _mTotalSize, 0);
                                            i = i+1;
                                        }
                                    }
                                }
                                tmpHaveTran = _haveTran;
                            }

                        } catch (Exception e) {
                            Logger.e(TAG, "TimerTask:" + e.getMessage());
                        }

                    }
                };
                mTimer.schedule(mTimerTask, 2000, 1000);
                int offset = 0;

                // The loop exits on stop or pause, and the checks after it turn that exit into the
                // matching exception.
                while (!dataProcessListener.isStop() && !dataProcessListener.isPause()) { // 读取内存中数据，直到读完文件，或者读取中途异常，或者被中断
                    // The read fills the buffer from offset up to bytesReadMax, so one chunk may
                    // take several reads.
                    int readCount = inputStream.read(mFileIOBuffer, offset, bytesReadMax - offset);
                    if (readCount > 0) {
                        Logger.e(TAG, "本次读取:" + readCount);
                        offset += readCount;
                        Logger.e(TAG, "累计读取:" + offset);
                        long unreadLength = alignedEnd - (alignedBegin + offset);
                        Logger.e(TAG, "剩余未读取:" + unreadLength);
                        // Reading continues until the chunk is full or the aligned range is
                        // exhausted, and only then is the chunk delivered. Example: the 48-byte
                        // span 16..64 is delivered as a single 48-byte chunk.
                        if (offset != bytesReadMax && unreadLength != 0) {
                            continue;
                        }
                    } else { // 读完文件或者读取中途异常
                        // A stream that ends before alignedEnd would leave a partial chunk
                        // undelivered, so it is reported as an IOException rather than a short
                        // result.
                        if (alignedBegin + offset < alignedEnd) {
                            throw new IOException("stream ended before range end");
                        }
                        break;
                    }
                    // sumread is the absolute position just past this chunk, and a remainingLength
                    // of 0 marks the last chunk.
                    long sumread = alignedBegin + offset;
                    Logger.e(TAG, "总共读取:" + sumread);
                    long remainingLength = alignedEnd - sumread;
                    _haveTran = sumread;
                    _mTotalSize = alignedEnd;
                    ifNotifySpeed = true;
                    dataProcessListener.onNotifyProgress(sumread, alignedEnd);


                    // 截取真实字节,执行真实字节读取
                    byte[] tmpByte = Arrays.copyOf(mFileIOBuffer, offset);


                    // 通知未解密的字节
                    if (downloadListener != null) {
                        // 如果rangebegin不对齐，只取偏移后的文件
                        long chunkOffset = sumread - offset;
                        // chunkOffset is the chunk's absolute start. Only the first chunk can
                        // start at or before rangeBegin, because it starts at most 15 bytes
                        // earlier and is 10240 bytes long unless it is also the last. Trace for
                        // 20..50 in a 100-byte object: the single 48-byte chunk starts at 16, is
                        // cut to indices 4..34, and 30 bytes are reported at offset 20.
                        if (chunkOffset <= rangeBegin && 0 == remainingLength) { // 第一块也是最后一块,去除整块左右两边偏移
                            byte[] resulttmpByte = Arrays.copyOfRange(tmpByte, rangeLeftSize, tmpByte.length
                                    - rangeRightSize);
                            downloadListener.onNotifyBytes(taskId, resulttmpByte, resulttmpByte.length, chunkOffset
                                    + rangeLeftSize);
                        } else if (chunkOffset <= rangeBegin) { // 左边第一块，去除左边偏移
                            byte[] resulttmpByte = Arrays.copyOfRange(tmpByte, rangeLeftSize, tmpByte.length);
                            downloadListener.onNotifyBytes(taskId, resulttmpByte, resulttmpByte.length, chunkOffset
                                    + rangeLeftSize);
                        } else if (0 == remainingLength) { // 右边最后一块，去除右边偏移
                            byte[] resulttmpByte = Arrays.copyOfRange(tmpByte, 0, tmpByte.length - rangeRightSize);
                            downloadListener.onNotifyBytes(taskId, resulttmpByte, resulttmpByte.length, chunkOffset);
                        } else {
                            byte[] resulttmpByte = Arrays.copyOfRange(tmpByte, 0, tmpByte.length);
                            downloadListener.onNotifyBytes(taskId, resulttmpByte, resulttmpByte.length, chunkOffset);
                        }
                    }

                    // 通知解密
                    if (decryptListener != null) {
                        // The transformation names ECB, which decrypts each 16-byte block
                        // independently, so aligned chunks can be decrypted separately without
                        // padding. Only the last chunk of an object whose size is not a multiple
                        // of 16 asks for PKCS5Padding.
                        String transformation = "AES/ECB/NoPadding";
                        if (remainingLength == 0 && alignedEnd % 16 != 0) {
                            transformation = "AES/ECB/PKCS5Padding";
                        }
                        Logger.e(TAG, "解密开始tmpByte.length：" + tmpByte.length);
                        Logger.e(TAG, "解密开始encryption：" + encryption);
                        Logger.e(TAG, "解密开始secretKey：" + (TextUtils.isEmpty(secretKey) ? "" : "******"));
                        Logger.e(TAG, "解密开始transformation：" + transformation);
                        byte[] decryBytes = DecryptorFactory.getInstance().getDecryptor(encryption)
                                .decrypt(secretKey, tmpByte, transformation);
                        Logger.e(TAG, "解密结束decryBytes.length：" + decryBytes.length);
                        // The decrypted bytes are trimmed with the same four cases and offsets as
                        // the raw bytes above.
                        long chunkOffset = sumread - offset;
                        if (chunkOffset <= rangeBegin && 0 == remainingLength) { // 第一块也是最后一块,去除整块左右两边偏移
                            byte[] resultdecryBytes = Arrays.copyOfRange(decryBytes, rangeLeftSize, decryBytes.length
                                    - rangeRightSize);
                            Logger.e(TAG, "判断是第一块也是最后一块，返回resultdecryBytes.length：" + resultdecryBytes.length);
                            decryptListener.onNotifyBytes(resultdecryBytes, resultdecryBytes.length, chunkOffset
                                    + rangeLeftSize);
                        } else if (chunkOffset <= rangeBegin) { // 左边第一块，去除左边偏移
                            byte[] resultdecryBytes = Arrays.copyOfRange(decryBytes, rangeLeftSize, decryBytes.length);
                            Logger.e(TAG, "判断是第一块，返回resultdecryBytes.length：" + resultdecryBytes.length);
                            decryptListener.onNotifyBytes(resultdecryBytes, resultdecryBytes.length, chunkOffset
                                    + rangeLeftSize);
                        } else if (0 == remainingLength) { // 右边最后一块，去除右边偏移
                            byte[] resultdecryBytes = Arrays.copyOfRange(decryBytes, 0, decryBytes.length
                                    - rangeRightSize);
                            Logger.e(TAG, "判断是最后一块，返回resultdecryBytes.length：" + resultdecryBytes.length);
                            decryptListener.onNotifyBytes(resultdecryBytes, resultdecryBytes.length, chunkOffset);
                        } else {
                            byte[] resultdecryBytes = Arrays.copyOfRange(decryBytes, 0, decryBytes.length);
                            decryptListener.onNotifyBytes(resultdecryBytes, resultdecryBytes.length, chunkOffset);
                        }
                    }

                    // The next chunk starts where this one ended, and offset resets so the buffer
                    // refills from index 0.
                    alignedBegin = sumread;// 新的起点更新
                    offset = 0;
                }
            }
            // Pause is checked before stop here, which is the reverse of the order used before
            // reading.
            if (null != dataProcessListener && dataProcessListener.isPause()) {
                Logger.w(TAG, "下载检查发现，任务被暂停---------------");
                throw new TaskPauseException("download task is pause");
            }
            if (null != dataProcessListener && dataProcessListener.isStop()) {
                Logger.w(TAG, "下载检查发现，任务被终止---------------");
                throw new TaskStopException("download task is stop");
            }


        } finally {
            // This block runs on every exit, including the stop, pause and IO exceptions, so the
            // stream is closed and the timer stopped whichever way the call ends.
            IoUtils.closeSilently(inputStream);
            if (mTimer != null) {
                mTimer.cancel();
            }

            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
        }

        return null;
    }

    /**
     * No setup is needed here; onPostExecute passes the processData result through unchanged.
     */
    @Override
    public Object onPreExecute() {
        return null;
    }

    @Override
    public Object onPostExecute(Object t) {
        return t;
    }
}
