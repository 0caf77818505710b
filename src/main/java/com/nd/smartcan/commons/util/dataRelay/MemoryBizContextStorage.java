/*
 * Keeps business-context entries in memory, with values and flags in two maps keyed only by key.
 * Every method ignores the id argument, so all contexts created here share one set of keys. Writes
 * always report true, and lookups fall back to null or the DEFAULT flag value.
 */
package com.nd.smartcan.commons.util.dataRelay;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 【MAF内部使用】业务上下文内存存储<br>
 */
public class MemoryBizContextStorage implements IBizContextStorage {
    private final HashMap<String, String> mValueMap;
    private final HashMap<String, Integer> mFlagMap;

    public MemoryBizContextStorage() {
        mValueMap = new HashMap<String, String>();
        mFlagMap = new HashMap<String, Integer>();
    }

    @Override
    public void close() {

    }

    @Override
    public boolean delete(String id, String key) {
        mFlagMap.remove(key);
        mValueMap.remove(key);
        return true;
    }

    @Override
    public IBizContext getBizContext(String id) {
        // Unlike the database storage, a context is returned for any id, even when nothing has
        // been stored.
        return new BizContext(this, id);
    }

    @Override
    public int getFlag(String id, String key) {
        if (mFlagMap.containsKey(key)) {
            return mFlagMap.get(key);
        } else {
            return BizConstant.BizFlag.DEFAULT.getFlagValue();
        }
    }

    @Override
    public String getValue(String id, String key) {
        return mValueMap.get(key);
    }

    @Override
    public boolean insert(String id, String key, String value, int flag) {
        mValueMap.put(key, value);
        mFlagMap.put(key, flag);
        return true;
    }

    @Override
    public boolean updateFlag(String id, String key, int flag) {
        // A key that was never inserted is left without a flag; the call is a no-op yet still
        // returns true.
        if (mFlagMap.containsKey(key)) {
            mFlagMap.put(key, flag);
        }
        return true;
    }

    @Override
    public Map<String, String> getValue(String id, int flag) {
        if ( mFlagMap.isEmpty() )  {
            return null;
        }

        Set<String> keys = mFlagMap.keySet();
        Map<String, String> flagValueSet = new HashMap<String, String>();
        for(String key : keys ) {
            if (BizUtils.getAndFlag( mFlagMap.get(key), flag)) {
                flagValueSet.put(key, mValueMap.get(key));
            }
        }

        // Keys come from mFlagMap, which insert fills alongside mValueMap; null is returned
        // instead of an empty map when no flag matches.
        return flagValueSet.isEmpty() ? null : flagValueSet;
    }
}
