/*
 * Queues EventInfo records in arrival order for the looper-thread machinery. DataCollection hands
 * two new instances to AsyCycleThreadConfig, one as the pending buffer and one as its backup.
 * Appends lock on the class object, so they are serialized across all instances, while size,
 * emptiness and clear read the deque without that lock.
 */
package com.nd.android.smartcan.datacollection;

import com.nd.android.smartcan.datacollection.help.EventInfo;
import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;

import java.util.Deque;
import java.util.LinkedList;

/**
 * 实现IBuffer，缓存EventInfo，添加时加锁
 */
public class DataCollectionBuffer implements IBuffer<EventInfo> {

    private Deque<EventInfo> mEventInfos = new LinkedList<EventInfo>();

    public DataCollectionBuffer() {
    }

    /**
     * 添加一个EventInfo
     *
     * @param eventInfo 已填充好数据的EventInfo
     * @return 如果成功，返回true，否则返回false
     */
    @Override
    public boolean append(EventInfo eventInfo) {
        // The lock is DataCollectionBuffer.class rather than this instance, so appends to the
        // pending buffer and to its backup block each other as well.
        synchronized (DataCollectionBuffer.class) {
            mEventInfos.addLast(eventInfo);
        }
        return true;
    }

    /**
     * 不支持按位置获取，始终返回null
     *
     * @param key 位置
     * @return null
     */
    @Override
    public EventInfo getValue(int key) {
        return null;
    }

    /**
     * 获取缓存原始对象
     *
     * @return 缓存原始对象
     */
    @Override
    public Object getOriginalStorage() {
        // Returns the live deque itself, so any change made through it shows up in this buffer.
        return mEventInfos;
    }

    /**
     * 判断当前的相关数据是否达到某个值
     *
     * @param wantValue 想要对比的数据
     * @return 达到某个值返回true，否则返回false
     */
    @Override
    public boolean biggerThan(int wantValue) {
        // The comparison is strict: with 60 records, biggerThan(60) is false, and at 61 it becomes
        // true.
        return mEventInfos.size() > wantValue;
    }

    /**
     * 判断当前Buffer是否为空
     *
     * @return 如果空则返回true，否则返回false
     */
    @Override
    public boolean isEmpty() {
        return mEventInfos.isEmpty();
    }

    /**
     * 重置当前缓存的数据
     *
     * @return 如果成功重置原始数据，返回true，否则返回false
     */
    @Override
    public boolean clear() {
        mEventInfos.clear();
        return true;
    }

    /**
     * 获取一个新的空的缓存类对
     *
     * @return 新的空的缓存类对，跟当前类无联系，空的，新的
     */
    @Override
    public IBuffer<EventInfo> newEmptyInstance() {
        return new DataCollectionBuffer();
    }

    /**
     * 获取缓存数据大小
     *
     * @return 缓存数据大小
     */
    @Override
    public int size() {
        return mEventInfos.size();
    }
}
