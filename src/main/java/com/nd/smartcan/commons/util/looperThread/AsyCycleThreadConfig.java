/*
 * Holds the immutable settings for an AsyCycleThread: the two buffers the handler swaps, the
 * IDataSave with its per-file limits, directory and name, the batch size and the thread name.
 * Values are gathered by the Builder, and build first rejects missing required fields, then
 * replaces non-positive numbers with AsyCycleConstant defaults, then copies everything into the
 * final fields.
 */
package com.nd.smartcan.commons.util.looperThread;

import android.app.Application;
import android.content.Context;

import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;
import com.nd.smartcan.commons.util.looperThread.outInterface.IDataSave;

/**
 * 描述：异步循环线程配置
 */
public class AsyCycleThreadConfig<T> {

    /**
     * 当前缓冲区
     */
    final IBuffer<T> mPendingPostBuff;
    /**
     * 发送缓冲区
     */
    final IBuffer<T> mPendingPost;
    /**
     * 上下文内容
     */
    final Context    mContext;

    /**
     * 数据存储方式
     */
    final IDataSave<T> mDataSave;
    /**
     * 单日志最大可以存储的数量
     */
    final int          mSingleStorageNumber;
    /**
     * 单个日志文件大小上限
     */
    final int          mSingleStorageSize;
    /**
     * 日志存储文件将保持在哪个文件夹下
     */
    final String       mStorageDir;
    /**
     * 日志文件名字(日志文件名字加上单文件大小)
     */
    final String       mStorageName;
    /**
     * 批发的内容条目。即当发送条数达到这么多的时候再开始存储
     */
    final int          mCacheSize;
    /**
     * 线程的名字
     */
    final String       mThreadName;


    /**
     * Only reachable through Builder.build, so every instance has passed the null and blank
     * checks.
     */
    private AsyCycleThreadConfig(AsyCycleThreadConfig.Builder builder) {
        this.mPendingPostBuff = builder.mPendingPostBuff;
        this.mPendingPost = builder.mPendingPost;
        this.mContext = builder.mContext;
        this.mDataSave = builder.mDataSave;
        this.mSingleStorageNumber = builder.mSingleStorageNumber;
        this.mSingleStorageSize = builder.mSingleStorageSize;
        this.mStorageDir = builder.mStorageDir;
        this.mCacheSize = builder.mCacheSize;
        this.mThreadName = builder.mThreadName;
        this.mStorageName = builder.mStorageName;
    }

    /**
     * Builder for {@link AsyCycleThreadConfig}.
     *
     * @param <T> the type of the buffered items
     */
    public static final class Builder<T> {
        private Context    mContext;            //上下文内容
        private IBuffer<T> mPendingPostBuff;    //当前缓冲区
        private IBuffer<T> mPendingPost;        //发送缓冲区
        private IDataSave<T> mDataSave;

        private int    mSingleStorageNumber; //单日志最大可以存储的数量
        private int    mSingleStorageSize;   //单个日志文件大小上限
        private String mStorageDir;          //存储的文件路径
        private String mStorageName;         //日志文件名字(日志文件名字加上单文件大小)

        private int    mCacheSize;
        private String mThreadName;

        /**
         * Any non-Application context is replaced by its application context, so an Activity
         * passed here is not the context stored; a null argument throws NullPointerException.
         */
        public Builder(Context app) {
            mContext = app instanceof Application
                    ? app
                    : app.getApplicationContext();
        }

        /**
         * 参数校验
         *
         * @throws IllegalArgumentException
         */
        private void checkParam() throws IllegalArgumentException {
            // Each required field is checked in turn and the first missing one throws, naming that
            // field in the message.
            if (mPendingPostBuff == null) {
                throw new IllegalArgumentException("初始化参数没有设置mPendingPostBuff，它必须要设置,不能为空");
            }
            if (mPendingPost == null) {
                throw new IllegalArgumentException("初始化参数没有设置mPendingPost，它必须要设置,不能为空");
            }
            if (mContext == null) {
                throw new IllegalArgumentException("初始化参数没有设置mContext，它必须要设置,不能为空");
            }
            if (mDataSave == null) {
                throw new IllegalArgumentException("初始化参数没有设置mDataSave，它必须要设置,不能为空");
            }
            // Strings are trimmed for the emptiness check only, so a value of "  " is rejected
            // while a stored value keeps any surrounding spaces.
            if (mStorageDir == null || mStorageDir.trim().length() == 0) {
                throw new IllegalArgumentException("初始化参数没有设置mStorageDir，它必须要设置,不能为空");
            }
            if (mStorageName == null || mStorageName.trim().length() == 0) {
                throw new IllegalArgumentException("初始化参数没有设置mStorageName，它必须要设置,不能为空");
            }
            if (mThreadName == null || mThreadName.trim().length() == 0) {
                throw new IllegalArgumentException("初始化参数没有设置mThreadName，它必须要设置,不能为空");
            }

        }

