package com.nd.smartcan.core.restful;

import com.nd.smartcan.commons.util.logger.Logger;

import org.json.JSONObject;

/**
 * Gives a read-only typed view over an org.json object. Every getter returns the caller's default,
 * or null for getObject, when the wrapped object is null. Otherwise it delegates to the matching
 * opt method, which also falls back to the default when the key is absent or its value cannot be
 * converted.
 */
public class DataItemImp implements IDataItem {
    private static final String TAG = DataItemImp.class.getSimpleName();
    private JSONObject mJsonObject;

    /**
     * The object is stored as given, may be null, and is not copied.
     */
    public DataItemImp(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return defaultValue;
        }
        return mJsonObject.optBoolean(key, defaultValue);
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return defaultValue;
        }
        return mJsonObject.optDouble(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return defaultValue;
        }
        return mJsonObject.optInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return defaultValue;
        }
        return mJsonObject.optLong(key, defaultValue);
    }

    @Override
    public Object getObject(String key) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return null;
        }
        // Only a nested JSON object is returned, so a key holding an array, string or number gives
        // null rather than the raw value.
        return mJsonObject.optJSONObject(key);
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return defaultValue;
        }
        return mJsonObject.optString(key, defaultValue);
    }
}
