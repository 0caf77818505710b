package com.nd.smartcan.datalayer.interfaces;

import java.util.Map;

/**
 * Mutable record that maps field names to values, also readable as a whole map.
 */
public interface IDataObject {
    Object get(String aField);
    void put(String aField, Object aValue);
    Map<String, Object> resultMap();
}
