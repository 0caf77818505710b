/*
 * Keeps returned byte arrays in two lists: one in return order for eviction and one sorted by
 * length for lookup. Both lists always hold the same arrays, and mCurrentSize is the sum of their
 * lengths.
 */
package com.nd.android.smartcan.network.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 复用字节数组的缓冲池，池中数组总大小不超过上限，超出时丢弃最久未用的
 */
public class ByteArrayPool {

    private static final Comparator<byte[]> BUF_COMPARATOR = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            // Lengths are never negative, so the subtraction cannot overflow.
            return lhs.length - rhs.length;
        }
    };

    private final List<byte[]> mBuffersByLastUse = new LinkedList<byte[]>();
    private final List<byte[]> mBuffersBySize = new ArrayList<byte[]>(64);
    private int mCurrentSize = 0;
    private final int mSizeLimit;

    public ByteArrayPool(int sizeLimit) {
        mSizeLimit = sizeLimit;
    }

    /**
     * @return 长度不小于 len 的数组，池中没有时新建
     */
    public synchronized byte[] getBuf(int len) {
        // Because the list is sorted by size, the first match is the smallest array at least len
        // long. For example, with 512 and 1024 pooled, getBuf(600) returns the 1024 array, which
        // can be longer than requested.
        for (int i = 0; i < mBuffersBySize.size(); i++) {
            byte[] buf = mBuffersBySize.get(i);
            if (buf.length >= len) {
                mCurrentSize -= buf.length;
                mBuffersBySize.remove(i);
                // The array is removed from both lists to keep them in step; LinkedList.remove
                // matches arrays by identity.
                mBuffersByLastUse.remove(buf);
                return buf;
            }
        }
        return new byte[len];
    }

    /**
     * 归还数组；超过上限的数组不入池
     */
    public synchronized void returnBuf(byte[] buf) {
        if (buf == null || buf.length > mSizeLimit) {
            return;
        }
        mBuffersByLastUse.add(buf);
        // A negative search result encodes the insertion point as -(pos+1), which keeps the list
        // sorted.
        int pos = Collections.binarySearch(mBuffersBySize, buf, BUF_COMPARATOR);
        if (pos < 0) {
            pos = -pos - 1;
        }
        mBuffersBySize.add(pos, buf);
        mCurrentSize += buf.length;
        // The oldest returned arrays are evicted until the total fits. For example, with limit
        // 1024 holding 512 then 400, returning 300 gives 1212 and evicts the 512.
        while (mCurrentSize > mSizeLimit) {
            byte[] oldest = mBuffersByLastUse.remove(0);
            mBuffersBySize.remove(oldest);
            mCurrentSize -= oldest.length;
        }
    }
}
