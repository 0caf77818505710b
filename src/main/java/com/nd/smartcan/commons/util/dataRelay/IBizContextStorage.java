/*
 * Stores business-context values keyed by id and key, each with an int flag. Entries can be
 * inserted, read, re-flagged and deleted, and an id's values can be read as a map filtered by
 * flag.
 */
package com.nd.smartcan.commons.util.dataRelay;

import java.util.Map;

/**
 * 【MAF内部使用】业务上下文存储接口
 */
public interface IBizContextStorage {

    void close();

    boolean delete(String id, String key);

    IBizContext getBizContext(String id);

    int getFlag(String id, String key);

    String getValue(String id, String key);

    boolean insert(String id, String key, String value, int flag);

    boolean updateFlag(String id, String key, int flag);

    Map<String, String> getValue(String id, int flag);
}
