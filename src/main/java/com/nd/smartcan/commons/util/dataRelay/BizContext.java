/*
 * A key-value business context named by an id, which is a random UUID or supplied by the caller,
 * that hands every read and write to an IBizContextStorage under that id. When no storage is given
 * it falls back to MemoryBizContextStorage. Each entry carries an int of bit flags: putValue ORs
 * the new flag into the one already stored, addFlag ORs into an existing key, removeFlag clears
 * bits, and getValue(flag) asks the storage for entries by flag. Every storage access locks on
 * BizContext.class, so all instances share one lock.
 */
package com.nd.smartcan.commons.util.dataRelay;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;
import java.util.UUID;

/**
 * <strong>业务上下文默认实现</strong>
 */
final class BizContext implements IBizContext {
    /**
     * BizContext LOG
     */
    private static final String TAG = "BizContext";

    /**
     * 当前业务ID
     */
    private final String id;
    /**
     * 业务存储接口
     */
    private IBizContextStorage mBizContextStorage;

    /**
     * 构造函数
     * @param bizContextStorage 业务存储接口
     */
    BizContext (@NonNull IBizContextStorage bizContextStorage) {
        // A fresh UUID gives each new context its own id, which keys all of its entries in the
        // storage.
        id = UUID.randomUUID().toString();
        // A null storage is accepted despite @NonNull and replaced by an in-memory one.
        if (bizContextStorage == null) {
            mBizContextStorage = new MemoryBizContextStorage();
        } else {
            mBizContextStorage = bizContextStorage;
        }
    }

    BizContext (@NonNull IBizContextStorage bizContextStorage, @NonNull String id) {
        // Reusing a given id lets this context read entries already stored under that id.
        this.id = id;
        if (bizContextStorage == null) {
            mBizContextStorage = new MemoryBizContextStorage();
        } else {
            mBizContextStorage = bizContextStorage;
        }
    }

    /**
     * 获取传入的flag与原值or后的flag值
     * @param key 值key
     * @param newFlag 新的flag
     * @return 传入的flag与原值or后的flag值
     */
    private int getOrFlag(String key, BizConstant.BizFlag newFlag) {
        // OR-ing keeps earlier bits, e.g. a stored 0b01 combined with a flag of 0b10 gives 0b11.
        int oldFlag = mBizContextStorage.getFlag(id, key);
        return oldFlag | newFlag.getFlagValue();
    }

    @Override
    public boolean addFlag(@NonNull String key, @NonNull BizConstant.BizFlag flag) {
        if (TextUtils.isEmpty(key) || flag == null) {
            Logger.w(TAG, "参数 不能为空");
            return false;
        }
        synchronized (BizContext.class) {
            String value = getValue(key);
            // Flags are only added to keys that already hold a value.
            if (value == null) {
                Logger.w(TAG, "key 不存在");
                return false;
            }
            // DEFAULT is treated as adding nothing and succeeds without a write.
            if (BizConstant.BizFlag.DEFAULT == flag) {
                return true;
            }
            int newFlag = getOrFlag(key, flag);
            return mBizContextStorage.updateFlag(id, key, newFlag);
        }
    }

    @Override
    public void clear() {}

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getValue(@NonNull String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (BizContext.class) {
            return mBizContextStorage.getValue(id, key);
        }
    }

    @Override
    public boolean putValue(@NonNull String key, @NonNull String value) {
        return putValue(key, value, BizConstant.BizFlag.DEFAULT);
    }

    @Override
    public boolean putValue(@NonNull String key, @NonNull String value, @NonNull BizConstant.BizFlag flag) {
        if (TextUtils.isEmpty(key) || flag == null) {
            Logger.w(TAG, "参数 不能为空");
            return false;
        }
        synchronized (BizContext.class) {
            // The stored flag is OR-ed into the new one, so putting a key again never drops flags
            // set earlier. The value is not null-checked here.
            return mBizContextStorage.insert(id, key, value, getOrFlag(key, flag));
        }
    }

    @Override
    public boolean removeFlag(@NonNull String key, @NonNull BizConstant.BizFlag flag) {
        if (TextUtils.isEmpty(key) || flag == null) {
            Logger.w(TAG, "参数 不能为空");
            return false;
        }
        // DEFAULT is refused as a flag to remove.
        if (BizConstant.BizFlag.DEFAULT == flag) {
            Logger.w(TAG, "0 无法移除");
            return false;
        }
        synchronized (BizContext.class) {
            String value = getValue(key);
            if (value == null) {
                Logger.w(TAG, "key 不存在");
                return false;
            }
            int oldFlag = mBizContextStorage.getFlag(id, key);
            // A zero flag has no bits to clear, so success is returned without a write.
            if (oldFlag == 0) {
                return true;
            }
            // AND with the complement clears only the given bits, e.g. 0b11 with 0b01 removed
            // gives 0b10.
            int newFlag = oldFlag & (~flag.getFlagValue());
            return mBizContextStorage.updateFlag(id, key, newFlag);
        }
    }

    @Override
    public boolean removeKey(@NonNull String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.w(TAG, "key 不能为空");
            return false;
        }
        synchronized (BizContext.class) {
            String value = getValue(key);
            if (value == null) {
                Logger.w(TAG, "key 不存在");
                return false;
            }
            Logger.w(TAG, "删除key" + key);
            return mBizContextStorage.delete(id, key);
        }
    }

    @Override
    @Nullable
    public Map<String, String> getValue(@NonNull BizConstant.BizFlag flag) {
        if (flag == null) {
            Logger.w(TAG, "参数 不能为空");
            return null;
        }
        synchronized (BizContext.class) {
            // Which entries match the flag value is decided by the storage.
            return mBizContextStorage.getValue(id, flag.getFlagValue());
        }
    }
}
