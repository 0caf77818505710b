/*
 * Stores API responses in a SQLite cache and reads them back. saveDataToCache is the write entry
 * point: it checks the info map, runs any requested deletions, then stores either the first record
 * as one cp_detail_cache row (detail_mode) or every record in a per-API table linked to a
 * cp_list_request_mstr row through cp_list_requestd_det (list_mode). List writes widen the target
 * table to fit the records, flatten nested maps and lists into prefixed JSON strings and, when
 * keyField is set, update matching rows instead of inserting them again. All SQL runs on the
 * database held by the single cacheImp, and most public read and delete methods pass their
 * arguments straight to it.
 */
package com.nd.smartcan.frame.smtDao.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.frame.smtDao.DaoUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 缓存业务
 */
public final class BusinessCache {
    private static final String TAG = "BusinessCache";
    /**
     * Every query, statement and transaction in this class goes through this one helper's
     * database, so all writes made by one instance share it.
     */
    private final ICacheImp cacheImp;

    public BusinessCache(Context context, String db) {
        cacheImp = new ICacheImp(context, db);
    }

    /**
     * 检测，如果需要，修改表表结构
     * @param tableName 表名
     * @param recordDict 当前记录字典
     * @param columnDict 字段类型字典
     * @return true or false
     */
    private boolean checkTableFieldForApi(String tableName, Map<String, Object> recordDict, //
            Map<String, String> columnDict) {
        // Column types come from the record merged with columnDict; a missing table is created
        // with them, while an existing table only gets columns added, so columns are never dropped
        // here.
        Map<String, String> mColumnDict = CacheDbUtils.guessDict(recordDict, columnDict);
        if (!cacheImp.existTable(tableName)) {
            return cacheImp.createCacheTable(tableName, mColumnDict);
        }
        return cacheImp.addTableColumns(tableName, mColumnDict);
    }

    /**
     * Rewrites the map in place so each value that is a Map or a List becomes a single string
     * column value. Only values of existing keys are replaced, so writing into the map while
     * walking its key set does not change the set being iterated.
     */
    private void dealWithSecondaryData(Map<String, Object> map) {
        if (map == null || map.size() == 0)
            return;
        Iterator<String> iterator = map.keySet().iterator();
        String key;
        Object val;
        while (iterator.hasNext()) {
            key = iterator.next();
            val = map.get(key);
            if (val instanceof Map<?, ?>) {
                // A fixed prefix is put before the JSON so maps and lists stay distinguishable
                // from plain strings once stored; lists use a different prefix below.
                String str = "\u2122\u2122\u2122\u2122";
                try {
                    str += JsonUtils.map2jsonStr((Map) val);
                    map.put(key, str);
                } catch (Exception e) {
                    map.put(key, val.toString());
                    Logger.w(BusinessCache.class, "" + e.getMessage());
                }
            } else if (val instanceof List<?>) {
                String str = "\u00A9\u00A9\u00A9";
                try {
                    str += JsonUtils.obj2json(val);
                    map.put(key, str);
                } catch (Exception e) {
                    map.put(key, val.toString());
                    Logger.w(BusinessCache.class, "" + e.getMessage());
                }
            }
        }
    }

    /**
     * @return 当前时间（秒） + seconds
     */
    public static long expireTime(long seconds) {
        // Converts a relative lifetime into an absolute time in seconds, e.g. at 5,000,000 ms with
        // seconds = 60 it returns 5000 + 60 = 5060; seconds = 0 yields the current second.
        return System.currentTimeMillis() / 1000 + seconds;
    }

