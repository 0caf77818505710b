/*
 * Wraps a String-to-Object map as an IDataObject, with get, put and resultMap acting on that map
 * directly. The map-taking constructor keeps the caller's map, so put writes into it and resultMap
 * returns that same map.
 */
package com.nd.smartcan.datalayer;

import com.nd.smartcan.datalayer.interfaces.IDataObject;

import java.util.HashMap;
import java.util.Map;

/**
 * IDataObject 子类，封装HashMap用来填充resultSet
 *
 */
public class MapObject implements IDataObject{
    private Map<String,Object> mData;
    public MapObject() {
        mData = new HashMap<String, Object>();
    }
    public MapObject(Map<String,Object> aData) {
        mData = aData;
    }
    @Override
    public Object get(String aField) {
        return mData.get(aField);
    }

    @Override
    public void put(String aField, Object aValue) {
        mData.put(aField, aValue);
    }

    @Override
    public Map<String, Object> resultMap() {
        return mData;
    }

}
