/*
 * Opens and hands out SQLite databases: one shared default database, plus named custom databases
 * that are opened once, cached in a map, and whose names are saved to shared preferences as a JSON
 * array. Table and index layouts arrive as JSON and are applied by version. A row in table_dict or
 * index_dict records the last applied version, and a newer version first creates or alters the
 * table, or drops and recreates the index, and then writes the row. Custom databases fall back to
 * the default one when their name is invalid or they cannot be opened.
 */
package com.nd.smartcan.datalayer.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.database.DbDict;
import com.nd.smartcan.commons.util.database.ExtendSQLiteDb;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.datalayer.manager.DbJsonConstant;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 数据库管理器
 */

@SuppressLint("DefaultLocale")
public class DbManager {

	private static final String TAG = DbManager.class.getSimpleName();
	
	private static final String DBNAME = "datalayer.db";
	/**
	 * 保存自定义数据库信息的key，包含了所有自定义数据库的名称
	 */
	private final static String KEY_MAF_CUSTOM_DB = "key_maf_custom_db";
	
	/**
	 * Set once by instance(); volatile so that a thread passing the unlocked null check sees a
	 * fully built object.
	 */
	private static volatile DbManager mInstance = null;
	
	/**
	 * Wraps the default database; stays null when neither a writable nor a readable connection
	 * opens, and getDb() and getExtendDb() then return null.
	 */
	private SQLiteDatabaseWrapper mDb = null;
	
	/**
	 * Created lazily by whichever of saveCustomDbInfo and getCustomDbInfo runs first, then reused.
	 */
	private static ObjectMapper objectMapper = null;
	
	/**
	 * Open custom databases keyed by name; getCustomDb reads and fills it under the
	 * DbManager.class lock, and saveCustomDbInfo writes its key set to preferences after each
	 * insert.
	 */
	private Map<String, ExtendSQLiteDb> mCustomDbMap = new HashMap<String, ExtendSQLiteDb>();
	
	public static DbManager instance() {
		if (mInstance == null) {
			synchronized (DbManager.class) {
				if (mInstance == null) {
					mInstance = new DbManager();
				}
			}
		}
		return mInstance;
	}
	
	private DbManager() {
		mDb = null;
		SQLiteOpenHelper sqliteHelper;
		String phoneTag = Build.MODEL;
		// The helper version is pinned at Integer.MAX_VALUE and its callbacks are empty, so
		// opening creates no tables; layouts are applied later through updateTableDict.
		sqliteHelper = new DBOpenHelper(SdkManager.sharedManager().getApp().getApplicationContext(),
			DBNAME, null, Integer.MAX_VALUE);
		try {
			mDb = new SQLiteDatabaseWrapper(sqliteHelper.getWritableDatabase());
		} catch (SQLiteException e) {
			// Falls back to a readable connection when the writable open throws; if that also
			// throws, mDb stays null.
			try {
				mDb = new SQLiteDatabaseWrapper(sqliteHelper.getReadableDatabase());
			} catch (SQLiteException e2) {
				Logger.w(TAG, " 打开非加密数据库异常" + e2.getMessage());
			}
		}
	}
	
	public ISQLiteDb getDb() {
		return mDb;
	}

	/**
	 * Returns the same object as getDb(), typed as ExtendSQLiteDb, or null when the default
	 * database failed to open.
	 */
	public ExtendSQLiteDb getExtendDb() {
		
		if (null != mDb) {
			return mDb;
		}
		
		return null;
	}
	