    /**
     * Builds a parameterised insert with one column and one placeholder per map key, e.g. keys {a,
     * b} give "insert into T ( a',b') values (?,?)" where a' and b' are the toDbField forms.
     * Column order follows the key set's iteration order, and null input yields null.
     */
    private String getCacheDaoDetailSql(Map<String, Object> record, String tableName) {
        if (record == null || tableName == null) {
            Logger.w(TAG, "getCacheDaoDetailSql : param can not be null");
            return null;
        }
        Set<String> keySet = record.keySet();
        StringBuilder insertClauseBuilder = new StringBuilder();
        insertClauseBuilder.append(String.format("insert into %1$s ( ", tableName));
        StringBuilder valClauseBuilder = new StringBuilder();
        valClauseBuilder.append(" values (");
        String field;
        int index = 0;
        int length = keySet.size();
        for (String key : keySet) {
            ++index;
            field = key;
            field = CacheDbUtils.toDbField(field);
            insertClauseBuilder.append(field);
            valClauseBuilder.append("?");
            // A comma goes after every entry except the last, so an empty map yields "( )" with no
            // columns.
            if (index != length) {
                insertClauseBuilder.append(",");
                valClauseBuilder.append(",");
            }
        }
        insertClauseBuilder.append(")").append(valClauseBuilder).append(")");
        Logger.i(BusinessCache.class.getSimpleName(), insertClauseBuilder.toString());
        return insertClauseBuilder.toString();
    }

    /**
     * Stores only the first record of listRecord, serialised to JSON, in one cp_detail_cache row.
     * Returns false on any exception instead of throwing.
     */
    private boolean updateDetailCache(String requestStr, List<Map<String, Object>> listRecord, //
            Map<String, Object> info, int entityId, String memberId) {
        try {
            String cacheData = "";
            String key = "0";
            // With no records, data stays "" and key stays "0", so an empty response is still
            // cached for the request.
            if (listRecord != null && listRecord.size() > 0) {
                Map<String, Object> record = listRecord.get(0);
                cacheData = JsonUtils.map2jsonStr(record);
                String keyField = MapHelper.getStringValueByKey(info, "keyField", "");
                // The key is taken from the record's keyField value when keyField is configured
                // and present; otherwise it remains "0".
                if (!TextUtils.isEmpty(keyField) && record.get(keyField) != null) {
                    key = record.get(keyField).toString();
                }
            }
            String api_ns = info.get("ns") == null ? "" : info.get("ns").toString();
            String api_name = info.get("name") == null ? "" : info.get("name").toString();
            long expire = info.get("expire") == null ? 0 //
                    : StringUtils.parseStringToLong(info.get("expire").toString(), 0);
            // The info "expire" value is a lifetime in seconds and is stored as an absolute time;
            // a missing or unparsable value makes the row expire at the current second.
            expire = expireTime(expire);
            long tick = info.get("tick") == null ? 0 //
                    : StringUtils.parseStringToLong(info.get("tick").toString(), 0);
            // SQLite "replace into" deletes any row that conflicts on a unique constraint before
            // inserting, so repeating a request overwrites its earlier entry.
            String sql = "replace into cp_detail_cache (request,entity_id,member_id,api_ns,api_name," //
                    + "key,data,expire,tick) values(?,?,?,?,?,?,?,?,?)";
            Object[] params = new Object[] { requestStr, entityId, memberId, //
                    api_ns, api_name, key, cacheData, expire, tick };
            cacheImp.getDb().execSQL(sql, params);
            return true;
        } catch (Exception e) {
            Logger.w(BusinessCache.class, "" + e.getMessage());
            return false;
        }
    }

