/*
 * Deque whose offer and add insert at the head, so a thread pool queue built on it hands out the
 * newest task first.
 */
package com.nd.smartcan.commons.util.deque;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 后进先出的阻塞队列：新元素放到队头，线程池先取最新提交的任务
 */
public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean offer(T e) {
        // Thread pools submit through offer, so this override is what reverses the order; put
        // still appends at the tail.
        return super.offerFirst(e);
    }

    @Override
    public boolean add(T e) {
        super.addFirst(e);
        return true;
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