	/**
	 * 对比已保存的表结构与模型表结构，补充新增的列
	 */
	private void alterTable(ISQLiteDb db, String tableName, List<List<String>> modelSchemaList) {
		// Each schema entry is [name, type, default], except the entry ["primary key", columns].
		// existColumn below is true when the name is missing from the other list. Model columns
		// missing from the old schema are added, and a changed or added primary key entry is rebuilt.
		// Columns found only in the old table are left in place, and other type changes are not
		// applied.
		List<List<String>> oldSchemaList = dictForTable(db, tableName);
		List<List<String>> to_add = new ArrayList<List<String>>();
		List<List<String>> to_remove = new ArrayList<List<String>>();
		List<List<String>> to_alter = new ArrayList<List<String>>();
		
		// Example: model [id text, name text, age integer] against old [id text, name varchar]
		// puts age into to_add, and puts name into to_remove because its type differs.
		for (int i = 0, size = modelSchemaList.size(); i < size; i++) {
			boolean existColumn = true;
			for (int j = 0; j < oldSchemaList.size(); j++) {
				if (modelSchemaList.get(i).get(0).equals(oldSchemaList.get(j).get(0))) {
					existColumn = false;
					if (!modelSchemaList.get(i).get(1).equals(oldSchemaList.get(j).get(1))) {
						to_remove.add(modelSchemaList.get(i));
					}
					break;
				}
			}
			if (existColumn) {
				to_add.add(modelSchemaList.get(i));
			}
		}
		
		for (int i = 0; i < oldSchemaList.size(); i++) {
			boolean existColumn = true;
			for (int j = 0, size = modelSchemaList.size(); j < size; j++) {
				if (oldSchemaList.get(i).get(0).equals(modelSchemaList.get(j).get(0))) {
					existColumn = false;
					break;
				}
			}
			if (existColumn) {
				to_alter.add(oldSchemaList.get(i));
			}
		}
		boolean rebuildPrimaryKey = false;
		if (to_remove.size() > 0) {
			for (int i = 0; i < to_remove.size(); i++) {
				if (to_remove.get(i).get(0).trim().equals("primary key")) {
					rebuildPrimaryKey = true;
				}
			}
		}
		
		// Missing columns are added before any rebuild, so alterTablePrimaryKey can select every
		// model column from the renamed old table. Each one is not null with the schema default,
		// which SQLite requires when adding a not null column.
		if (to_add.size() > 0) {
			for (int i = 0; i < to_add.size(); i++) {	
				StringBuffer sqlBuffer = new StringBuffer();
				if (to_add.get(i).get(0).trim().equals("primary key")) {
					rebuildPrimaryKey = true;
				} else {
					sqlBuffer.append("alter table " + tableName + " add ")
					.append(to_add.get(i).get(0)+" ")
					.append(to_add.get(i).get(1)+" ")
					.append(" not null default "+to_add.get(i).get(2)); //将值设置为默认值
					db.execSQL(sqlBuffer.toString());
				}
			}
		}
		if (rebuildPrimaryKey) {
			alterTablePrimaryKey(db, tableName, modelSchemaList);
		}
		
	}
	
	/**
	 * Rebuilds a table so a new primary key takes effect. Example: model [[id, text, ''], [name,
	 * text, ''], [primary key, id]] gives fields "id,name". The old table is renamed to DbDictTemp
	 * plus a random number below 999999, a new table is built from the model, rows are copied with
	 * select id,name, and the temporary table is dropped. The model needs at least one ordinary
	 * column, or deleteCharAt(0) throws on the empty buffer.
	 */
	private void alterTablePrimaryKey(ISQLiteDb db, String tableName, List<List<String>> modelSchemaList) {
		StringBuffer fields = new StringBuffer();
		for (int i = 0; i < modelSchemaList.size(); i++) {
			if (!modelSchemaList.get(i).get(0).equalsIgnoreCase("primary key")) {	
				fields.append(",").append(modelSchemaList.get(i).get(0));
			}
		}
		fields.deleteCharAt(0);
		String newTableName = "DbDictTemp"+new Random().nextInt(999999);
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("alter table " + tableName + " rename to " + newTableName);
		db.execSQL(sqlBuffer.toString());
		createTable(db, tableName, modelSchemaList);
		sqlBuffer.setLength(0);
		// The insert has no column list, so values map by position; createTable lays out columns
		// in the same model order that fields uses.
		sqlBuffer.append("insert into " + tableName + " select " + fields.toString() + " from " + newTableName);
		db.execSQL(sqlBuffer.toString());
		sqlBuffer.setLength(0);
		db.execSQL(sqlBuffer.append("drop table " + newTableName).toString());
	}
	
