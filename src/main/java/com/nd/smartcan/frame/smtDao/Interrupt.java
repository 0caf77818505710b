/*
 * Shared cancel flag; volatile, so a cancel made on one thread is seen by the others.
 */
package com.nd.smartcan.frame.smtDao;

/**
 * 请求的取消标记
 */
final class Interrupt {
    private volatile boolean canceled;

    void cancel() {
        canceled = true;
    }

    boolean isCanceled() {
        return canceled;
    }
}
