/*
 * Default IDataSourceFactory. Each overload constructs a ListMapResult from data objects, from map
 * rows with a proxy flag, or from a database cursor.
 */
package com.nd.smartcan.datalayer;

import android.database.Cursor;

import com.nd.smartcan.datalayer.interfaces.IDataObject;
import com.nd.smartcan.datalayer.interfaces.IDataSourceFactory;

import java.util.List;
import java.util.Map;

/**
 * 默认的结果工厂：都生成 ListMapResult
 */
public class DataSourceFactory implements IDataSourceFactory {
    @Override
    public ListMapResult makeListResult(List<IDataObject> list) {
        return new ListMapResult(list);
    }

    @Override
    public ListMapResult makeListResult(List<Map<String, Object>> list, boolean isFromProxy) {
        // The isFromProxy flag is handed to ListMapResult unchanged.
        return new ListMapResult(list, isFromProxy);
    }

    @Override
    public ListMapResult makeListResult(Cursor cursor) {
        return new ListMapResult(cursor);
    }
}
