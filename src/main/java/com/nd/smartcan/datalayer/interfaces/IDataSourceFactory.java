/*
 * Creates ListMapResult objects from data objects, from map rows marked as proxy data or not, or
 * from a database cursor.
 */
package com.nd.smartcan.datalayer.interfaces;

import android.database.Cursor;

import com.nd.smartcan.datalayer.ListMapResult;

import java.util.List;
import java.util.Map;

/**
 * 数据源结果的工厂
 */
public interface IDataSourceFactory {
    ListMapResult makeListResult(List<IDataObject> list);

    ListMapResult makeListResult(List<Map<String, Object>> list, boolean isFromProxy);

    ListMapResult makeListResult(Cursor cursor);
}
