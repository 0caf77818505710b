/*
 * Fixed names for event collection storage and its worker thread, kept in one place.
 */
package com.nd.android.smartcan.datacollection.help;

/**
 * 事件采集常量
 */
public final class EventConstant {

    private EventConstant() {
    }

    /** 事件存储目录与文件名 */
    public static final String NAME_DATA_COLLECTION = "maf_data_collection";
    /** 事件存储线程名 */
    public static final String NAME_DATA_COLLECTION_THREAD = "maf_data_collection_thread";
}
