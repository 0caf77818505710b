/*
 * Keeps a dictionary of JSON-described tables and indexes inside SQLite and brings the real schema
 * in line with it. updateTableDict splits a JSON array into per-table schema objects; updateTable
 * compares each object's version with its row in table_dict, creates the table or diffs its
 * columns through alterTable, records the new JSON and version, then does the same for each index
 * through index_dict. One shared instance is kept per database object, replaced under a class
 * lock, and both dictionary tables are created whenever an instance is built.
 */
package com.nd.smartcan.commons.util.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shared instance bound to one ISQLiteDb; getInstance swaps it for a new one when a different
 * database is passed.
 */
public final class DbDict {
    /**
     * volatile makes a replacement written inside the synchronized getInstance visible to threads
     * reading the field.
     */
    private static volatile DbDict mInstance = null;
    private ISQLiteDb mDb;

    private DbDict() {
        chkTable();
    }

    /**
     * Diffs the new schema against the recorded one by column name (entry index 0): names missing
     * from the old schema are added, names whose type (index 1) changed are altered, names missing
     * from the new schema are collected separately. Example: old [[id,int,0],[name,varchar,""]]
     * and new [[id,int,0],[name,text,""],[age,int,0]] put age in the add list and name in the
     * alter list. Returns false as soon as a required statement fails.
     */
    private boolean alterTable(String pTable, List<List<Object>> pSchema) {
        // The old schema comes from the JSON recorded in table_dict, not from SQLite, so it
        // reflects the last successfully applied version; with no row it is empty and every column
        // counts as new.
        List<List<Object>> _OldSchema = dictForTable(pTable);
        List<List<Object>> _AddContent = new ArrayList<List<Object>>();
        List<List<Object>> _AlterContent = new ArrayList<List<Object>>();
        List<List<Object>> _DelContent = new ArrayList<List<Object>>();
        // 寻找需要Add/Alter的内容
        boolean _Found;
        for (int i = 0; i < pSchema.size(); ++i) {
            _Found = false;
            for (int j = 0; j < _OldSchema.size(); ++j) {
                // 找到匹配字段
                if (pSchema.get(i).get(0).equals(_OldSchema.get(j).get(0))) {
                    // 类型不匹配
                    if (!pSchema.get(i).get(1).equals(_OldSchema.get(j).get(1))) {
                        _AlterContent.add(pSchema.get(i));
                    }
                    _Found = true;
                    break;
                }
            }
            // 没找到匹配字段，添加
            if (!_Found) {
                _AddContent.add(pSchema.get(i));
            }

        }
        // 寻找需要Del的内容
        for (int i = 0; i < _OldSchema.size(); ++i) {
            _Found = false;
            for (int j = 0; j < pSchema.size(); ++j) {
                if (_OldSchema.get(i).get(0).equals(pSchema.get(j).get(0))) {
                    _Found = true;
                    break;
                }

            }
            if (!_Found) {
                _DelContent.add(_OldSchema.get(i));
            }

        }

        // 执行Add
        if (_AddContent.size() > 0) {
            for (int i = 0; i < _AddContent.size(); ++i) {
                StringBuffer sb = new StringBuffer();
                // A primary key entry holds the literal "primary key" at index 0 and the key
                // column list at index 1.
                if (_AddContent.get(i).get(0).toString().trim().equals("primary key")) {
                    // SQLite has no "add primary key", so the table is rebuilt with the new key.
                    if (!alterTablePrimaryKey(pTable, pSchema)) {
                        // Stopping here skips the remaining changes and makes the caller leave the
                        // recorded version unchanged, so the migration is retried on the next
                        // update.
                        return false;
                    }
                } else {
                    // Each added column is NOT NULL with a default, as SQLite requires a non-null
                    // default when adding a NOT NULL column to a table that may already hold rows.
                    sb = sb.append("alter table " + pTable + " add ").append(_AddContent.get(i).get(0) + " ")
                            .append(_AddContent.get(i).get(1) + " ").append(" not null default ");
                    String defaultValue = _AddContent.get(i).get(2).toString();
                    // An empty default becomes the SQL literal '' so the statement stays valid;
                    // [nick, varchar, ""] yields "alter table t add nick varchar  not null default
                    // ''".
                    if (defaultValue.length() == 0) {
                        defaultValue = "\'\'";
                    }
                    sb = sb.append(defaultValue);
                    try {
                        getDb().execSQL(sb.toString());
                    } catch (SQLException pE) {
                        // A column that already exists counts as added, so re-running a migration
                        // continues; any other SQL error aborts with false.
                        if (pE.toString().contains("duplicate column name")) {
                            Logger.i(DbDict.class, pE.toString());
                        } else {
                            Logger.w(DbDict.class, pE.getMessage());
                            return false;
                        }
                    }
                }
            }
        }

        // 执行Alter
        if (_AlterContent.size() > 0) {
            for (int i = 0; i < _AlterContent.size(); ++i) {
                // Only a changed primary key triggers a rebuild; a type change on an ordinary
                // column does not alter the SQLite table.
                if (_AlterContent.get(i).get(0).toString().trim().equals("primary key")) {
                    if (!alterTablePrimaryKey(pTable, pSchema)) {
                        return false;
                    }
                }
            }

        }

        return true;
    }