        private void initEmptyFieldsWithDefaultValues() {
            //如果未做设定时，采用默认值
            if (mSingleStorageNumber <= 0) {
                mSingleStorageNumber = AsyCycleConstant.DEFAULT_STORAGE_NUMBER;
            }
            if (mSingleStorageSize <= 0) {
                mSingleStorageSize = AsyCycleConstant.DEFAULT_STORAGE_SIZE;
            }
            // A cacheSize of 0 becomes DEFAULT_CACHE_SIZE; the handler then only uses values
            // larger than that default.
            if (mCacheSize <= 0) {
                mCacheSize = AsyCycleConstant.DEFAULT_CACHE_SIZE;
            }
            if (mThreadName == null && mThreadName.length() == 0) {
                mThreadName = "default_asyCycle_name";
            }
        }

        public AsyCycleThreadConfig build() throws IllegalArgumentException {
            // Validation must come before defaulting, since the defaults fill only numeric fields
            // and cannot supply the buffers, the store, the directory or the storage name.
            checkParam();
            initEmptyFieldsWithDefaultValues();
            return new AsyCycleThreadConfig<T>(this);
        }

        /**
         * 设置提交内容缓存
         *
         * @param iBuffer
         */
        public Builder pendingPostBuff(IBuffer<T> iBuffer) {
            // Setters store the value unchecked and return the builder for chaining; checks happen
            // only in build.
            this.mPendingPostBuff = iBuffer;
            return this;
        }

        /**
         * 设置提交内容缓存
         *
         * @param iBuffer
         */
        public Builder pendingPost(IBuffer<T> iBuffer) {
            // This is the buffer the handler appends incoming items to; the pendingPostBuff buffer
            // is the one handed to IDataSave.
            this.mPendingPost = iBuffer;
            return this;
        }

        /**
         * 设置存储类
         *
         * @param iDataSave
         */
        public Builder dataSave(IDataSave<T> iDataSave) {
            // Receives setConfigParam with these settings when the handler is built, and saveLog
            // for each batch.
            this.mDataSave = iDataSave;
            return this;
        }

        /**
         * 单日志最大可以存储的数量
         *
         * @param singleStorageNumber 单日志最大可以存储的数量
         */
        public Builder singleStorageNumber(int singleStorageNumber) {
            // Passed to IDataSave.setConfigParam as the per-file item limit; non-positive values
            // take the default.
            this.mSingleStorageNumber = singleStorageNumber;
            return this;
        }

        /**
         * 单个日志文件大小上限
         *
         * @param singleStorageSize
         */
        public Builder singleStorageSize(final int singleStorageSize) {
            this.mSingleStorageSize = singleStorageSize;
            return this;
        }

        /**
         * 存储的文件路径
         *
         * @param storagePath
         */
        public Builder storagePath(String storagePath) {
            this.mStorageDir = storagePath;
            return this;
        }

        /**
         * 存储名
         *
         * @param storageName
         */
        public Builder storageName(String storageName) {
            this.mStorageName = storageName;
            return this;
        }

        /**
         * cache大小
         *
         * @param cacheSize
         */
        public Builder cacheSize(int cacheSize) {
            // Used as the batch threshold checked with IBuffer.biggerThan before each new item is
            // appended.
            this.mCacheSize = cacheSize;
            return this;
        }

        public Builder threadName(String threadName) {
            // Names the HandlerThread that runs the handler; build rejects a null or blank name.
            this.mThreadName = threadName;
            return this;
        }
    }
}
