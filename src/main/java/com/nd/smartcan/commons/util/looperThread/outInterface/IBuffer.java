/*
 * Generic buffer that the looper thread fills and drains, with append, size checks, indexed reads,
 * clearing, and creation of an empty buffer of the same kind.
 */
package com.nd.smartcan.commons.util.looperThread.outInterface;

/**
 * 异步循环线程的数据缓冲区
 */
public interface IBuffer<T> {

    boolean append(T value);

    boolean biggerThan(int value);

    boolean clear();

    Object getOriginalStorage();

    T getValue(int index);

    boolean isEmpty();

    IBuffer<T> newEmptyInstance();

    int size();
}
