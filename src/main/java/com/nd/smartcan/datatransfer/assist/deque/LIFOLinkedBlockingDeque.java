/*
 * Turns a LinkedBlockingDeque into a stack: offer pushes onto the head, and remove takes from the
 * head, so the newest task comes out first.
 */
package com.nd.smartcan.datatransfer.assist.deque;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 后进先出的阻塞队列：新任务放在队头
 */
public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {
    @Override
    public boolean offer(T e) {
        return super.offerFirst(e);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
