/*
 * Wraps one private SharedPreferences file, named "maf_shared_preferences" unless another name is
 * given. Getters take defaults, and each setter commits a single-key edit with apply.
 */
package com.nd.smartcan.commons.util.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具
 */
public class SharedPreferencesUtil {

    private static final String DEFAULT_NAME = "maf_shared_preferences";

    private final SharedPreferences mPreferences;

    public SharedPreferencesUtil(Context context) {
        this(context, DEFAULT_NAME);
    }

    public SharedPreferencesUtil(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app, and instances created with the same name share
        // one underlying preferences object.
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return mPreferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value, but a process kill can lose the write.
        mPreferences.edit().putString(key, value).apply();
    }

    /** 与 putString 相同，异步写入 */
    public void applyPutString(String key, String value) {
        // Identical to putString, since putString already uses apply.
        putString(key, value);
    }

    /**
     * Reading a key stored with another type throws ClassCastException, for example getInt on a
     * key written by putLong.
     */
    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public java.util.Map<String, ?> getAll() {
        // The returned map must not be modified.
        return mPreferences.getAll();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
