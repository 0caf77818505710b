/*
 * Keeps a process-wide registry of EventSave stores in two places: a single slot filled by the
 * deprecated setEventSave, and a HashMap keyed by tag filled by addEventSave. Both setters reject
 * a null or empty tag with an error log and leave state unchanged. The single-slot setter checks
 * the tag but never stores it, so getEventSave() without a tag ignores tags entirely.
 */
package com.nd.android.smartcan.datacollection;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class DataCollectionHandler {
    private static final String TAG = "DataCollectionHandler";
    private static final int MIN_BATCH_NUMBER = 20;
    private static EventSave mEventSave;

    private static Map<String, EventSave> mulSave = new HashMap<String, EventSave>();

    /**
     * Stores neither argument, because all state in this class is static.
     */
    public DataCollectionHandler(Looper looper, int defaultBatchNumber) {
    }

    /**
     * 设置数据存储类
     *
     * @param tag      注册名
     * @param dataSave 存储类
     */
    @Deprecated
    public static void setEventSave(String tag, EventSave dataSave) {
        Log.d(TAG, tag + " 设置事件保存");
        if (TextUtils.isEmpty(tag)) {
            Log.e(TAG, "注册名不可为空，设置失败");
        } else {
            mEventSave = dataSave;
        }
    }

    public static void addEventSave(String tag, EventSave dataSave) {
        Log.d(TAG, tag + " 设置事件保存");
        if (TextUtils.isEmpty(tag)) {
            Log.e(TAG, "注册名不可为空，设置失败");
        } else {
            // Registering the same tag again replaces the earlier store.
            mulSave.put(tag, dataSave);
        }

    }

    public static EventSave getEventSave(String tag) {
        return mulSave.get(tag);
    }

    public static EventSave getEventSave() {
        return mEventSave;
    }

    public static boolean isMulSaveNull(){
        return mulSave == null || mulSave.isEmpty();
    }

    @Deprecated
    public static Map<String, EventSave> getMulSave() {
        Logger.w(TAG, "getMulSave is deprecated");
        Map<String, EventSave> temp = new HashMap<String, EventSave>();
        // Returns a copy, so callers changing the returned map do not alter the registry.
        temp.putAll(mulSave);
        return temp;
    }

    public static void onDestroy() {
        if(mulSave!=null) {
            // Empties only the tagged map; the single legacy slot keeps its store.
            mulSave.clear();
        }
    }
}