    /**
     * Rebuilds the table: renames it to a temporary DbDictTemp name, recreates it from pSchema,
     * copies the rows, then drops the temporary table. If createTable fails, the old table is
     * renamed back and false is returned.
     */
    private boolean alterTablePrimaryKey(String pTable, List<List<Object>> pSchema) {
        StringBuffer sb = new StringBuffer();
        StringBuffer sb_col = new StringBuffer();
        // Every non-key column name is prefixed with a comma and the first comma is then removed;
        // [id, name, primary key] gives "id,name".
        for (int i = 0; i < pSchema.size(); ++i) {
            if (!pSchema.get(i).get(0).toString().equalsIgnoreCase("primary key")) {
                sb_col.append(",");
                sb_col.append(pSchema.get(i).get(0));
            }
        }
        sb_col.deleteCharAt(0);
        Random ran = new Random();
        // nextInt(999999) gives a suffix from 0 to 999998, making a clash with an existing table
        // name unlikely.
        String randomNumber = Integer.toString(ran.nextInt(999999));
        String alterTable = "DbDictTemp" + randomNumber;
        sb = sb.append("alter table " + pTable + " rename to " + alterTable);
        getDb().execSQL(sb.toString());
        if (!createTable(pTable, pSchema)) {
            sb.setLength(0);
            sb = sb.append("alter table " + alterTable + " rename to " + pTable);
            getDb().execSQL(sb.toString());
            return false;
        } else {
            sb.setLength(0);
            // The plain insert-select maps columns by position, which matches because createTable
            // emits the new table's columns in the same list order as sb_col.
            sb = sb.append("insert into " + pTable + " select " + sb_col.toString() + " from " + alterTable);
            getDb().execSQL(sb.toString());
            sb.setLength(0);
            sb = sb.append("drop table " + alterTable);
            getDb().execSQL(sb.toString());
            return true;
        }

    }

    /**
     * Runs on every construction so later queries can assume table_dict and index_dict exist.
     */
    private void chkTable() {
        if (!existTable("table_dict")) {
            createTableDict();
        }
        if (!existTable("index_dict")) {
            createIndexDict();
        }
    }

    private void createIndexDict() {
        try {
            // index_dict stores one row per index name with its table, column list and version.
            StringBuffer CREATE_TABLE_DICT_SQL = new StringBuffer().append(
                    "CREATE TABLE IF NOT EXISTS index_dict (").append("indexName varchar not null default '',").append(
                    "tableName varchar not null default '',").append("columns varchar not null default '',")
                    .append("version int not null default 0,").append("primary key(indexName));");
            getDb().execSQL(CREATE_TABLE_DICT_SQL.toString());
        } catch (Exception e) {
            Logger.w(DbDict.class, e.getMessage());
        }
    }

