/*
 * Caches list and detail responses in a SQLite database opened through DbManager, and removes list
 * requests that expired more than 30 days ago as soon as it is built. Each data table has seven
 * fixed bookkeeping columns plus the caller's columns. A list request is one row in
 * cp_list_request_mstr per request, last_seq, page, member and api, and cp_list_requestd_det links
 * its req to each cached row's _cache_seq with a list_order. Detail responses live in
 * cp_detail_cache. Encrypted values are stored as Base64 text, with a per-row _encrypt bitmask
 * that querySqlToList uses to decrypt on read.
 */
package com.nd.smartcan.frame.smtDao.cache;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nd.smartcan.commons.util.database.ExtendSQLiteDb;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.security.Base64;
import com.nd.smartcan.datalayer.db.DbManager;
import com.nd.smartcan.datalayer.manager.SdkManager;
import com.nd.smartcan.datalayer.tools.DbUtil;
import com.nd.smartcan.frame.smtDao.DaoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/*package*/ final class ICacheImp implements ICache {
    /**
     * Opened once in the constructor and shared by every query here, including the helpers that
     * take the database as a parameter.
     */
    private final ExtendSQLiteDb db;
    /**
     * Used only when the constructor gets a null or blank name; otherwise it becomes
     * "new_way_Dao_" plus that name.
     */
    private String dbName = "new_way_Dao_defaultNewDao_datalayer";
    private final String TAG = "ICacheImp";


    /**
     * Registers the application with SdkManager only when none is set yet, so an existing one is
     * kept. It then opens the database and purges expired list requests. The purge gets a null
     * table name, so only the request tables are cleaned, never data rows.
     */
    public ICacheImp(@NonNull Context context, String dbName) {
        if (null != dbName && !dbName.trim().isEmpty()) {
            this.dbName = "new_way_Dao_" + dbName;
        }

        if (SdkManager.sharedManager().getApp() == null) {
            SdkManager.sharedManager().setApp((Application) context.getApplicationContext());
        }
        Map<String, Object> options = new HashMap<>();
        options.put("member_type", 1);
        db = DbManager.instance().getExtendDb( null, this.dbName, options);

        //删除过期的临时列表缓存
        doDeleteExpiredTempCache(db, null);

    }

    public String getDbName() {
        return dbName;
    }

    /*package*/ ExtendSQLiteDb getDb() {
        return db;
    }

    @Override
    public boolean existTable(String tableName) {
        return DbManager.instance().existTable(this.db, tableName);
    }

    @Override
    public boolean createCacheTable(String tableName, Map<String, String> columns) {
        // Returns false for a blank name or an existing table, so it never changes an existing
        // schema; missing columns go through addTableColumns. Any SQL failure after that
        // propagates to the caller.
        if (null == tableName || tableName.trim().isEmpty()) {
            Logger.w(TAG, "要创建的表名称是是空");
            return false;
        }
        if (existTable(tableName)) {
            Logger.w(TAG, "要创建的表已经存在，不用在创建");
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("create table %1$s (" +
                "_cache_seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "_entity_id int not null default 0," +
                "_member_id varchar not null default 0," +
                "_key varchar not null default 0," +
                "_uniq_key varchar not null default 0," +
                "_last_update timestamp not null default (datetime('now', 'localtime'))," +
                "_tick int not null default 0,", tableName));
        // columns must be non-null. Names equal to any of the six listed bookkeeping columns are
        // skipped, so they are not declared twice next to the fixed part.
        Set<String> cols = columns.keySet();
        for (String col : cols) {
            if ("_entity_id".equals(col) || "_member_id".equals(col) || "_key".equals(col) ||
                    "_uniq_key".equals(col) || "_last_update".equals(col) || "_tick".equals(col)) {
                continue;
            }
            String type = columns.get(col);
            sb.append(String.format(Locale.getDefault(), " %1$s %2$s default null,", col, type));
        }
        // Every fragment ends with a comma, so dropping the last character before ")" closes the
        // list. With no extra columns, "..._tick int not null default 0," becomes "..._tick int
        // not null default 0)".
        String cttab = sb.substring(0, sb.length() - 1);
        cttab += ")";
        Logger.d(TAG, cttab);
        db.execSQL(cttab);
        createIndex(tableName);
        return true;
    }

    /**
     * 创建索引
     *
     * @param tableName
     */
    private void createIndex(String tableName) {
        // Non-unique index named tableName + "_key". Its column order (_entity_id, _key,
        // _member_id) matches the three parameters existCacheRecord binds.
        String index = "create index if not exists " + tableName + "_key on " + tableName + "(_entity_id,_key, _member_id)";
        Logger.d(TAG, index);
        db.execSQL(index);
    }

    @Override
    public boolean addTableColumns(String tableName, Map<String, String> columns) {
        if (tableName == null || tableName.trim().isEmpty()) {
            Logger.w(TAG, "要addTableColumns表名称是是空");
            return false;
        }
        if (!existTable(tableName)) {
            Logger.w(TAG, "表不存在，请先创建表 " + tableName);
            return false;
        }
        if (columns == null || columns.isEmpty()) {
            Logger.w(TAG, "要添加的字段是空");
            return false;
        }
        //step 1获取该表有什么字段
        Map<String, String> existColumns = getColumns(tableName);

        // False when getColumns failed or found nothing. Every requested column is then attempted.
        boolean bExist = existColumns.size() > 0;

        Set<String> keys = columns.keySet();
        //组合sql
        StringBuilder stringBuilder = new StringBuilder();
        //step 2 add 字段
        for (String key : keys) {
            if (bExist && existColumns.containsKey(key)) {
                Logger.i(TAG, tableName + "该表已经存在改字段 " + key);
                continue;
            } else {
                stringBuilder.append("alter table ");
                stringBuilder.append(tableName);
                stringBuilder.append(" add ");
                stringBuilder.append(key);
                stringBuilder.append(" ");
                stringBuilder.append(columns.get(key));
                stringBuilder.append(" default null");
                Logger.i(TAG, stringBuilder.toString());
                db.execSQL(stringBuilder.toString());
                // Cleared so that each ALTER statement holds only its own column.
                stringBuilder.delete(0, stringBuilder.length());
            }
        }

        return true;
    }


    @NonNull
    public Map<String, String> getColumns(String tableName) {
        Map<String, String> columns = new LinkedHashMap<>();
        if (DaoUtils.isBusinessEmpty(tableName)) {
            return columns;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info('" + tableName + "')", null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex("name");
                int typeIndex = cursor.getColumnIndex("type");
                while (cursor.moveToNext()) {
                    String name = cursor.getString(nameIndex);
                    String type = cursor.getString(typeIndex);
                    columns.put(name, type);
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, tableName + "获取表详情错误 " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }

    /**
     * Only key presence counts; the map's values are ignored here.
     */
    private boolean isEncrypt(Map<String, String> encryptFields, String columnName) {
        return null != encryptFields && encryptFields.containsKey(columnName);
    }

    /**
     * encrypt flags of the columns
     *
     * @param columns       column names, in order
     * @param encryptFields encrypt field names
     * @return a long whose binary digits are "1" where the related column is encrypted, "0" where not
     */
    public static long generateEncryptInt(List<String> columns, Map<String, String> encryptFields) {
        // Builds one bit per column in list order, the first column being the most significant.
        // For columns [a, b, c] with b encrypted, the text is "010" and the result is 2. The order
        // must match the cursor column order later read, because querySqlToList indexes the bit
        // string by column position. A value above Long.MAX_VALUE, such as 64 columns with the
        // first flagged, makes Long.valueOf throw NumberFormatException.
        if (null == columns || columns.size() <= 0 || null == encryptFields || encryptFields.isEmpty()) {
            return 0;
        }
        StringBuilder sb = new StringBuilder();
        for (String col : columns) {
            sb.append(encryptFields.get(col) != null ? "1" : "0");
        }
        return Long.valueOf(sb.toString(), 2);
    }

    /**
     * check the column value should be encrypt
     *
     * @param encryptFields encrypt field names
     * @param key           column name
     * @param value         column value
     * @return Base64 encrypt string, if the column value does not need encrypt, return value instead
     */
    private Object getEncryptData(Map<String, String> encryptFields, List<String> allCols, String key, Object value, String memberId) {
        // The _encrypt column always gets the bitmask of all columns, whatever value was passed
        // in. Flagged columns become Base64 of DbUtil.toEncrypt keyed by String.valueOf(memberId),
        // so a null member is keyed as "null". Everything else passes through unchanged.
        Object ret;
        if ("_encrypt".equals(key)) {//如果是加密字段，取其所有加密字段的组成的二进制数
            ret = generateEncryptInt(allCols, encryptFields);
        } else {//检测其他字段是否加密
            if (isEncrypt(encryptFields, key)) {
                ret = Base64.encode(DbUtil.toEncrypt(value, String.valueOf(memberId)));
            } else {
                ret = value;
            }
        }

        return ret;
    }

    @Override
    public long insertCacheRecord(SQLiteStatement statement, List<String> allCols, Map<String, Object> dataStructPer, Map<String, String> encryptFields, @NonNull Map<String, Object> dbDataStructPer, String memberId) {
        // The statement's placeholders must follow the iteration order of dbDataStructPer's keys;
        // values are looked up in dataStructPer by the same key. Missing bookkeeping values get 0
        // or "0", matching the table defaults, and other missing values get NULL. Returns the new
        // rowid. SQLiteException is rethrown so the caller can retry; any other exception is
        // logged and -1 is returned.
        long lastId = -1;
        String key;
        Object keyValue;
        try {
            int idx = 1;
            Set<String> cols = dbDataStructPer.keySet();
            Iterator<String> iterator = cols.iterator();
            while (iterator.hasNext()) {
                key = iterator.next();
                keyValue = dataStructPer.get(key);
                if (keyValue == null) {
                    if ("_entity_id".equals(key)) {
                        statement.bindLong(idx, 0);
                    } else if ("_member_id".equals(key)) {
                        statement.bindLong(idx, 0);
                    } else if ("_key".equals(key)) {
                        statement.bindString(idx, "0");
                    } else if ("_tick".equals(key)) {
                        statement.bindLong(idx, 0);
                    } else if ("_uniq_key".equals(key)) {
                        statement.bindString(idx, "0");
                    } else {
                        statement.bindNull(idx);
                    }
                } else {//值不为空
                    Object value = getEncryptData(encryptFields, allCols, key, keyValue, memberId);
                    // Binds by runtime type: Long and Integer as integers, Double as a real, and
                    // anything else through toString. A Boolean is stored as "true", for example.
                    if (value instanceof Long) {
                        statement.bindLong(idx, (long) value);
                    } else if (value instanceof Integer) {
                        statement.bindLong(idx, (int) value);
                    } else if (value instanceof Double) {
                        statement.bindDouble(idx, (double) value);
                    } else {
                        statement.bindString(idx, value.toString());
                    }
                }

                // SQLiteStatement bind indexes start at 1.
                idx++;//索引向后一位
            }
            lastId = statement.executeInsert(); //数据库中的id
        } catch (SQLiteException ex) {
            Logger.w("dbInsertPer", "插入缓存数据执行sql语句出现问题，会重试" + ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            Logger.w("dbInsertPer", "注意同一个表的数据类型一定要一致。 " + ex.getMessage());
        }

        return lastId;
    }

    @Override
    public boolean updateCacheData(String tableName, Map<String, Object> dataStructPer, String memberId, int recordId, String uniqueKey, Map<String, String> encryptFields, List<String> allCols) {
        // Builds "update T set _member_id=?,_key=?,c1=?,...,cn=? where _cache_seq=recordId and
        // _member_id=?". It removes the four bookkeeping keys from the caller's map, which the
        // caller will see. A missing uniqueKey value throws a NullPointerException, which is
        // caught and returns false.
        try {
            //先更新缓存数据
            Object keyObj = dataStructPer.get(uniqueKey);
            // Read before the removals below, so uniqueKey may itself name one of the removed
            // columns.
            String keyValue = keyObj.toString();//唯一键
            StringBuilder sqlStr = new StringBuilder();
            sqlStr.append(String.format(Locale.getDefault(), "update %1$s set _member_id=?,_key=?,",
                    tableName));

            //step1构造sql语句
            dataStructPer.remove("_cache_seq");//主键
            dataStructPer.remove("_member_id");
            dataStructPer.remove("_key");
            dataStructPer.remove("_uniq_key");
            //region 字段
            int argsOrdinal = 0;
            int colCount = dataStructPer.size();
            // Two leading values, one per remaining column, and one trailing member. For a map
            // {name, age} the array is [member, key, name, age, member].
            Object[] arrayArgs = new Object[colCount + 3];
            arrayArgs[0] = String.valueOf(memberId);
            arrayArgs[1] = keyValue;
            Set<String> dColsName = dataStructPer.keySet();
            for (String key : dColsName) {
                // Dotted field names are written with "__" instead; formDbField reverses this when
                // reading.
                sqlStr.append(toDbField(key));
                sqlStr.append("=?");

                arrayArgs[argsOrdinal + 2] = getEncryptData(encryptFields, allCols, key, dataStructPer.get(key), memberId);//值

                argsOrdinal++;
                // Adds commas only between assignments, so the last one is followed directly by
                // the where clause.
                if (argsOrdinal != colCount) {
                    sqlStr.append(",");
                }
            }
            //endregion

            //根据 _cache_seq 和 _member_id 定位要更新的记录
            String sqlp = String.format(Locale.getDefault(), " where _cache_seq=%1$d and _member_id=?",
                    recordId);
            sqlStr.append(sqlp);
            arrayArgs[colCount + 2] = String.valueOf(memberId);

            Logger.i(TAG, sqlStr.toString());

            db.execSQL(sqlStr.toString(), arrayArgs);
        } catch (SQLiteException ex) {
            Logger.w(TAG, "更新缓存数据执行sql语句出现问题，会重试" + ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            Logger.w(TAG, "注意同一个表的数据类型一定要一致。 " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 是否存在缓存记录
     *
     * @param recordId         _key是唯一的
     * @param existCacheRecord
     * @return
     */
    public boolean existCacheRecord(SQLiteStatement existCacheRecord, int entityId, String recordId, String memberId) {

        // The statement must count rows by entity, _key and member, bound in that order. A null
        // statement yields 9999 and so reports the record as existing; a count of 0 gives false.
        long existCount;
        if (existCacheRecord != null) {
            existCacheRecord.bindLong(1, entityId);
            existCacheRecord.bindString(2, recordId);//_key
            existCacheRecord.bindString(3, memberId);
            existCount = existCacheRecord.simpleQueryForLong();
        } else {
            existCount = 9999;
        }
        return existCount > 0;
    }

    @Override
    public List<String> getTableColumns(String tableName) {
        Map<String, String> columns = getColumns(tableName);
        List<String> ret = new ArrayList<>();
        if (columns.size() > 0) {
            Set<String> keys = columns.keySet();
            ret.addAll(keys);
        }
        return ret;
    }

    @Override
    public long replaceOrInsertRequestDet(SQLiteStatement SQLiteStatement, int requestSeq, int recordId, int ordinal) {
        // Parameters 1 to 3 must be request seq, cache record id and list order. The return value
        // is the rowid from executeInsert.
        SQLiteStatement.bindLong(1, requestSeq);
        SQLiteStatement.bindLong(2, recordId);
        SQLiteStatement.bindLong(3, ordinal);

        return SQLiteStatement.executeInsert();
    }

    public boolean deleteCacheData(@NonNull String request, String memberId, String api_name, String api_ns) {
        // Returns false without deleting anything when DaoUtils.isBusinessEmpty rejects request.
        // Data-table rows are not touched.
        boolean ret = false;

        try {
            if (DaoUtils.isBusinessEmpty(request)) {
                Logger.w(TAG, "delete expire list cache 删除过期缓存 关键字 request 是空");
                return false;
            }

            //删除请求详情
            String selLR = "delete from cp_list_requestd_det where request_seq in (select req from cp_list_request_mstr where request=? and _member_id=? and api_name=? and api_ns=?)";
            Logger.d(TAG, "delete expire list cache : " + selLR);
            db.execSQL(selLR, toArgs(request, memberId, api_name, api_ns));

            //删除请求主表
            String requestWhere = "delete from cp_list_request_mstr where request=? and _member_id=? and api_name=? and api_ns=?";
            Logger.d(TAG, "delete expire list cache : " + requestWhere);
            db.execSQL(requestWhere, toArgs(request, memberId, api_name, api_ns));
            ret = true;
        } catch (Exception ex) {
            Logger.e(TAG, "删除缓存出现异常 " + ex.getMessage());
        }

        return ret;
    }

    @Override
    public List<Map<String, Object>> arrayOfListRequest(String tableName, String requestStr, String lastSeq, int page, int requestSize, String memberId, String apiName, String apiNs) {
        // First finds the req of the exact request, last_seq, page, member and api. When no row
        // matches it uses -1, and 0 if the cursor is null, so the join below matches no detail
        // rows. memberId is not used to filter data rows; it only keys decryption in
        // querySqlToList.
        Cursor cursor = null;
        List<Map<String, Object>> ret = new ArrayList<>();
        try {
            int reqSeq = 0;
            String sql = String.format(Locale.getDefault(),
                    "select req from cp_list_request_mstr where request=? and last_seq=? and page=%1$d and _member_id=? and api_name=? and api_ns=?",
                    page);
            cursor = db.rawQuery(sql, toArgs(requestStr, lastSeq, memberId, apiName, apiNs));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    //获取req字段的索引并读取对应的字段内容
                    final int reqIndex = cursor.getColumnIndex("req");
                    reqSeq = cursor.getInt(reqIndex);
                } else {
                    // An unmatched request leaves reqSeq at -1 for the join.
                    reqSeq = -1;
                }
                cursor.close();
            }

            // A missing data table yields an empty list even when a master row exists.
            if (!existTable(tableName)) {
                return ret;
            }

            sql = String.format(Locale.getDefault(),
                    "select %1$s.* from %2$s,cp_list_requestd_det where cache_seq=%3$s._cache_seq and request_seq=%4$d order by list_order",
                    tableName, tableName, tableName, reqSeq);

            // The offset is page * requestSize minus the smallest list_order stored for this
            // request. Page 2, size 20, first order 40 gives offset 0, so a request whose rows
            // start at order 40 serves page 2 from its first row. When the first order is 0, no
            // offset is added.
            if (requestSize > 0) {
                sql += String.format(Locale.getDefault(), " limit %1$d", requestSize);
                String sql2 = String.format(Locale.getDefault(), "select list_order from cp_list_requestd_det where request_seq=%1$d order by list_order", reqSeq);
                Cursor orderCursor = db.rawQuery(sql2, null);
                if (orderCursor != null) {
                    if (orderCursor.moveToFirst()) {
                        final int orderIdx = orderCursor.getColumnIndex("list_order");
                        int listFirstOrder = orderCursor.getInt(orderIdx);
                        if (listFirstOrder > 0) {
                            sql += String.format(Locale.getDefault(), " offset %1$d", (page * requestSize) - listFirstOrder);
                        }
                    }
                    orderCursor.close();
                }
            }
            querySqlToList(ret, sql, memberId, requestStr, apiName, apiNs);
        } catch (Exception ex) {
            // Errors are logged, and any rows querySqlToList already added are still returned.
            Logger.w(getClass(), "" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * 取记录作为列表返回
     *
     * @param ret
     * @param sql
     * @param memberId
     * @param requestStr
     * @param apiNs
     * @param apiName
     */
    private void querySqlToList(List<Map<String, Object>> ret, String sql, String memberId, String requestStr, String apiName, String apiNs) {
        // Each row becomes a map of field name to value, with "__" turned back into dots and the
        // _encrypt column left out. Values are read with getString, so numbers come back as
        // strings. An exception stops the loop but keeps the rows already added.
        Logger.d(ICacheImp.class, sql);
        Cursor cursor = db.rawQuery(sql, null);
        boolean decError = false;
        if (cursor != null) {
            try {
                String[] columnNames = cursor.getColumnNames();//列名集合
                while (cursor.moveToNext()) {//遍历所有数据列表信息
                    // step 1 每条记录初始化
                    Map<String, Object> dataStruct = new HashMap();

                    // step 2 读取_encrypt字段，得到各列是否加密
                    String encryptBinaryStr = null;
                    int encryptColIdx = cursor.getColumnIndex("_encrypt");
                    if (encryptColIdx > -1) {//存在_encrypt列
                        long encryptInt = cursor.getLong(encryptColIdx);
                        // Bit i of this string covers cursor column i, so the select order must
                        // match the order used when the mask was written.
                        encryptBinaryStr = DbUtil.getEncryptBinaryStr(columnNames.length, encryptInt);//二进制字符串
                    }

                    for (int i = 0; i < columnNames.length; i++) {//遍历所有列
                        String columnName = columnNames[i];
                        if ("_encrypt".equals(columnName)) {//_encrypt字段作为特殊字段跳过
                            continue;
                        }
                        Object columnValue;
                        String tempValue;//字段的明文值
                        if (encryptBinaryStr != null && '1' == encryptBinaryStr.charAt(i)) {//当前列已加密

                            String value = cursor.getString(cursor.getColumnIndex(columnName));
                            // A stored NULL stays null and is never decrypted.
                            if (value != null) {
                                tempValue = DbUtil.toDecrypt(Base64.decode(value), String.valueOf(memberId));
                                columnValue = tempValue;
                                // A null result, or text equal to the stored Base64, counts as a
                                // failed decryption. It is recorded once for the whole result.
                                if (tempValue == null || tempValue.equals(value)) {
                                    decError = true;
                                    Logger.d(this.getClass(), "解密失败");
                                }
                            } else {
                                tempValue = null;
                                columnValue = null;
                            }
                        } else {
                            String value = cursor.getString(cursor.getColumnIndex(columnName));
                            columnValue = value;
                            tempValue = value;
                        }
                        // The columnValue check also guards tempValue, which is null exactly when
                        // columnValue is. The substring lengths (3 and 4) drop exactly the prefix
                        // before the JSON is parsed as a list or a map.
                        if (columnValue != null && tempValue.startsWith("©©©")) {
                            columnValue = JsonUtils.json2list(tempValue.substring(3));
                        } else if (columnValue != null && tempValue.startsWith("™™™™")) {
                            columnValue = JsonUtils.json2map(tempValue.substring(4));
                        }
                        String filedName = formDbField(columnName);
                        dataStruct.put(filedName, columnValue);
                    }
                    ret.add(dataStruct);
                }
            } catch (Exception ex) {
                Logger.w(getClass(), "catch Exception : " + ex.getMessage());
            } finally {
                cursor.close();
            }
        }
        // Sets the request's expire to the current time, so listRequestExpired reports it expired
        // next time and it gets refetched. searchListCache passes an empty request, so its
        // failures mark nothing.
        if (decError && !TextUtils.isEmpty(requestStr)) {
            //解密失败，把对应的记录的过期时间给设为0
            updateMstrExpire(requestStr, 0, apiName, apiNs);
            Logger.d(ICacheImp.class, "解密失败，设置缓存过期时间");
        }
    }

    @Override
    public void deleteListCache(int entityId, String apiNs, String apiName, String tblName, boolean dropIfEmpty) {
        try {
            String detSql = String.format(Locale.getDefault(),
                    "delete from cp_list_requestd_det where request_seq in (select req from cp_list_request_mstr where entity_id=%1$d and api_ns=? and api_name=?)",
                    entityId);
            db.execSQL(detSql, toArgs(apiNs, apiName));
            String masterSql = String.format(Locale.getDefault(),
                    "delete from cp_list_request_mstr where entity_id=%1$d and api_ns=? and api_name=?",
                    entityId);
            db.execSQL(masterSql, toArgs(apiNs, apiName));
            if (existTable(tblName)) {
                String sql = String.format(Locale.getDefault(), "delete from %1$s where _entity_id=%2$d ", tblName, entityId);
                db.execSQL(sql);
                if (dropIfEmpty) {
                    sql = String.format(Locale.getDefault(), "select count(*) from %1$s ", tblName);
                    Cursor cursor = db.rawQuery(sql, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int count = cursor.getInt(0);
                        if (count == 0) {
                            sql = String.format(Locale.getDefault(), "drop table if exists %1$s ", tblName);
                            db.execSQL(sql);
                        }
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(ICacheImp.class, "" + e.getMessage());
        }
    }

    @Override
    public void deleteDetailCache(int entityId, String apiNs, String apiName) {
        try {
            String sql = String.format(Locale.getDefault(), "delete from cp_detail_cache where entity_id=%1$d and api_ns=? and api_name=?", entityId);
            db.execSQL(sql, toArgs(apiNs, apiName));
        } catch (Exception e) {
            Logger.w(ICacheImp.class, "" + e.getMessage());
        }
    }

    /**
     * @param keys      like '_key1','_key12'...
     * @param request
     * @param tableName like tbl1
     * @return
     */
    public boolean deleteListDetailCache(String keys, String request, String tableName, int _entityID, String api_name, String api_ns) {
        // keys is inserted verbatim into IN (...), so the caller must pass quoted literals such as
        // 'a','b'. Returns false when the table is missing or any statement fails.
        Logger.i(TAG, "deleteListDetailCache begin, keys=" + keys + ", request=" + request + ", tableName=" + tableName);
        try {
            if (!existTable(tableName)) {
                Logger.i(TAG, "deleteListDetailCache delete tableName " + tableName + " 不存在 ");
                return false;
            }
            // Must run before the data delete, because its subquery finds the _cache_seq values
            // through the rows being removed there. The "request_seq=(select ...)" form uses only
            // the first matching master row.
            String sql = String.format(Locale.getDefault(),
                    "delete from cp_list_requestd_det where request_seq=(select req from cp_list_request_mstr " +
                            "where request=? and api_name=? and api_ns=?) " +
                            "and cache_seq in ( select _cache_seq from %1$s where _entity_id=%2$d and _key in (%3$s) )",
                    tableName, _entityID, keys);
            db.execSQL(sql, toArgs(request, api_name, api_ns));
            Logger.i(TAG, "deleteListDetailCache cp_list_requestd_det");

            sql = String.format(Locale.getDefault(), "delete from %1$s where _entity_id=%2$d and _key in (%3$s) ", tableName,
                    _entityID, keys);
            db.execSQL(sql);
            Logger.i(TAG, "deleteListDetailCache delete from %1$s");
            return true;
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
            return false;
        } finally {
            Logger.i(TAG, "deleteListDetailCache end");
        }
    }

    @Override
    public boolean listRequestExpired(String requestStr, String lastSeq, int page, String memberId, String api_name, String api_ns) {
        String expireStr = listCacheField("expire", requestStr, lastSeq, page, memberId, api_name, api_ns);
        if (StringUtils.isEmpty(expireStr)) {
            return true;
        }
        boolean bExpire = true;
        try {
            long expire = Long.parseLong(expireStr);
            bExpire = isDateExpire(expire);
        } catch (Exception e) {
        }
        return bExpire;
    }

    @Override
    public boolean detailRequestExpired(String request, String api_ns, String api_name, String key, String memberId) {
        String expireStr = detailCacheField("expire", request, api_ns, api_name, key, memberId);
        if (expireStr == null) {
            return true;
        }
        boolean bExpire = true;
        try {
            long expire = Long.parseLong(expireStr);
            bExpire = isDateExpire(expire);
        } catch (Exception e) {
        }
        return bExpire;
    }

    @Override
    public boolean existListRequest(String requestStr, String lastSeq, int page, String memberId, String api_name, String api_ns) {
        boolean bRet = false;
        Cursor cursor = null;
        try {
            String sql = "select req from cp_list_request_mstr where request=? and last_seq=? and page=" + page + " and _member_id=? and api_name=? and api_ns=?";
            cursor = db.rawQuery(sql, toArgs(requestStr, lastSeq, memberId, api_name, api_ns));
            Logger.i(this.getClass(), sql);
            if (cursor != null && cursor.moveToFirst()) {
                bRet = true;
            }
        } catch (Exception ex) {
            Logger.w(this.getClass(), "" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bRet;
    }

    @Override
    public List<Map<String, Object>> searchListCache(String tbl, int page, int pageSize, String sql, boolean bAppendMemberCond, String memberId) {
        List<Map<String, Object>> ret = new ArrayList<>();
        try {
            String where = StringUtils.isEmpty(sql) ? " 1=1 " :sql;
            String memberIdCond = "";
            if (bAppendMemberCond) {
                memberIdCond = String.format(Locale.getDefault(), " _member_id in (%1$s,'0') and ", DatabaseUtils.sqlEscapeString(String.valueOf(memberId)));
            }
            if (!existTable(tbl)) {
                return ret;
            }

            sql = String.format(Locale.getDefault(), "select * from %1$s where %2$s %3$s limit %4$d offset %5$d ", tbl, memberIdCond, where, pageSize, page * pageSize);
            if (pageSize == 0) {
                sql = String.format(Locale.getDefault(), "select * from %1$s where %2$s %3$s", tbl, memberIdCond, where);
            }
            querySqlToList(ret, sql, memberId, "", "", "");
        } catch (Exception e) {
            Logger.w(ICacheImp.class, "" + e.getMessage());
        }

        return ret;
    }

    @Override
    public boolean existDetailRequest(String request, String api_ns, String api_name, String memberId) {
        boolean bRet = false;
        Cursor cursor = null;
        try {
            String sql = "select count(*) from cp_detail_cache where request=? and member_id=?";
            cursor = db.rawQuery(sql, toArgs(request, memberId));
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int cnt = cursor.getInt(0);
                    if (cnt > 0) {
                        bRet = true;
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Logger.w(ICacheImp.class, "" + e.getMessage());
        }
        return bRet;
    }

    /**
     * Get the value of pre form filed
     *
     * @param tblName   cp_list_request_mstr
     * @param fieldName cachedClient
     * @return
     */
    @Override
    public String listCacheField(String tblName, String fieldName, String where, boolean bAppendMemberCond, String memberId) {
        String retVal = "";
        try {
            if (StringUtils.isEmpty(where)) {
                where = " 1=1 ";
            }
            String memberIdCond = "";
            if (bAppendMemberCond) {
                memberIdCond = String.format(Locale.getDefault(), " _member_id in (%1$s,'0') and ", DatabaseUtils.sqlEscapeString(String.valueOf(memberId)));
            }
            if (!existTable(tblName)) {
                return "";
            }

            String sql = String.format(Locale.getDefault(), "select %1$s from %2$s where %3$s %4$s ", toDbField(fieldName), tblName, memberIdCond, where);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    retVal = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.w(ICacheImp.class, "" + e.getMessage());
            return "";
        }

        return retVal;
    }

    /**
     * Get the value of pre form filed
     *
     * @param fieldName cachedClient
     * @return
     */
    @Override
    public String listCacheField(String fieldName, String requestStr, String lastSeq, int page, String memberId, String api_name, String api_ns) {
        String retVal = "";
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select %1$s from cp_list_request_mstr where request=? and last_seq=? and page=%2$d and _member_id=? and api_name=? and api_ns=?", fieldName, page);
            Logger.d(this.getClass(), sql);
            cursor = db.rawQuery(sql, toArgs(requestStr, lastSeq, memberId, api_name, api_ns));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retVal = cursor.getString(cursor.getColumnIndex(fieldName));
                }
                cursor.close();
            }

        } catch (Exception e) {
            Logger.w(this.getClass(), "" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * Local global value
     *
     * @param requestSeq 请求
     * @param lastSeq
     * @param page       页数
     * @return
     */
    @Override
    public Map<String, Object> globalVarForListRequest(String requestSeq, String lastSeq, int page, String memberId, String api_name, String api_ns) {
        // Reads "global" from the row with an empty last_seq and page 0, so global values come
        // from the first page's entry. The value passed as requestSeq is matched against the
        // request column. Returns null when the value is empty or missing.
        String global = listCacheField("global", requestSeq, "", 0, memberId, api_name, api_ns);
        if (!StringUtils.isEmpty(global)) {
            Json2Std mGlobalMap = new Json2Std(global);
            return mGlobalMap.getResultMap();
        }
        return null;
    }

    /**
     * 从 cp_detail_cache 取字段值，requestStr 为空时按 api_ns、api_name、key 查询
     */
    @Override
    public String detailCacheField(String fieldName, String requestStr, String api_ns, String api_name, String detailCacheKey, String memberId) {
        String retVal = "";
        try {
            String sql = "";
            String[] args;
            if (requestStr != null) {
                sql = "select " + fieldName + " from cp_detail_cache where request=? and member_id=?";
                args = toArgs(requestStr, memberId);
            } else {
                sql = "select " + fieldName + " from cp_detail_cache where api_ns=? and api_name=? and key=? and member_id=?";
                args = toArgs(api_ns, api_name, detailCacheKey, memberId);
            }

            Cursor cursor = db.rawQuery(sql, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retVal = cursor.getString(cursor.getColumnIndex(fieldName));
                }
                cursor.close();
            }

        } catch (Exception e) {
            String msg = e.getMessage();
            Logger.w(ICacheImp.class, "" + msg);
        }
        return retVal;
    }

    @Override
    public List<String> detailCacheFieldList(String field, String api_ns, String api_name, List<String> detailCacheKeys, String memberId) {
        List<String> retVal = new ArrayList<>();
        if (detailCacheKeys == null || detailCacheKeys.isEmpty()) {
            return retVal;
        }
        // Arrays.toString gives "['a', 'b']", and stripping the brackets leaves "'a', 'b'", so the
        // elements must already be SQL literals. A list holding only an empty string gives "[]"
        // and returns empty. Results follow the query's row order, not the order of the keys.
        String keyStr = Arrays.toString(detailCacheKeys.toArray());
        if (keyStr.length() <= 2) {
            return retVal;
        }
        String keyIn = keyStr.substring(1, keyStr.length() - 1);
        try {
            String sql = "select " + field + " from cp_detail_cache where api_ns=? and api_name=? and key in (" + keyIn + ") and member_id=?";
            Cursor cursor = db.rawQuery(sql, toArgs(api_ns, api_name, memberId));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String value = cursor.getString(0);
                    retVal.add(value);
                }
                cursor.close();
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            Logger.w(ICacheImp.class, "detailCacheFieldList:" + msg);
        }
        return retVal;
    }

    @Override
    public boolean updateMstrExpire(String requestStr, long expire, String api_name, String api_ns) {
        // expire is a number of seconds from now: 3600 stores now + 3600. Passing 0 stores now,
        // which isDateExpire treats as already expired.
        expire += System.currentTimeMillis() / 1000;
        return updateMstrExpireValue(requestStr, expire, api_name, api_ns);
    }

    /**
     * do update expire value
     *
     * @param requestStr
     * @param expire
     * @return
     */
    private boolean updateMstrExpireValue(String requestStr, long expire, String api_name, String api_ns) {
        boolean isOk;
        try {
            String sql = "update cp_list_request_mstr set expire=" + expire + " where request=? and api_name=? and api_ns=?";
            db.execSQL(sql, toArgs(requestStr, api_name, api_ns));
            isOk = true;
        } catch (Exception e) {
            Logger.w("ICacheImp", ""+e.getMessage());
            isOk = false;
        }
        return isOk;
    }

    /**
     * Sets tick on every page row of the request for that member and api.
     */
    public boolean doUpdateTickForListRequest(long tick, String requestStr, String memberId, String api_name, String api_ns) {
        boolean isOk;
        try {
            String sql = "update cp_list_request_mstr set tick=" + tick + " where request=?" +
                    " and _member_id=? and api_name=? and api_ns=?";
            db.execSQL(sql, toArgs(requestStr, memberId, api_name, api_ns));
            isOk = true;
        } catch (Exception e) {
            Logger.w("ICacheImp", "" + e.getMessage());
            isOk = false;
        }

        return isOk;
    }

    /**
     * delete list requests whose expire time is more than 30 days ago
     *
     * @param dataTableName data table whose unused rows are also deleted, may be null
     */
    private void doDeleteExpiredTempCache(ExtendSQLiteDb db, String dataTableName) {
        // The cutoff is now minus 2,592,000 seconds (30 days). Each master row older than that has
        // its detail rows deleted before the master row itself. Data rows are pruned only when a
        // table name is given.
        long currentDay = System.currentTimeMillis() / 1000;
        long expireDay = currentDay - (30 * 24 * 60 * 60);

        long queryGlobal = expireDay;
        Cursor cursor = null;
        try {
            String queryRequestMaster = "select req,entity_id, api_ns, api_name from cp_list_request_mstr where expire<" + queryGlobal;
            cursor = db.rawQuery(queryRequestMaster, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final int requestSeqIdx = cursor.getColumnIndex("req");
                    final int entityIdIdx = cursor.getColumnIndex("entity_id");
                    final int apiNsIdx = cursor.getColumnIndex("api_ns");
                    final int apiNameIdx = cursor.getColumnIndex("api_name");

                    int requestSeq = cursor.getInt(requestSeqIdx);
                    int entityId = cursor.getInt(entityIdIdx);
                    String apiNs = cursor.getString(apiNsIdx);
                    String apiName = cursor.getString(apiNameIdx);

                    // Reused to hold the req being deleted; the cutoff has already been used by
                    // the query above.
                    queryGlobal = requestSeq;

                    String deleteRquestdet = String.format(Locale.getDefault(), "delete from cp_list_requestd_det where request_seq=%1$d", queryGlobal);
                    db.execSQL(deleteRquestdet);
                    String deleteRequest = String.format(Locale.getDefault(), "delete from cp_list_request_mstr where req=%1$d", queryGlobal);
                    db.execSQL(deleteRequest);

                    if (dataTableName != null && !dataTableName.trim().isEmpty()) {
                        deleteUnUsedListCache(dataTableName, entityId, apiNs, apiName);
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the entity's data rows whose _cache_seq no remaining detail row of that entity and
     * api refers to. entityId fills both placeholders.
     */
    private void deleteUnUsedListCache(String dataTableName, int entityId, String apiNs, String apiName) {

        if (!existTable(dataTableName)) {
            return;
        }
        String sql = String.format(Locale.getDefault(), "delete from %1$s where _entity_id=%2$d " +
                "and _cache_seq not in (select cache_seq from cp_list_requestd_det,cp_list_request_mstr where entity_id=%3$d and request_seq=cp_list_request_mstr.req and api_ns=? and api_name=?)", dataTableName, entityId, entityId);
        db.execSQL(sql, toArgs(apiNs, apiName));
    }

    /**
     * String.valueOf turns a null value into the text "null", not SQL NULL, so it matches only
     * rows holding that text.
     */
    private static String[] toArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Both sides are in seconds; an expire equal to now already counts as expired.
     */
    public boolean isDateExpire(long expire) {
        long currentDate = System.currentTimeMillis() / 1000;
        return expire <= currentDate ? true : false;
    }

    /**
     * "a.b" becomes "a__b". formDbField maps it back, so a name that really contains "__" reads
     * back with a dot.
     */
    private String toDbField(String field) {
        return field.replace(".", "__");
    }

    private String formDbField(String filedName) {
        return filedName.replace("__", ".");
    }

    /**
     * 查询索引的sql语句
     *
     * @return
     */
    private String getIndexSql(ExtendSQLiteDb db, String indexName, String tableName) {
        // Returns "" when no index of that name exists on the table.
        String sql = "SELECT sql FROM sqlite_master WHERE type = 'index' and name = ? and tbl_name = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{indexName, tableName});
        String strSql = "";
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    strSql = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return strSql;
    }

    /**
     * 获取主键
     *
     * @param api_ns
     * @param api_name
     * @return
     */
    private String getKeyField(String api_ns, String api_name) {
        // Returns the key field last recorded in cp_req_dict for the api, or "" when none is
        // recorded.
        String retval = "";

        String sql = "select key_field from cp_req_dict where api_ns=? and api_name=?";
        Cursor cursor = db.rawQuery(sql, toArgs(api_ns, api_name));
        if (cursor != null) {
            if (cursor.moveToNext()) {
                retval = cursor.getString(0);
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return retval;
    }

    public void checkKeyFieldIndex(String tableName, String currentKeyField, String api_ns, String api_name, int entity_id) {
        // Keeps a unique index tableName_i_field on (_entity_id, field, _member_id); for table
        // "tbl1" and field "id" that is "tbl1_i_id". The early return relies on the stored index
        // SQL ending in the exact text created below. If the key field changed, the entity's data
        // rows are deleted and cp_req_dict is updated. When no previous field is recorded, the
        // dictionary is not written here. Any failure, such as duplicates blocking the unique
        // index, is only logged.
        try {
            if (StringUtils.isEmpty(currentKeyField)) {
                return;
            }

            //_member_id需要加到索引上，所以需要先删除之前创建的(只有字段名相同才会删除)，然后创建新加了_member_id的索引
            //1、先获取之前的索引创建语句
            String indexName = tableName + "_i_" + currentKeyField;
            String indexSql = getIndexSql(db, indexName, tableName);
            if (!TextUtils.isEmpty(indexSql) && indexSql.toLowerCase().endsWith(", _member_id)")) {//加了member_id了就不用处理了
                return;
            }
            //3、获取历史的索引字段名
            String lastKeyField = getKeyField(api_ns, api_name);
            if (!StringUtils.isEmpty(lastKeyField)) {
                //2、校验是否重新建立
                String dropIndex = "drop index if exists " + tableName + "_i_" + lastKeyField;
                db.execSQL(dropIndex);
                if (!currentKeyField.equalsIgnoreCase(lastKeyField)) {
                    String delSql = String.format(Locale.getDefault(), "delete from %1$s where _entity_id=%2$d ", tableName, entity_id);
                    db.execSQL(delSql);
                    db.execSQL("replace into cp_req_dict(api_ns,api_name,key_field) values(?,?,?) ", new Object[]{api_ns, api_name, currentKeyField});
                }
            }

            //4、创建索引
            indexSql = "create unique index if not exists " + indexName + " on " + tableName + "(_entity_id," + currentKeyField + ", _member_id)";
            db.execSQL(indexSql);
        } catch (Exception ex) {
            Logger.w(TAG, "创建索引失败 " + ex.getMessage());
        }
    }
}
