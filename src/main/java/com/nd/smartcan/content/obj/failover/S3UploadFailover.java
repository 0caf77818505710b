/*
 * Allows an upload to fail over at most twice in total, counting failovers made before this
 * instance existed, and hands that count to the executor as the failover info. For example,
 * starting at 1 leaves one more retry, and starting at 2 leaves none.
 */
package com.nd.smartcan.content.obj.failover;

/**
 * <p>类描述：上传重传类</p>
 */
public class S3UploadFailover<T, R> extends Failover<T, R> {

    private static final int FAILOVER_MAX_TIMES = 2;

    private int mFailoverTimes;

    /**
     * 不带执行器的构造，执行器可之后通过 setExecutor 设置
     * @param failoverTimes 已经 failover 的次数
     */
    public S3UploadFailover(int failoverTimes) {
        this(failoverTimes, null);
    }

    public S3UploadFailover(int failoverTimes, IExecutor<T, R> executor) {
        super(executor);
        mFailoverTimes = failoverTimes;
    }

    @Override
    boolean canFailover() {
        return mFailoverTimes < FAILOVER_MAX_TIMES;
    }

    @Override
    public Object getFailoverInfo() {
        return mFailoverTimes;
    }

    @Override
    public void onFailover() {
        if (mFailoverTimes < FAILOVER_MAX_TIMES) {
            mFailoverTimes++;
        }
    }
}