	/**
	 * Builds a single CREATE TABLE from the schema entries in order; an empty list creates
	 * nothing.
	 */
	private void createTable(ISQLiteDb db, String tableName, List<List<String>> schemaList) {
		if (schemaList.size() == 0) {
			return;
		}
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("CREATE TABLE "+tableName+" (");
		for (int i = 0; i < schemaList.size(); i++) {
			// No comma follows the primary key clause, so the statement is well formed only when
			// that entry comes last, after the comma appended to the preceding column.
			if (schemaList.get(i).get(0).trim().equals("primary key")) {
				sqlBuffer.append(" primary key(" + schemaList.get(i).get(1).toString() + ")"); 
			} else {	
				  // The type is compared upper-cased, so any casing of autoincrement makes [id,
				  // autoincrement] into "id  integer PRIMARY KEY", with no default.
				  if(schemaList.get(i).get(1).toUpperCase().equals("AUTOINCREMENT"))
					  {	 
					   
							sqlBuffer.append(schemaList.get(i).get(0).toString());
								  sqlBuffer.append(" ");
									sqlBuffer.append(" integer PRIMARY KEY ");

					  }
					  else
					  {
					   
							 // Other columns become "name type not null default value"; the
							 // default is inserted raw, so [title, text, ''] gives "title text not
							 // null default ''" and text defaults must carry their own quotes.
							 sqlBuffer.append(schemaList.get(i).get(0).toString());
					  
							 sqlBuffer.append(" ");
							 sqlBuffer.append(schemaList.get(i).get(1).toString());
							 sqlBuffer.append(" not null default ");
							 sqlBuffer.append(schemaList.get(i).get(2).toString());  //将值设置为默认值
					  }
				  if (i != (schemaList.size() - 1)) {
					  sqlBuffer.append(",");
				  }
			} 

		}
		db.execSQL(sqlBuffer.append(");").toString());
	}
	
	/**
	 * Reads a table's stored schema from table_dict.data, the JSON list written by
	 * updateTableDictEach. Returns an empty list when no row exists or the query or parse throws,
	 * and alterTable then treats every model column as new.
	 */
	@SuppressWarnings("unchecked")
	private List<List<String>> dictForTable(ISQLiteDb db, String tableName) {
		List<List<String>> finalList = new ArrayList<List<String>>();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select data from table_dict where tableName='").append(tableName).append("'");
		try {
			Cursor cursor = db.rawQuery(sqlBuffer.toString(), null);
			if (null != cursor && cursor.moveToFirst()) {
				Json2Std json = new Json2Std(cursor.getString(0));
				for (int i = 0; i < json.getResultArray().size(); i++) {
					finalList.add((List<String>) json.getResultArray().get(i));
				}
			}	
			if (null != cursor)
				cursor.close();
		} catch (Exception e) {
			Logger.w(getClass(), "APF" + e.getMessage());
		}
		return finalList;
	}
	
