/*
 * Delivers a buffer of collected events to each registered EventSave. That means the single one
 * from DataCollectionHandler.getEventSave plus every non-null value in its multi-save map, and all
 * of them receive the same copied list.
 */
package com.nd.android.smartcan.datacollection;

import android.content.Context;

import com.nd.android.smartcan.datacollection.help.EventInfo;
import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;
import com.nd.smartcan.commons.util.looperThread.outInterface.IDataSave;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 把缓冲区中的事件交给注册的 EventSave
 */
class DataCollectionSaveImp implements IDataSave<EventInfo> {

    private static final String TAG = "DataCollectionSaveImp";

    @Override
    @SuppressWarnings("unchecked")
    public boolean saveLog(IBuffer<EventInfo> buffer) {
        // A null or empty buffer, or storage that is not a Collection, is not saved and returns
        // false.
        if (buffer == null || buffer.isEmpty() || !(buffer.getOriginalStorage() instanceof Collection)) {
            return false;
        }
        // Copying into a fresh list takes a snapshot, so every saver gets the same events even if
        // the buffer's storage changes afterwards.
        List<EventInfo> events = new ArrayList<EventInfo>((Collection<EventInfo>) buffer.getOriginalStorage());
        boolean saved = false;
        EventSave single = DataCollectionHandler.getEventSave();
        if (single != null) {
            single.saveEvents(events);
            saved = true;
        }
        // The multi-save map is read only after isMulSaveNull reports that it is present.
        if (!DataCollectionHandler.isMulSaveNull()) {
            for (Map.Entry<String, EventSave> entry : DataCollectionHandler.getMulSave().entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().saveEvents(events);
                    saved = true;
                }
            }
        }
        // True when at least one EventSave received the events; if none is registered, the result
        // is false.
        return saved;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void setConfigParam(Context context, int singleStorageNumber, int singleStorageSize, String storagePath,
                               String storageName, Map extend) {
    }
}
