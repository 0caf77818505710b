package com.nd.android.smartcan.datacollection;

import com.nd.android.smartcan.datacollection.help.EventInfo;

import java.util.List;

/**
 * 事件的存储方，由 DataCollectionHandler.addEventSave 注册
 */
public interface EventSave {

    /** 存储一批事件（按发生顺序） */
    void saveEvents(List<EventInfo> events);
}