	private boolean doExistIndex(ISQLiteDb db, String indexName) {
		// Starts true and turns false only when the count row reads 0; a null db or an empty name
		// returns false at once.
		boolean exists = true;
		if (null == db || TextUtils.isEmpty(indexName))
			return false;
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master where type='index' and name='" + indexName + "'", null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) == 0) {
					exists = false;
				}
			}
			cursor.close();
		}
		return exists;
	}

	private boolean doExistTable(ISQLiteDb db, String tableName) {
		// Same rule as doExistIndex, checked against entries of type 'table'.
		boolean exists = true;
		if (null == db || TextUtils.isEmpty(tableName))
			return false;
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master where type='table' and name='" + tableName + "'", null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) == 0)
					exists = false;
			}
			cursor.close();
		}
		return exists;
	}

	/**
	 * Applies one index description, a JSON object with indexName, tableName, version and columns.
	 * With no index_dict row, the index is built and a row is inserted. If the stored version is
	 * lower, the index is rebuilt and the row updated; otherwise nothing runs. Example: stored 2
	 * and new "3" rebuilds, while stored 3 and new "3" does not.
	 */
	private void doUpdateIndexDict(ISQLiteDb db, String indexInfo) {
		Json2Std json = new Json2Std(indexInfo);
		String indexName = MapHelper.getStringValueByKey(json.getResultMap(), "indexName", null);
		String tableName = MapHelper.getStringValueByKey(json.getResultMap(), "tableName", null);
		String version = MapHelper.getStringValueByKey(json.getResultMap(), "version", null);
		String columns = MapHelper.getStringValueByKey(json.getResultMap(), "columns", null);
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select version from index_dict where indexName='").append(indexName).append("'");
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sqlBuffer.toString(), null);
			if (null != cursor && cursor.getCount() == 0) {
				modifyIndex(db, indexName, tableName, columns);
				sqlBuffer.setLength(0);
				sqlBuffer.append("insert into index_dict(indexName,tableName,columns,version) values(")
				.append("'"+indexName+"',").append("'"+tableName+"',").append("'"+columns+"',").append("'"+version+"')");
				db.execSQL(sqlBuffer.toString());
			} else if (null != cursor && cursor.moveToFirst() && cursor.getInt(0) < Integer.valueOf(version)) {
				modifyIndex(db, indexName, tableName, columns);
				sqlBuffer.setLength(0);
				sqlBuffer.append("update index_dict set ").append("columns=").append("'"+columns+"'")
				.append(",version='"+version+"'").append(",tableName='"+tableName+"'").append(" where indexName='"+indexName+"'");
				db.execSQL(sqlBuffer.toString());
			}	
		} catch (Exception e) {
			Logger.w(getClass(), "APF" + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}
	}

	/**
	 * Takes a JSON array of table descriptions and applies each element in order; null or empty
	 * input does nothing. updateTableDictEach catches its own failures, so one bad table does not
	 * stop the rest, but a JSON parse error ends the loop.
	 */
	private void doUpdateTableDict(ISQLiteDb db, String tableSchemasInfo) {
		try {
			if(StringUtils.isEmpty(tableSchemasInfo)) {
				return;
			}
			JSONArray ja = new JSONArray(tableSchemasInfo);
			for (int i = 0; i < ja.length(); i++) {
				updateTableDictEach(db, ja.get(i).toString());
			}		
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean existColumn(ISQLiteDb db, String tableName, String cloumnName) {

		String sql = "PRAGMA table_info('" + tableName + "')";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor == null) {
			return false;
		}
		try {
			int index = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				if (StringUtils.equalsIgnoreCase(cursor.getString(index), cloumnName)) {
					return true;
				}
			}
		} finally {
			cursor.close();
		}

		return false;
	}
	
	/**检查moduleName 与 dbName是否合法*/
	private boolean isDbInfoValid(String dbName) {
		// Accepts one or more ASCII letters or underscores, so "chat_msg" passes while "chat2" and
		// "" fail.
		if (dbName != null) {
			String regex = "^[A-Za-z_]+$";
			final Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(dbName);
			return m.matches();
		}
		return false;
	}

	/**
	 * Returns the cached database for dbName, or opens dbName.db, seeds it from dbInfo and caches
	 * it. This all happens under the class lock, so two callers cannot open the same name twice.
	 * An invalid name or a failed open yields mDb instead.
	 */
	private ExtendSQLiteDb getCustomDb(final Context context, final String dbName, final Map<String, Object> dbInfo) {
		ExtendSQLiteDb db = null;
		synchronized (DbManager.class) {
			if (isDbInfoValid(dbName)) {
				if (mCustomDbMap.containsKey(dbName)) {
					db = mCustomDbMap.get(dbName);
				} else {
					Context realContext = null;
					// A null context falls back to the application held by SdkManager; the
					// application context is used in both cases.
					if (context != null) {
						realContext = context.getApplicationContext();
					} else {
						realContext = SdkManager.sharedManager().getApp().getApplicationContext();
					}
					
						SQLiteOpenHelper helper = new DBOpenHelper(realContext, dbName + ".db",
								null, Integer.MAX_VALUE);
						try {
							db = new SQLiteDatabaseWrapper(helper.getWritableDatabase());
							// initCustomDb catches its own errors, so the database is cached and
							// its name saved even when seeding fails.
							initCustomDb(db, dbInfo);
							saveCustomDbInfo(dbName, db);
						} catch (SQLiteException e) {
							try {
								db = new SQLiteDatabaseWrapper(helper.getReadableDatabase());
								initCustomDb(db, dbInfo);
								saveCustomDbInfo(dbName, db);
							} catch (SQLiteException e2) {
								Logger.w(TAG, " 打开非加密数据库异常" + e2.getMessage());
							}
						}
				}
			} else {
				Logger.w(TAG, "moduleName 或 dbName 不合法，只能是英文和\"_\"组成");
			}
		}
		
		
		if (db != null) {
			return db; 
		} else {
			Logger.i(TAG, "未找到自定义数据库，返回默认数据库");
			return  mDb;
		}
	}
	
	/**
	 * Seeds a new custom database with the layout built from dbInfo. The count query gives one
	 * row: more than one table means the database was set up before. Zero or one table counts as
	 * new, since a new Android database may already hold the android_metadata table.
	 */
	private void initCustomDb(ExtendSQLiteDb db, Map<String, Object> dbInfo) {
		if (db == null) {
			return;
		}
		
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(" select count(*) as c from sqlite_master where type = 'table' ", null);
			while(cursor.moveToNext()) {
				if (cursor.getInt(0) > 1) {
					Logger.i(TAG, "don't need to init this custom db.");
				} else {
					DbDict dict = DbDict.getInstance(db);
					dict.updateTableDict(DbJsonConstant.getDbJson(dbInfo));
					Logger.i(TAG, "init this custom db.");
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "自定义数据库初始化失败 "+ "异常原因是 "+ e.getMessage());
		}	finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Caches the database, then rewrites the full set of cached names as a JSON array under
	 * KEY_MAF_CUSTOM_DB; a serialization failure skips only the preferences write.
	 */
	private void saveCustomDbInfo(String dbName, ExtendSQLiteDb db) {
		mCustomDbMap.put(dbName, db);
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(SdkManager.sharedManager().getApp().getApplicationContext());
		if (objectMapper == null) {
			objectMapper = new ObjectMapper();
		}	
		
		try {
			String customDbKeys = objectMapper.writeValueAsString(mCustomDbMap.keySet());
			spUtil.applyPutString(KEY_MAF_CUSTOM_DB, customDbKeys);
		} catch (IOException e) {
			Logger.w(TAG, "catch IOException : " + e.getMessage());
		}
	}
	
	/**
	 * Applies one table description, a JSON object with tableName, version and columns, where
	 * columns lists [name, type, default] entries plus an optional [primary key, cols]. With no
	 * table_dict row, the table is created or altered and a row is inserted. If the stored version
	 * is lower, the table is changed and the row updated; if it is equal or higher, nothing runs.
	 * Example: stored 1 and new "2" alters the table and stores 2.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void updateTableDictEach(ISQLiteDb db, String tableSchema) {
		final String version = "version";
		final String tableName = "tableName";
		final String columns = "columns";
		try {
			Json2Std json = new Json2Std(tableSchema);
			Json2Std tableNameVersionJson = new Json2Std(tableSchema);
			
			String tableNameString = MapHelper.getStringValueByKey(tableNameVersionJson.getResultMap(), tableName,
					null);
			String v = MapHelper.getStringValueByKey(tableNameVersionJson.getResultMap(), version, null);
			List modelSchemaList = MapHelper.getListByKey(tableNameVersionJson.getResultMap(),
					columns);

			// This value is stored in table_dict.data, where dictForTable later reads it back as
			// the old schema.
			String columnValue = MapHelper.getStringValueByKey(json.getResultMap(), columns, null);
			List<List<String>> m_sche = new ArrayList<List<String>>();
			for (int i = 0; i < modelSchemaList.size(); i++) {
				m_sche.add((List<String>) modelSchemaList.get(i));
			}

			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("select version from table_dict where tableName='").append(tableNameString)
					.append("'");
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sqlBuffer.toString(), null);
				if (null != cursor && cursor.getCount() == 0) {
					// The schema change runs before the dict write; if a statement throws, the
					// catch skips the write, so the old version stays recorded and the next call
					// tries again.
					modifyTableSchema(db, tableNameString, m_sche);
					sqlBuffer.setLength(0);
					sqlBuffer
							.append("insert into table_dict(tableName,data,version) values(?,?,?)");
					db.execSQL(sqlBuffer.toString(), new Object[] { tableNameString, columnValue, v });
				} else if (null != cursor && cursor.moveToFirst() && cursor.getInt(0) < Integer.valueOf(v)) {
					modifyTableSchema(db, tableNameString, m_sche);
					sqlBuffer.setLength(0);
					sqlBuffer.append("update table_dict set ").append("data=?").append(",version=?")
							.append(" where tableName=?");
					db.execSQL(sqlBuffer.toString(), new Object[] { columnValue, v, tableNameString });
				}
			} catch (Exception e) {
				Logger.w(getClass(), "APF" + e.getMessage());
			} finally {
				if (null != cursor)
					cursor.close();
			}

		} catch (Exception e) {

			Logger.w(getClass(), "APF" + e.getMessage());
		}
	}
	
	/**
	 * Creates the table when sqlite_master lacks it, and otherwise alters it. This also covers a
	 * table that exists without a table_dict row.
	 */
	private void modifyTableSchema(ISQLiteDb db, String tableName, List<List<String>> modelSchemaList) {
		if (!existTable(db, tableName)) {
			createTable(db, tableName, modelSchemaList);
		} else {
			alterTable(db, tableName, modelSchemaList);
		}
	}

	/**
	 * Drop and create sit in separate try blocks, so a failed drop, for example of an index that
	 * does not exist yet, still lets the create run; both failures are only logged.
	 */
	private void modifyIndex(ISQLiteDb db, String indexName, String tableName, String columns) {
		try {
			StringBuffer sqlBuffer = new StringBuffer();
			db.execSQL(sqlBuffer.append("drop index " + indexName).toString());
		} catch (Exception e) {
			Logger.w(getClass(), "APF" + e.getMessage());
		}

		try {
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("create index " + indexName).append(" on " + tableName)
					.append(" (" + columns + ")");
			db.execSQL(sqlBuffer.toString());
		} catch (Exception e) {
			Logger.w(getClass(), "APF" + e.getMessage());
		}
	}
	
	/**
	 * Reads the saved custom database names and filters them by prefix. Example: stored
	 * ["chat_msg","chat_user","news"] with moduleName "chat" gives {chat_msg, chat_user} when
	 * isContain is true and {news} when false, and a blank moduleName returns every name. Returns
	 * null when nothing is saved or parsing fails. The names come from preferences, so they can
	 * include databases not opened in this process.
	 */
	@SuppressWarnings("unchecked")
	public Set<String> getCustomDbInfo(final String moduleName, final boolean isContain) {
		Set<String> allCustomDbSet = null;
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(SdkManager.sharedManager().getApp().getApplicationContext());
		String customDbInfo = spUtil.getString(KEY_MAF_CUSTOM_DB);
		if (customDbInfo != null && !customDbInfo.trim().isEmpty()) {
			if (objectMapper == null) {
				objectMapper = new ObjectMapper();
			}
			try {
				allCustomDbSet = objectMapper.readValue(customDbInfo, Set.class);
				if (moduleName == null || moduleName.trim().length() == 0) {
					return allCustomDbSet;
				} else {
					Set<String> resultSet = new LinkedHashSet<String>();
					for (String dbName : allCustomDbSet) {
						boolean isContainResult = dbName.startsWith(moduleName);
						if (isContain) {
							if (isContainResult) {
								resultSet.add(dbName);
							}
						} else {
							if (! isContainResult) {
								resultSet.add(dbName);
							}
						}
					}
					
					return resultSet;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		return null;
	}
	
	/**
	 * The overloads without a database argument act on the default database mDb.
	 */
	public boolean existIndex(String indexName) {
		return doExistIndex(mDb, indexName);
	}

	public boolean existTable(String tableName) {
		return doExistTable(mDb, tableName);
	}

	public void updateIndexDict(String info) {
		updateIndexDict(mDb, info);
	}

	public void updateTableDict(String info) {
		updateTableDict(mDb, info);
	}
	
	public boolean existIndex(ISQLiteDb db, String indexName) {
		return doExistIndex(db, indexName);
	}
	
	public boolean existTable(ISQLiteDb db, String tableName) {
		return doExistTable(db, tableName);
	}

	/**
	 * Passes no dbInfo, so a newly opened database is seeded from a null dbInfo; an invalid or
	 * unopenable name yields the default database.
	 */
	public ISQLiteDb getDb(String dbName) {
		return getCustomDb(null, dbName, null);
	}

	public ExtendSQLiteDb getExtendDb(String dbName) {
		return getExtendDb(null, dbName);
	}

	public void updateIndexDict(ISQLiteDb db, String indexInfo) {
		doUpdateIndexDict(db, indexInfo);
	}
	
	public void updateTableDict(ISQLiteDb db, String tableSchemasInfo) {
		doUpdateTableDict(db, tableSchemasInfo);
	}
	
	/**
	 * 带上下文获取 ExtendSQLiteDB
	 * @param context 一般为 Application
	 */
	public ExtendSQLiteDb getExtendDb(final Context context, final String dbName) {
		return getCustomDb(context, dbName, null);
	}
	
	public ExtendSQLiteDb getExtendDb(final Context context, final String dbName, final Map<String, Object> dbInfo) {
		return getCustomDb(context, dbName, dbInfo);
	}
	
	/**
	 * Its callbacks are empty, so this helper only opens the file and neither creates nor upgrades
	 * tables.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
}