    /**
     * Writes a page of list records: ensures the master row for (request, last_seq, page, member,
     * api name, namespace), writes or updates each record in tableName, and links every record to
     * the master row with its order position. Returns false on null request or global, or on any
     * exception.
     */
    private boolean updateListCache(String tableName, String requestStr, //
            List<Map<String, Object>> listRecord, Map<String, Object> global, Map<String, Object> info, int entityId, //
            String memberId, Map<String, String> columnDict) {

        // global is the caller's map; a "_last_seq" entry is written into it below, so the caller
        // sees that change.
        if (requestStr == null || global == null) {
            Logger.w(TAG, "updateListCache : param can not be null");
            return false;
        }

        long expire = info.get("expire") == null ? 0 //
                : StringUtils.parseStringToLong(info.get("expire").toString(), 0);
        long tick = info.get("tick") == null ? 0 //
                : StringUtils.parseStringToLong(info.get("tick").toString(), 0);
        int page = info.get("page") == null ? 0 //
                : StringUtils.parseStringToInt(info.get("page").toString(), 0);
        int pageSize = info.get("pageSize") == null ? 100 //
                : StringUtils.parseStringToInt(info.get("pageSize").toString(), 100);
        String lastSeq = info.get("lastSeq") == null ? "" : info.get("lastSeq").toString();
        // incrementMode must be a Boolean if present; any other type makes this cast throw before
        // any database work.
        boolean incrementMode = info.get("incrementMode") == null ? false //
                : (Boolean) info.get("incrementMode");

        String api_ns = info.get("ns") == null ? "" : info.get("ns").toString();
        String api_name = info.get("name") == null ? "" : info.get("name").toString();
        // Incremental writes always attach to the same master row (empty lastSeq, page 0), so each
        // increment extends one list instead of creating a new page.
        if (incrementMode) {
            lastSeq = "";
            page = 0;
        }
        Logger.i(TAG, "begin-1/15-----updateListCache ");
        Logger.i(TAG, "begin-2/15-----updateListCache  incrementMode" + incrementMode);
        String keyField = MapHelper.getStringValueByKey(info, "keyField", "");
        String uniqKey = MapHelper.getStringValueByKey(info, "uniqKey", "");
        String sortField = MapHelper.getStringValueByKey(info, "sortField", "");
        Logger.i(TAG, "begin-2/15-----updateListCache  keyField：" + keyField + "--- uniqKey: " + uniqKey);
        // Records the sortField value of the last record, e.g. the last record's "seq" of 87 gives
        // "87"; a record without the field gives "0", and no sortField or no records gives "".
        global.put("_last_seq", StringUtils.isEmpty(sortField) || listRecord == null || listRecord.size() == 0 //
                ? "" : MapHelper.getStringValueByKey(listRecord.get(listRecord.size() - 1), sortField, "0"));
        String globalJson = null;

        // If serialisation fails, globalJson stays null and a null global is stored on the master
        // row.
        try {
            globalJson = JsonUtils.map2jsonStr(global);
        } catch (IOException e) {
            Logger.w(BusinessCache.class, "updateListCache IOException：" + e.getMessage());
        }
        Logger.i(TAG, "begin-3/15-----updateListCache  begin mSyncLock.lock()");
        Logger.i(TAG, "begin-4/15-----updateListCache  end mSyncLock.lock()");
        boolean falg = true;
        // true while no transaction is open
        boolean ok = true;
        String sql;
        SQLiteStatement insert_det_stmt;
        int request_seq = 0;

        // expire now holds an absolute time in seconds, which is the value written to the master
        // row.
        expire = expireTime(expire);
        try {
            // A full refresh starting at page 0 clears the request's cached data first, so later
            // pages append to a fresh list rather than to stale records.
            if (!incrementMode && page == 0) {
                cacheImp.deleteCacheData(requestStr, memberId, api_name, api_ns);
            }

            // check request whether exist or not
            sql = "select req from cp_list_request_mstr where request=? and last_seq=? and page=" + page
                    + " and _member_id=? and api_name=? and api_ns=?";
            // The page number is placed into the SQL text directly, while the other five values
            // are bound in this order, matching the five placeholders.
            String[] reqArgs = new String[] { requestStr, lastSeq, memberId, api_name, api_ns };
            Cursor cursor = cacheImp.getDb().rawQuery(sql, reqArgs);
            Logger.i(TAG, "begin-5/15-----updateListCache  cp_list_request_mstr");
            // If the cursor is null, neither branch runs and request_seq stays 0, so detail links
            // are written against 0.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    request_seq = cursor.getInt(cursor.getColumnIndex("req"));
                    // A non-incremental rewrite of an existing page refreshes expiry, tick and
                    // global, then removes the page's old links so the new records replace them;
                    // incremental writes keep the existing links.
                    if (!incrementMode) {
                        sql = "update cp_list_request_mstr set expire=?,tick=?,global=? where request=? and last_seq=? and page=? and _member_id=? and api_name=? and api_ns=?";
                        Object[] data = new Object[] { expire, tick, globalJson, requestStr, lastSeq, page, memberId, api_name, api_ns };
                        cacheImp.getDb().execSQL(sql, data);
                        sql = "delete from cp_list_requestd_det where request_seq=" + request_seq;
                        cacheImp.getDb().execSQL(sql);
                    }
                    Logger.i(TAG, "begin-6/15-----updateListCache  !incrementMode");
                } else { // insert
                    // A master row first created in incremental mode starts with tick 0.
                    if (incrementMode) {
                        tick = 0;
                    }
                    sql = "insert into cp_list_request_mstr (request,last_seq,page,entity_id,api_ns,api_name,expire,tick,global,_member_id) " //
                            + "values(?,?,?,?,?,?,?,?,?,?)";
                    Object[] data = new Object[] { requestStr, lastSeq, page, entityId, //
                            api_ns, api_name, expire, tick, globalJson, memberId };
                    cacheImp.getDb().execSQL(sql, data);
                    // select request_seq
                    sql = "select req from cp_list_request_mstr where request=? and last_seq=? and page=" + page
                            + " and _member_id=? and api_name=? and api_ns=?";
                    // The same lookup runs again after the insert to read the generated req; if
                    // nothing is found request_seq becomes 0.
                    Cursor reqCursor = cacheImp.getDb().rawQuery(sql, reqArgs);
                    if (reqCursor != null) {
                        request_seq = reqCursor.moveToFirst() ? reqCursor.getInt(reqCursor.getColumnIndex("req")) : 0;
                        reqCursor.close();
                    }
                    Logger.i(TAG, "begin-7/15-----updateListCache  incrementMode");
                }
                cursor.close();
            }