    /**
     * Builds CREATE TABLE from entries of the form [name, type, default]; an empty schema is a
     * no-op that reports success, and an SQL error is logged and returns false.
     */
    private boolean createTable(String pTable, List<List<Object>> pSchema) {
        if (pSchema.size() == 0) {
            return true;
        }
        // Type given to an AUTOINCREMENT column, which becomes an integer primary key and
        // therefore an alias of SQLite's rowid.
        String _Type = "integer";
        StringBuffer CREATE_TABLE_SQL = new StringBuffer();
        CREATE_TABLE_SQL.append("CREATE TABLE " + pTable + " (");
        for (int i = 0; i < pSchema.size(); ++i) {
            // No comma is written before or after this clause, while the preceding column appends
            // one, so the primary key entry has to be last for the SQL to be valid.
            if (pSchema.get(i).get(0).toString().trim().equals("primary key")) {
                CREATE_TABLE_SQL.append(" primary key(" + pSchema.get(i).get(1).toString() + ")");
            } else {
                // Upper-casing first lets "autoincrement" in any case match.
                String Type = StringUtils.toUpperCase(pSchema.get(i).get(1).toString());
                if (Type.equals("AUTOINCREMENT")) {
                    CREATE_TABLE_SQL.append(pSchema.get(i).get(0).toString());
                    CREATE_TABLE_SQL.append(" ");
                    CREATE_TABLE_SQL.append(" " + _Type + " PRIMARY KEY ");
                } else {
                    CREATE_TABLE_SQL.append(pSchema.get(i).get(0).toString());
                    CREATE_TABLE_SQL.append(" ");
                    CREATE_TABLE_SQL.append(pSchema.get(i).get(1).toString());
                    CREATE_TABLE_SQL.append(" not null default ");
                    String defaultValue = pSchema.get(i).get(2).toString();
                    if (defaultValue.length() == 0) {
                        defaultValue = "\'\'";
                    }
                    CREATE_TABLE_SQL.append(defaultValue);
                }
                if (i != pSchema.size() - 1) {
                    CREATE_TABLE_SQL.append(",");
                }
            }
        }
        CREATE_TABLE_SQL.append(");");
        try {
            getDb().execSQL(CREATE_TABLE_SQL.toString());
            return true;
        } catch (SQLException e) {
            Logger.w(DbDict.class, e.getMessage());
            return false;
        }
    }

