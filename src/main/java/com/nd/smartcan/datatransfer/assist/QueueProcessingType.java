/*
 * Names the two orders, first-in-first-out or last-in-first-out, in which queued tasks are taken.
 */
package com.nd.smartcan.datatransfer.assist;

/**
 * 任务队列的处理顺序
 */
public enum QueueProcessingType {
    FIFO, LIFO
}
