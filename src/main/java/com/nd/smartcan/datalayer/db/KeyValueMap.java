package com.nd.smartcan.datalayer.db;

import android.database.Cursor;

import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.logger.Logger;

/**
 * Key/value rows in the default database's keymap table, scoped by entity_id, plugin and key.
 */
public class KeyValueMap {

	private static volatile KeyValueMap mDefaultInstance;
	private String mEntityWc;

	private  int mEntityId;
	private final static String TABLE = "keymap";
	public KeyValueMap(int entityId){
		this.mEntityId = entityId;
		// entityId is an int, so it can go into the where clause directly. Every query adds this
		// clause, so instances with different ids never see each other's rows.
		this.mEntityWc = " entity_id="+mEntityId;
	}

	public static KeyValueMap defaultInstance() {
        if (mDefaultInstance == null) {
            synchronized (KeyValueMap.class) {
                if (mDefaultInstance == null) {
                	// The shared instance uses entity id 0.
                	mDefaultInstance = new KeyValueMap(0);
                }
            }
        }
        return mDefaultInstance;
    }

	private ISQLiteDb getDb() {
		return DbManager.instance().getDb();
	}
	
	/**
	 * 移除一个插件缓存数据
	 * 
	 * @param cacheKey 缓存key
	 * @param pluginName 插件名称
	 */
	public void del(String cacheKey, String pluginName) {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("delete from ").append(TABLE).append(" where ");
			sql.append(mEntityWc);
			sql.append(" and plugin=?");
			sql.append(" and key=?");
			// String.valueOf turns a null argument into the text "null", so a null name matches
			// rows stored as "null".
			getDb().execSQL(sql.toString(), new Object[] { String.valueOf(pluginName), String.valueOf(cacheKey) });
		} catch (Exception e) {
			Logger.w(getClass(), e.getMessage());
		}
	}
	
	/**
     * 判断对应插件缓存是否存在
     * 
     * @param cacheKey 缓存key
	 * @param pluginName 插件名称
     * @return true 存在， false 不存在
     */
	public boolean exist( String cacheKey, String pluginName) {
		// A null cursor or a missing row counts as existing, while a query error reports false.
		boolean exist = true;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT COUNT(*) FROM ").append(TABLE).append(" where ");
			sql.append(mEntityWc);
			sql.append(" and plugin=?");
			sql.append(" and key=?");
			Cursor cursor = getDb().rawQuery(sql.toString(),
					new String[] { String.valueOf(pluginName), String.valueOf(cacheKey) });
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					if (cursor.getInt(0) == 0) {
						exist = false;
					}		
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.w(getClass(), e.getMessage());
			return false;
		}	
		return exist;
	}
	
	/**
     * 获取对应插件缓存数据
     * 
     * @param cacheKey 缓存key
	 * @param pluginName 插件名称
     * @return 缓存数据
     */
	public String get(String cacheKey, String pluginName) {
		// Returns "" both when the key is absent and on error, so an empty value cannot be told
		// apart from a missing one.
		String value = "";
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT value FROM ").append(TABLE).append(" where ");
			sql.append(mEntityWc);
			sql.append(" and plugin=?");
			sql.append(" and key=?");
			Cursor cursor = getDb().rawQuery(sql.toString(),
					new String[] { String.valueOf(pluginName), String.valueOf(cacheKey) });
			if (null != cursor && cursor.moveToFirst()) {
				value = cursor.getString(0);		
			}
			if (null != cursor)
				cursor.close();
		} catch (Exception e) {
			Logger.w(getClass(), e.getMessage());
		}
		return value;
	}
	
	/**
     * 修改或新增指定数据
     * 
     * @param value 缓存数据
     * @param cacheKey 缓存key
	 * @param pluginName 插件名称
     */
	public void set(String value, String cacheKey, String pluginName) {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" replace into ").append(TABLE);
			sql.append(" (entity_id, plugin, key, value) values (?,?,?,?) ");
			// Like the lookups, plugin and key go through String.valueOf, so a null is stored as
			// "null". Replace into only overwrites an existing entry if the table has
			// a unique constraint on these columns.
			Object [] bindArgs = { this.mEntityId, String.valueOf(pluginName), String.valueOf(cacheKey), value,};
			getDb().execSQL(sql.toString(), bindArgs);
		} catch (Exception e) {
			Logger.w(getClass(), e.getMessage());
		}
	}
	
}