    /**
     * table_dict stores one row per table name with the schema JSON that dictForTable reads back
     * and the applied version.
     */
    private void createTableDict() {
        try {
            StringBuffer CREATE_TABLE_DICT_SQL = new StringBuffer().append(
                    "CREATE TABLE IF NOT EXISTS table_dict (").append("tableName varchar not null default '',").append(
                    "data text not null default '',").append("version int not null default 0,").append(
                    "primary key(tableName));");
            getDb().execSQL(CREATE_TABLE_DICT_SQL.toString());
        } catch (Exception e) {
            Logger.w(DbDict.class, e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private List<List<Object>> dictForTable(String pTable) {
        List<List<Object>> _Schema = new ArrayList<List<Object>>();
        StringBuffer SELECT_DATA_SQL = new StringBuffer().append("select data from table_dict where tableName='")
                .append(pTable).append("'");
        Cursor _Cur = null;
        try {
            _Cur = getDb().rawQuery(SELECT_DATA_SQL.toString(), null);
            if (null != _Cur && _Cur.moveToFirst()) {
                Json2Std _conv = new Json2Std(_Cur.getString(0));
                for (int i = 0; i < _conv.getResultArray().size(); ++i) {
                    _Schema.add((List<Object>) (_conv.getResultArray().get(i)));
                }
            }
            if (null != _Cur) {
                _Cur.close();
            }
        } catch (Exception e) {
            Logger.w(DbDict.class, e.getMessage());
            if (null != _Cur) {
                _Cur.close();
            }
        }
        return _Schema;
    }

    private ISQLiteDb getDb() {
        return this.mDb;
    }

    /**
     * 同步获得DBDict实例
     *
     * @param pDB 数据库对象
     * @return DBDict实例
     */
    public static DbDict getInstance(ISQLiteDb pDB) {
        // On the first call an instance is built even for a null pDB; later a null pDB returns the
        // current instance, and a pDB unequal to the current database replaces it.
        synchronized (DbDict.class) {
            if (null == mInstance) {
                mInstance = new DbDict(pDB);
            } else {
                if (null == pDB) {
                    return mInstance;
                }
                if (!pDB.equals(mInstance.getDb())) {
                    mInstance = new DbDict(pDB);
                }
            }

            return mInstance;
        }
    }

    /**
     * Drops the index and logs any failure, such as the index not existing, then creates it on
     * pTable(pCols); the result reflects only whether the create succeeded.
     */
    private boolean modifyIndex(String pIndexName, String pTable, String pCols) {
        try {
            StringBuffer DROP_INDEX_SQL = new StringBuffer().append("drop index " + pIndexName);
            getDb().execSQL(DROP_INDEX_SQL.toString());
        } catch (Exception e) {
            Logger.w(DbDict.class, e.getMessage());
        }

        try {
            // 先删除后创建，达到删除再创建，修改索引的效果
            StringBuffer CREATE_INDEX_SQL = new StringBuffer().append("create index " + pIndexName).append(
                    " on " + pTable).append(" (" + pCols + ")");
            getDb().execSQL(CREATE_INDEX_SQL.toString());
            return true;
        } catch (Exception e) {
            Logger.w(DbDict.class, e.getMessage());
            return false;
        }
    }

    /**
     * Existence is checked in sqlite_master, so when table_dict has no row but the table already
     * exists, alterTable runs with an empty old schema and re-adds every column, with
     * duplicate-column errors tolerated.
     */
    private boolean modifyTableSchema(String pTable, List<List<Object>> pSchema) {
        if (!existTable(pTable)) {
            return createTable(pTable, pSchema);
        } else {
            return alterTable(pTable, pSchema);
        }
    }

    /**
     * An index map uses the keys name, version and columns; the index is rebuilt and its row
     * written only when no row exists or the recorded version is lower, so an equal or higher
     * recorded version leaves it untouched.
     */
    private void updateIndexDict(Map<String, Object> pIndex, String pTable) {
        String _IndexName = MapHelper.getStringValueByKey(pIndex, "name", null);
        String _Version = MapHelper.getStringValueByKey(pIndex, "version", null);
        String _Columns = MapHelper.getStringValueByKey(pIndex, "columns", null);

        StringBuffer SELECT_VERSION_SQL = new StringBuffer();
        SELECT_VERSION_SQL.append("select version from index_dict where indexName='");
        SELECT_VERSION_SQL.append(_IndexName);
        SELECT_VERSION_SQL.append("'");
        Cursor _Cur = null;
        try {
            _Cur = getDb().rawQuery(SELECT_VERSION_SQL.toString(), null);
            // 之前没有添加过INDEX
            if (null != _Cur) {
                if (_Cur.getCount() == 0) {
                    // The dictionary row is inserted only after the index is built, so a failed
                    // build is attempted again on the next update.
                    if (modifyIndex(_IndexName, pTable, _Columns)) {
                        SELECT_VERSION_SQL.setLength(0);
                        SELECT_VERSION_SQL = SELECT_VERSION_SQL.append(
                                "insert into index_dict(indexName,tableName,columns,version) values(").append(
                                "\'" + _IndexName + "',").append("\'" + pTable + "',").append("\'" + _Columns + "',")
                                .append("\'" + _Version + "')");
                        getDb().execSQL(SELECT_VERSION_SQL.toString());
                    }
                } else if (_Cur.moveToFirst()) {
                    // 之前添加过INDEX，但是VERSION比较老
                    if (_Cur.getInt(0) < Integer.valueOf(_Version)) {
                        if (modifyIndex(_IndexName, pTable, _Columns)) {
                            // 更新VERSION
                            SELECT_VERSION_SQL.setLength(0);
                            SELECT_VERSION_SQL = SELECT_VERSION_SQL.append("update index_dict set columns=").append(
                                    "\'" + _Columns + "\'").append(",version=\'" + _Version + "\'").append(
                                    ",tableName=\'" + pTable + "\'").append(" where indexName=\'" + _IndexName + "\'");
                            getDb().execSQL(SELECT_VERSION_SQL.toString());
                        }
                    }
                }
            }
            if (null != _Cur) {
                _Cur.close();
            }
        } catch (Exception e) {
            Logger.w(DbDict.class, e.getMessage());
            if (null != _Cur) {
                _Cur.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void updateTable(String pSchemaJson) {
        try {
            Json2Std _Data = new Json2Std(pSchemaJson);
            Json2Std _Schema = new Json2Std(pSchemaJson);

            String _Table = MapHelper.getStringValueByKey(_Schema.getResultMap(), "table_name", null);
            String _Version = MapHelper
                    .getStringValueByKey(_Schema.getResultMap(), "version", null);

            List<Object> _Columns = MapHelper.getListByKey(_Schema.getResultMap(), "columns");

            // The columns value read as a string is what gets stored in table_dict.data and later
            // parsed back by dictForTable as the old schema.
            String _Data2bewritten = MapHelper.getStringValueByKey(_Data.getResultMap(), "columns", null);

            List<List<Object>> _new_columns = new ArrayList<List<Object>>();
            for (int i = 0; i < _Columns.size(); ++i) {
                _new_columns.add((List<Object>) _Columns.get(i));
            }

            StringBuffer SELECT_VERSION_SQL = new StringBuffer();
            SELECT_VERSION_SQL.append("select version from table_dict where tableName='");
            SELECT_VERSION_SQL.append(_Table);
            SELECT_VERSION_SQL.append("'");
            Cursor _Cur = null;
            try {
                _Cur = getDb().rawQuery(SELECT_VERSION_SQL.toString(), null);
                // 之前没添加过TABLE
                if (null != _Cur) {
                    // No dictionary row: create or align the table, then insert its row, only if
                    // the schema change succeeded.
                    if (_Cur.getCount() == 0) {
                        // 创建表格
                        if (modifyTableSchema(_Table, _new_columns)) {
                            // 插入DICTIONARY信息
                            SELECT_VERSION_SQL.setLength(0);
                            SELECT_VERSION_SQL = SELECT_VERSION_SQL
                                    .append("insert into table_dict(tableName,data,version) values(?,?,?)");
                            Object[] insert_dic_sql = {_Table, _Data2bewritten, _Version};
                            // Bind arguments carry the JSON text, so quotes inside it do not break
                            // the statement.
                            getDb().execSQL(SELECT_VERSION_SQL.toString(), insert_dic_sql);
                        }
                    } else if (_Cur.moveToFirst()) {
                        // 之前添加过TABLE，但是VERSION比较老
                        if (_Cur.getInt(0) < Integer.valueOf(_Version)) {
                            // 更改表格结构
                            if (modifyTableSchema(_Table, _new_columns)) {
                                // 更新DICTIONARY信息
                                SELECT_VERSION_SQL.setLength(0);
                                SELECT_VERSION_SQL = SELECT_VERSION_SQL
                                        .append("update table_dict set data=?,version=? where tableName=?");
                                Object[] update_dict_sql = {_Data2bewritten, _Version, _Table};
                                getDb().execSQL(SELECT_VERSION_SQL.toString(), update_dict_sql);
                            }
                        }
                    }
                }
                if (null != _Cur) {
                    _Cur.close();
                }
            } catch (Exception e) {
                Logger.w(getClass(),e.getMessage());
                if (null != _Cur) {
                    _Cur.close();
                }
            }

            // Indexes are processed even when the table step failed or was skipped, each checked
            // against its own recorded version.
            List<Object> _Index = MapHelper.getListByKey(_Schema.getResultMap(), "index");
            for (Object o : _Index) {
                Map<String, Object> _Index2Test = (Map<String, Object>) o;
                updateIndexDict(_Index2Test, _Table);
            }
        } catch (Exception e) {
            Logger.w(DbDict.class, e.getMessage());
        }
    }

    /**
     * 检查数据库中是否存在指定的索引
     *
     * @param db        数据库对象
     * @param indexName 索引名称
     * @return 如果索引存在则返回true否则，返回false
     */
    public boolean existIndex(SQLiteDatabase db, String indexName) {
        if (null == mDb) {
            return false;
        }
        // Counts sqlite_master entries of type index with this name on mDb; returns false when mDb
        // is null or the count is 0, and true in every other case, including a null cursor.
        Cursor _Cur = mDb.rawQuery("SELECT COUNT(*) FROM sqlite_master where type='index' and name='" + indexName + "'", null);
        if (null != _Cur && _Cur.moveToFirst()) {
            if (_Cur.getInt(0) == 0) {
                _Cur.close();
                return false;
            }
        }
        if (null != _Cur) {
            _Cur.close();
        }
        return true;
    }

    /**
     * 检查数据库中是否存在指定的表
     *
     * @param pTableName 表名称
     * @return 如果表存在则返回true否则，返回false
     */
    public boolean existTable(String pTableName) {
        if (null == mDb) {
            return false;
        }
        // Same check as existIndex for type table; modifyTableSchema and chkTable use it to choose
        // between creating and altering.
        Cursor _Cur = mDb.rawQuery("SELECT COUNT(*) FROM sqlite_master where type='table' and name='" + pTableName + "'", null);
        if (null != _Cur && _Cur.moveToFirst()) {
            if (_Cur.getInt(0) == 0) {
                _Cur.close();
                return false;
            }
        }
        if (null != _Cur) {
            _Cur.close();
        }
        return true;
    }

    /**
     * 获取给定表的版本号
     *
     * @param pTableName 表名称
     * @return 表的版本，没有找到返回0
     */
    public int getVersion(String pTableName) {
        StringBuffer SELECT_VERSION_SQL = new StringBuffer().append(
                "select version from table_dict where tableName='").append(pTableName).append("'");
        Cursor _Cur = null;
        int ret = 0;
        try {
            // The version is recorded only after a successful create or alter, so a failed
            // migration keeps reporting the previous version, and 0 is returned when no row exists
            // or the query throws.
            _Cur = getDb().rawQuery(SELECT_VERSION_SQL.toString(), null);
            if (null != _Cur && _Cur.moveToFirst()) {
                ret = _Cur.getInt(0);
            }
        } catch (Exception e) {
            Logger.w(getClass(),e.getMessage());
        } finally {
            try {
                if (null != _Cur) {
                    _Cur.close();
                }
            } catch (Exception e) {
                Logger.w(DbDict.class, e.getMessage());
            }
        }
        return ret;
    }

    /**
     * 更新数据库表
     *
     * @param pJsonDict 表配置信息的字符串
     */
    public void updateTableDict(String pJsonDict) {
        try {
            if (StringUtils.isEmpty(pJsonDict)) {
                return;
            }
            // Expects a JSON array of table schema objects applied in array order; empty input
            // returns silently, a parse error is printed and ends the batch, while errors inside
            // one table are logged by updateTable and the loop continues.
            JSONArray schemasArray = new JSONArray(pJsonDict);
            for (int i = 0; i < schemasArray.length(); i++) {
                updateTable(schemasArray.get(i).toString());
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Constructor used by getInstance; creating the dictionary tables here lets every method query
     * them without checking first.
     */
    private DbDict(ISQLiteDb pDB) {
        mDb = pDB;
        chkTable();
    }
}
