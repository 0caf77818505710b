/*
 * Contract for a database-backed cache. It creates and extends tables and writes records. It
 * records which list or detail request produced which rows, and reads rows, single fields and
 * expiry state back for each member. A list request is named throughout by its request string,
 * lastSeq, page, member id, API name and API namespace. A detail request is named by its request
 * string, namespace, name and member id.
 */
package com.nd.smartcan.frame.smtDao.cache;

import java.util.List;
import java.util.Map;
import androidx.annotation.NonNull;
import android.database.sqlite.SQLiteStatement;

public interface ICache {
    boolean existTable(String tableName);
    boolean createCacheTable(String tableName, Map<String, String> columns);
    boolean addTableColumns(String tableName, Map<String, String> columns);
    long insertCacheRecord(SQLiteStatement statement, List<String> allCols, Map<String, Object> dataStructPer, Map<String, String> encryptFields, @NonNull Map<String, Object> dbDataStructPer, String memberId);
    boolean updateCacheData(String tableName, Map<String, Object> dataStructPer, String memberId, int recordId, String uniqueKey, Map<String, String> encryptFields, List<String> allCols);
    List<String> getTableColumns(String tableName);
    /**
     * Like insertCacheRecord, this binds its values into a statement the caller prepared and
     * returns a long.
     */
    long replaceOrInsertRequestDet(SQLiteStatement SQLiteStatement, int requestSeq, int recordId, int ordinal);
    List<Map<String, Object>> arrayOfListRequest(String tableName, String requestStr, String lastSeq, int page, int requestSize, String memberId, String apiName, String apiNs);
    void deleteListCache(int entityId, String apiNs, String apiName, String tblName, boolean dropIfEmpty);
    void deleteDetailCache(int entityId, String apiNs, String apiName);
    boolean listRequestExpired(String requestStr, String lastSeq, int page, String memberId, String api_name, String api_ns);
    boolean detailRequestExpired(String request, String api_ns, String api_name, String key, String memberId);
    boolean existListRequest(String requestStr, String lastSeq, int page, String memberId, String api_name, String api_ns);
    List<Map<String, Object>> searchListCache(String tbl, int page, int pageSize, String sql, boolean bAppendMemberCond, String memberId);
    boolean existDetailRequest(String request, String api_ns, String api_name, String memberId);
    String listCacheField(String tblName, String fieldName, String where, boolean bAppendMemberCond, String memberId);
    /**
     * This overload finds the list request by its identifying fields rather than by a table name
     * and a where clause.
     */
    String listCacheField(String fieldName, String requestStr, String lastSeq, int page, String memberId, String api_name, String api_ns);
    Map<String, Object> globalVarForListRequest(String requestSeq, String lastSeq, int page, String memberId, String api_name, String api_ns);
    String detailCacheField(String fieldName, String requestStr, String api_ns, String api_name, String detailCacheKey, String memberId);
    List<String> detailCacheFieldList(String field, String api_ns, String api_name, List<String> detailCacheKeys, String memberId);
    boolean updateMstrExpire(String requestStr, long expire, String api_name, String api_ns);
}