            Logger.i(TAG, "begin-8/15-----updateListCache  end mSyncLock.lock()");
            // update list_requestd_det
            if (listRecord != null && listRecord.size() > 0) {
                // One compiled statement is reused for every link row; "insert or replace" makes a
                // repeated link overwrite the earlier one.
                sql = "insert or replace into cp_list_requestd_det (request_seq,cache_seq,list_order) values(?,?,?)";
                insert_det_stmt = cacheImp.getDb().compileStatement(sql);
                int total = listRecord.size();
                long cache_seq = -1;
                Map<String, SQLiteStatement> stmtSelectMap = new HashMap<String, SQLiteStatement>();

                // Positions continue across pages, e.g. page 2 with pageSize 20 starts at 40;
                // without a pageSize entry the size is 100.
                int list_order = page * pageSize;
                Map<String, Object> tmpAllKey = new HashMap<String, Object>();
                // The union of keys over all records is used, so the table gets a column for every
                // field that appears in any record, not only in the first one.
                for (int j = 0; j < total; j++) {
                    tmpAllKey.putAll(listRecord.get(j));
                }

                tmpAllKey.put("_encrypt", 0);
                boolean _bhasUK = false;
                // A uniqKey made only of whitespace counts as absent.
                if (!TextUtils.isEmpty(uniqKey) && uniqKey.trim().length() != 0) {
                    _bhasUK = true;
                }

                // with a unique key records are matched on "_uniq_key", otherwise on keyField
                String columname = _bhasUK ? "_uniq_key" : keyField;

                //统一使用 columname　字段
                Log.i(TAG, "begin-9/15-----updateListCache  uniqKeyName = " + columname);
                // The insert statement and column list are built once at i == 0 from tmpAllKey and
                // reused for every row.
                String detailSql = null;
                SQLiteStatement detailStmt = null;
                List<String> tableColumnsList = null;
                String key = "";
                for (int i = 0; i < total; i++) {
                    // ok is true when no transaction is open; a new one starts at the first row
                    // and after each commit.
                    if (ok) {
                        Log.i(TAG, "begin-9/15-----updateListCache  cacheImp.getDb().beginTransaction();");
                        cacheImp.getDb().beginTransaction();
                        ok = false;
                    }

                    Map<String, Object> data = listRecord.get(i);
                    data.put("_encrypt", 0);
                    if (0 == i) {
                        // At i == 0 key is still "", so the placeholder internal columns use
                        // requestStr + "_"; they only give these columns a place in the schema and
                        // insert statement.
                        tmpAllKey.put("_uniq_key", requestStr + "_" + key);
                        tmpAllKey.put("_entity_id", entityId);
                        tmpAllKey.put("_member_id", memberId);
                        tmpAllKey.put("_key", key);
                        tmpAllKey.put("_tick", tick);

                        checkTableFieldForApi(tableName, tmpAllKey, columnDict);
                        cacheImp.checkKeyFieldIndex(tableName, columname, api_ns, api_name, entityId);
                        tableColumnsList = cacheImp.getTableColumns(tableName);
                        Logger.i(TAG, "begin-10-1/15-----updateListCache  检查缓存表及key字段 ");

                        detailSql = getCacheDaoDetailSql(tmpAllKey, tableName);//这个是sql 数据集怎么组装的函数。
                        detailStmt = cacheImp.getDb().compileStatement(detailSql);
                        Logger.i(TAG, "begin-10-2/15----- detailSql detailStmt ok ");
                    }

                    SQLiteStatement stmtExist = null;
                    // Existence checks only run when keyField is set; without it stmtExist stays
                    // null and every row is inserted, and key keeps its earlier value.
                    if (!StringUtils.isEmpty(keyField)) {
                        key = data.get(keyField) != null ? data.get(keyField).toString() : "";
                        // The count statement is compiled once per column name and cached, since
                        // columname does not change inside this loop.
                        stmtExist = stmtSelectMap.get(columname);
                        if (stmtExist == null) {
                            String stmtSql = String.format("select count(*) from %1$s where _entity_id=? and " //
                                    + columname + "=? and _member_id=? ", tableName);
                            stmtExist = cacheImp.getDb().compileStatement(stmtSql);
                            stmtSelectMap.put(columname, stmtExist);
                        }
                    }
                    // Internal columns are written into the caller's record maps, e.g. request
                    // "r1" with key "42" gives _uniq_key "r1_42".
                    data.put("_uniq_key", requestStr + "_" + key);
                    data.put("_entity_id", entityId);
                    data.put("_member_id", memberId);
                    data.put("_key", key);
                    data.put("_tick", tick);

                    // Returns the row's _cache_seq, or -1 when the update or insert fails; -1 is
                    // still bound as cache_seq in the link below.
                    cache_seq = updateListCacheRowOpt(detailStmt, tableName, stmtExist, columname, data, //
                            entityId, memberId, columnDict, tableColumnsList, tmpAllKey);
                    if (i % 1100 == 0 && i != 0) {
                        Logger.i(TAG, "begin-11/15-----updateListCache  "+1100+" updateListCacheRow stmt");
                    }
                    // A link row is written for every record, and list_order advances only when
                    // its insert succeeds, so a failed link does not leave a gap in the positions.
                    insert_det_stmt.bindLong(1, request_seq);
                    insert_det_stmt.bindLong(2, cache_seq);
                    insert_det_stmt.bindLong(3, list_order);
                    if (insert_det_stmt.executeInsert() != -1)
                        ++list_order;

                    // commit every 1100 rows and after the last row
                    if ((i % 1100 != 0 || i == 0) && i != total - 1) {
                        continue;
                    }
                    Logger.i(TAG, "----------begin -11/15--------cacheImp.getDb().setTransactionSuccessful();------i--" + i + " total " + total);
                    // Commits happen at i = 1100, 2200, … and at the last row, e.g. total = 2500
                    // commits after rows 1100, 2200 and 2499, so the first transaction holds 1101
                    // rows.
                    cacheImp.getDb().setTransactionSuccessful();

                    Logger.i(TAG, "begin-12/15-----updateListCache  "+1100+" insert into cp_list_requestd_det stmt");
                    try {
                        // ok turns true only after a successful end; if endTransaction throws, ok
                        // stays false, so the loop starts no new transaction and the finally block
                        // tries to end it again.
                        cacheImp.getDb().endTransaction();
                        ok = true;
                        Logger.i(TAG, "begin-13/15-----updateListCache  cacheImp.getDb().endTransaction() i=" + i + " total " + total);
                    } catch (Exception e) {
                        LogHandler.w(getClass().getSimpleName(), "getDb().endTransaction() error 不影响使用" + e.getMessage());
                    }
                }
                // Statements are closed only on the normal path; if an exception occurs earlier
                // they are left to the catch and finally blocks, which do not close them.
                detailStmt.close();
                insert_det_stmt.close();
                // Closes every cached existence-check statement and empties the map.
                if (stmtSelectMap.size() > 0) {
                    Logger.i(TAG, "begin-13-1/15-----stmtSelectMap size " + stmtSelectMap.size());
                    Iterator<String> it = stmtSelectMap.keySet().iterator();
                    String s;
                    while (it.hasNext()) {
                        s = it.next();
                        if (stmtSelectMap.get(s) != null) {
                            stmtSelectMap.get(s).close();
                        }
                    }
                    stmtSelectMap.clear();
                }
            }
        } catch (Exception e) {
            // Any failure, including one in SQL or a cast, is logged and turns the result to false
            // rather than propagating.
            Logger.w(getClass(), "updateListCache：" + e.getMessage());
            falg = false;
        } finally {
            // An open transaction is marked successful before it is ended, so rows written before
            // a failure are kept rather than rolled back.
            if (!ok) {
                cacheImp.getDb().setTransactionSuccessful();
                Log.i(TAG, "last  14-1/15 cacheImp.getDb().setTransactionSuccessful()");
                try {
                    cacheImp.getDb().endTransaction();
                    Logger.i(TAG, "last 14-2/15 cacheImp.getDb().endTransaction();");
                } catch (Exception e) {
                    LogHandler.w(BusinessCache.class.getSimpleName(), "getDb().endTransaction() error 不影响使用" + e.getMessage());
                }
            }
            Logger.i(TAG, "begin-15/15-----updateListCache  mSyncLock.unlock()");
        }
        return falg;
    }

    /**
     * Writes one record and returns its _cache_seq: it updates the existing row found through
     * stmtExist and columnname, or inserts a new one with stmtInsert; it returns -1 when a
     * matching row cannot be read back or updated.
     */
    private long updateListCacheRowOpt(SQLiteStatement stmtInsert, String tableName, SQLiteStatement stmtExist, //
                                       String columnname, Map<String, Object> data, //
                                       int entityId, String memberId, Map<String, String> columnDict, //
                                       List<String> tableColumnsList, Map<String, Object> tmpAllKey) {
        long cache_seq = -1;
        // Nested maps and lists are flattened first, so both the update and the insert see only
        // scalar or string values.
        dealWithSecondaryData(data);
        //如果存在唯一标识，或主key
        if (stmtExist != null && !StringUtils.isEmpty(columnname)) {
            // A record without the match column is checked against the empty string.
            String keyValue = "";
            if (data.get(columnname) != null) {
                keyValue = data.get(columnname).toString();
            }
            //	check record wether exist or not
            if (cacheImp.existCacheRecord(stmtExist, entityId, keyValue, memberId)) {
                // entityId is formatted into the SQL with the default locale, while the key value
                // and member id are bound as parameters.
                String tmp_sql = String.format(Locale.getDefault(), //
                        "select _cache_seq from %1$s where _entity_id=%2$d and %3$s=? and _member_id=?", //
                        tableName, entityId, columnname);
                Cursor cursor = cacheImp.getDb().rawQuery(tmp_sql, new String[] { keyValue, memberId });
                if (cursor != null && cursor.moveToFirst()) {
                    cache_seq = cursor.getInt(0);
                    // The cursor is closed on both outcomes; only a failed update resets the
                    // result to -1.
                    if (cacheImp.updateCacheData(tableName, data, memberId, (int) cache_seq, columnname, columnDict, tableColumnsList)) {
                        cursor.close();
                    } else {
                        cursor.close();
                        cache_seq = -1;
                    }
                } else {
                    // The count reported a match but the row could not be read back, so nothing is
                    // written and -1 is returned.
                    cache_seq = -1;
                }
            } else {
                cache_seq = cacheImp.insertCacheRecord(stmtInsert, tableColumnsList, data, columnDict, tmpAllKey, memberId);
            }
        } else {
            // Without an existence statement or column name every record is inserted, so repeated
            // saves can create duplicate rows.
            cache_seq = cacheImp.insertCacheRecord(stmtInsert, tableColumnsList, data, columnDict, tmpAllKey, memberId);
        }
        return cache_seq;
    }

    /**
     * Removes the cached detail entry for this entity, request and member.
     */
    public void deleteDetailCache(int entity_id, String request, String memberId) {
        cacheImp.deleteDetailCache(entity_id, request, memberId);
    }

    /**
     * Passes the key values to delete for one request and table; saveDataToCache calls this for
     * its "want_delete_keys" entry.
     */
    public boolean deleteListCache(String keyValue, String requestStr, String tableName, int entity_id, String api_name, String api_ns) {
        return cacheImp.deleteListDetailCache(keyValue, requestStr, tableName, entity_id, api_name, api_ns);
    }

    public String detailCacheField(String field, String tableName, String entity_id, String memberId, String api_ns, String api_name) {
        return cacheImp.detailCacheField(field, tableName, entity_id, memberId, api_ns, api_name);
    }

    /**
     * Returns one string per match for the given entities, as produced by the helper.
     */
    public List<String> detailCacheFieldList(String tableName, String entity_id, String memberId, List<String> entitys, String api_name) {
        return cacheImp.detailCacheFieldList(tableName, entity_id, memberId, entitys, api_name);
    }

    /**
     * 查询DetailRequest是否已过期
     * @param tableName  表名
     * @param entity_id  名字
     * @param memberId   成员标识
     * @param api_name   接口名称
     * @param api_ns     接口命名空间
     * @return true or false
     */
    public boolean detailRequestExpired(String tableName, String entity_id, String memberId, String api_name, String api_ns) {
        return cacheImp.detailRequestExpired(tableName, entity_id, memberId, api_name, api_ns);
    }

    /**
     * Only the table, entity, member and API name reach the lookup; no namespace is used here.
     */
    public boolean existDetailRequest(String tableName, String entity_id, String memberId, String api_name) {
        return cacheImp.existDetailRequest(tableName, entity_id, memberId, api_name);
    }

    public boolean existListRequest(String requestStr, String memberId, //
            int page, String lastSeq, String api_name, String api_ns) {
        return cacheImp.existListRequest(requestStr, memberId, page, lastSeq, api_name, api_ns);
    }

    public Map<String, Object> getCacheDetailResult(String request, String tableName, //
            String entity_id, String memberId, String api_name) {
        // Reads the stored "data" field, which updateDetailCache filled with the first record
        // serialised as JSON.
        String resultString = detailCacheField("data", request, tableName, entity_id, memberId, api_name);

        try {
            // A parse failure is printed and null is returned, so callers must handle null as well
            // as an empty map.
            return JsonUtils.json2map(resultString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the global map stored on the master row for this page.
     */
    public Map<String, Object> getCacheGlobal(String keyValue, //
            String member_id, int page, String lastSeq, String api_ns, String api_name) {
        return cacheImp.globalVarForListRequest(keyValue, member_id, page, lastSeq, api_ns, api_name);
    }

    /**
     * Returns the cached records of one list page for the given request key.
     */
    public List<Map<String, Object>> getCacheListResult(String keyValue, String tableName, //
            String entity_id, int page, String lastSeq, int pageSize, String api_ns, String api_name) {
        return cacheImp.arrayOfListRequest(keyValue, tableName, entity_id, page, pageSize, lastSeq, api_ns, api_name);
    }

    public String listCacheField(String field, String tableName, String entity_id, boolean flag, String memberId) {
        return cacheImp.listCacheField(field, tableName, entity_id, flag, memberId);
    }

    /**
     * Package-private check of whether the master row for this page has expired.
     */
    boolean listRequestExpired(String requestStr, String memberId, //
            int page, String lastSeq, String api_name, String api_ns) {
        return cacheImp.listRequestExpired(requestStr, memberId, page, lastSeq, api_name, api_ns);
    }

    /**
     * 保存缓存数据
     * @param tableName  表名
     * @param data       数据
     * @param record     记录字典
     * @param info       信息字典
     * @param columnDict 字段字典
     * @return true or false
     */
    public boolean saveDataToCache(String tableName, List<Map<String, Object>> data, //
            Map<String, Object> record, Map<String, Object> info, Map<String, String> columnDict) {
        // Validation runs in a fixed order and any failure returns false before anything is
        // written: info, then request, member_id, then tick.
        if (info == null) {
            Logger.w(TAG, "saveDataToCache : info is null");
            return false;
        }
        // Deletion keys are read now but only applied after member_id and tick have been checked.
        String want_delete_keys = info.get("want_delete_keys") == null ? null //
                : info.get("want_delete_keys").toString();
        String requestStr = info.get("request") == null ? null //
                : info.get("request").toString();
        if (requestStr == null) {
            Logger.w(TAG, "saveDataToCache : REQUEST is null");
            return false;
        }
        // member_id may be an Integer or a String and is stored as its string form, e.g. 7 becomes
        // "7".
        Object memberId = info.get("member_id");
        if (memberId == null) {
            Logger.w(TAG, "saveDataToCache : MEMBER_ID is null");
            return false;
        }
        if (!(memberId instanceof Integer) && !(memberId instanceof String)) {
            Logger.w(TAG, "saveDataToCache : MEMBER_ID is not Integer or String");
            return false;
        }
        String mMemberId = String.valueOf(memberId);
        // An entity_id that is missing or not an Integer becomes 0.
        int entity_id = info.get("entity_id") != null //
                && info.get("entity_id") instanceof Integer ? (Integer) info.get("entity_id") : 0;
        long tick = 0;
        // tick is required and must be a Long; an Integer tick fails this check.
        if (info.get("tick") != null && info.get("tick") instanceof Long) {
            tick = (Long) info.get("tick");
        } else {
            Logger.w(TAG, "saveDataToCache : tick is null");
            return false;
        }

        String api_name = info.get("name") == null ? "" : info.get("name").toString();
        String api_ns = info.get("ns") == null ? "" : info.get("ns").toString();
        // Deletions run before cache_mode is checked, so they still happen when a missing
        // cache_mode later makes the call return false.
        if (want_delete_keys != null && !DaoUtils.isBusinessEmpty(want_delete_keys)) {
            this.deleteListCache(want_delete_keys, requestStr, tableName, //
                    entity_id, api_name, api_ns);
        }
        Object cache_mode = info.get("cache_mode");
        if (cache_mode == null) {
            Logger.w(TAG, "saveDataToCache : cacheMode is null");
            return false;
        }
        String cacheMode = cache_mode.toString();
        boolean falg;
        // record becomes the list's global map, so a null record makes list_mode return false.
        if (TextUtils.equals(cacheMode, "list_mode")) {
            falg = updateListCache(tableName, requestStr, data, //
                    record, info, entity_id, mMemberId, columnDict);
        } else if (TextUtils.equals(cacheMode, "detail_mode")) {
            falg = updateDetailCache(requestStr, data, info, entity_id, mMemberId);
        } else {
            // Any other cache_mode stores nothing.
            falg = false;
        }

        //以下为延长缓存有效期
        boolean incrementMode = info.get("incrementMode") == null ? false //
                : (Boolean) info.get("incrementMode");
        // Only incremental writes go on to extend tick and expiry, and they do so whatever the
        // save result was.
        if (!incrementMode) {
            return falg;
        }
        // Each flag must be a Boolean when present, or the cast throws.
        boolean should_update_tick = info.get("should_update_tick") == null ? false //
                : (Boolean) info.get("should_update_tick");
        if (should_update_tick) {
            cacheImp.doUpdateTickForListRequest(tick, requestStr, mMemberId, api_name, api_ns);
        }
        boolean should_update_expire = info.get("should_update_expire") == null ? false //
                : (Boolean) info.get("should_update_expire");
        if (should_update_expire) {
            // Here expire must be an Integer, unlike the parsing used elsewhere, and it is passed
            // to the master-row update as given.
            int expire = (Integer) info.get("expire");
            cacheImp.updateMstrExpire(requestStr, expire, api_name, api_ns);
        }
        return falg;
    }

    /**
     * Searches one cached table page for the entity and member with the given where text.
     */
    public List<Map<String, Object>> searchListCache(String tableName, int entityId, //
            int cur_page, String where, boolean pullFromCache, String memberId) {
        return cacheImp.searchListCache(tableName, entityId, cur_page, where, pullFromCache, memberId);
    }

    public void deleteListCache(int entity_id, String keyValue, //
            String tableName, String member_id) {
        // This overload always passes true as the helper's last argument.
        cacheImp.deleteListCache(entity_id, keyValue, tableName, member_id, true);
    }
}
