package com.nd.smartcan.datalayer.interfaces;

import com.nd.smartcan.datalayer.DataLayerBase;

import java.util.List;
import java.util.Map;

/**
 * Result of a data source fetch. It holds a list of data objects with a record pointer, typed
 * field reads with defaults, and paging state: page, page size, total, load-more flags and whether
 * a next source exists. It also keeps maps for aliases, action fields and globals, the raw
 * response text, an optional JS context and converter file, and a POJO view, and it can create a
 * DataLayerBase from the current record or an indexed record.
 */
public interface IDataResult {
    Map<String, String> actionField();
    IActionInterface actionForField(String aKeyName, Object aKey);
    void addItem(IDataObject aObj);
    void addResult(List<IDataObject> aList);
    Map<String, String> alias();
    List<IDataObject> allItems();
    boolean canLoadMore();
    boolean canLoadMoreInCurrentDs();
    int count();
    void fixPointer();
    Map<String, Object> getGlobal();
    int getPage();
    <T> T getPojo(Class<T> aClazz);
    boolean hasNextSource();
    String i18nStringForField(String aFieldName, String aDefaultValue);
    int intForField(String aFieldName, int aDefaultValue);
    boolean isPointerAtBegin();
    IDataObject itemAtIndex(int aIndex);
    long longForField(String aFieldName, long aDefaultValue);
    String nameForField(String aFieldName);
    DataLayerBase makeDataLayerWithCurrentRecord(String aSourceName);
    DataLayerBase makeDataLayerWithIndex(String aSourceName, int aIndex);
    void moveTo(int aIndex);
    boolean next();
    Object objectForField(String aFieldName);
    String rawData();
    Map<String, Object> resultDictionary();
    void setActionField(Map<String, String> aDic);
    void setAlias(Map<String, String> aDic);
    void setCanLoadMoreInCurrentDs(boolean canLoadMoreInCurrentDs);
    void setGlobal(Map<String, Object> aDic);
    void setHasNextSource(boolean aHasNextSource);
    void setJsContext(Object aJsContext);
    void setJsConvertFile(String aFileName);
    void setPage(int aPage);
    void setPageSize(int aPageSize);
    void setTotal(int aTotal);
    String stringForField(String aFieldName, String aDefaultValue);
    int total();
}
