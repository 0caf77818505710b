/*
 * Caches REST API results in SQLite for one entity id. List responses are stored as rows of a
 * per-API table named by tableNameForApi, and each row is tied to its request through
 * cp_list_request_mstr (one row per request, lastSeq, page and member) and the link table
 * cp_list_requestd_det, which also keeps the row's list order; single responses go into
 * cp_detail_cache, keyed by request and member. updateListCache creates or widens the per-API
 * table from the data, compiles one insert for all rows and commits in batches; arrayOfListRequest
 * and listResultWithCondition read rows back through querySqlToList, which undoes the JSON and
 * encryption encodings applied on write. Each operation picks its database and its lock from the
 * dbName entry of the Api's extendInfo, and falls back to the default database and
 * mDefaultSyncLock when there is none. Many readers come in pairs: the plain or deprecated form
 * takes the per-database lock, while the UnLock form reads without it.
 */
package com.nd.smartcan.datalayer.cache;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.nd.smartcan.commons.util.database.ExtendSQLiteDb;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.security.Base64;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.datalayer.db.DbConfManager;
import com.nd.smartcan.datalayer.db.DbManager;
import com.nd.smartcan.datalayer.tools.DbUtil;
import com.nd.smartcan.datalayer.tools.MemberWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据库缓存代理<br>
 * 缓存表：<br>
 * cp_list_request_mstr：列表请求主表<br>
 * cp_list_requestd_det：列表请求缓存对应关系表<br>
 * cp_detail_cache：详情缓存表<br>
 * cp_req_dict：业务API 缓存表索引
 */
@SuppressLint({"DefaultLocale", "UseSparseArrays"})
public final class CacheProxyDb {
    /**
     * Proxy 单实例模式
     */
    private static volatile CacheProxyDb mInstance = null;

    /**
     * key=sdk实例id,value=对应的CacheProxyDb
     */
    private static Map<Integer, CacheProxyDb> mInstanceMap;
    /**
     * Map类型的值转成json串保存时的前缀
     */
    private static final String CACHE_MAP_TRANLATED_SUFFIX = "™™™™";
    /**
     * List类型的值转成json串保存时的前缀
     */
    private static final String CACHE_LIST_TRANLATED_SUFFIX = "©©©";

    // Column names that detailCacheField and listCacheField put straight into their select lists
    // and then look up with getColumnIndex; they are mutable statics, so reassigning one changes
    // the column that every later read targets.
    public static String kNdCacheFieldExpire = "expire";
    public static String kNdCacheFieldTick = "tick";
    public static String kNdCacheFieldData = "data";
    public static String kNdCacheFieldGlobalVar = "global";

    // Key under which updateListCache stores the sort-field value of the last list item inside the
    // JSON written to the global column of cp_list_request_mstr.
    public static final String kNdGlobalFieldLastSeq = "_last_seq";
    public static final String kNdGlobalFieldTotal = "_total";

    /**
     * 保存业务数据结构定义表名开头字段
     */
    public static final String NEW_DAO_PRE = "new_way_Dao_";
    /**
     * 同步锁 仅在该文件使用
     */
    final Lock mDefaultSyncLock = new ReentrantLock();
    /**
     * 锁集合
     */
    private HashMap<String, Lock> lockMap = new HashMap<String, Lock>();
    /**
     * 租户模式未开启，恒默认为0，开启租户模式，赋值为Sdk的id
     */
    private int mEntityId = 0;

    /**
     * 对象/列表转json的累计耗时
     */
    private long changeTime = 0;
    /**
     * 执行插入的累计耗时
     */
    private long sqlTime = 0;
    /**
     * 判断是否需要更新的累计耗时
     */
    private long selectTime = 0;


    /**
     * Proxy 单实例模式
     */
    public static CacheProxyDb instance() {
        // Double-checked locking on the volatile field: the unsynchronized test keeps later calls
        // lock-free, and the second test inside the class monitor stops two threads that both saw
        // null from building two instances. The shared instance uses entity id 0.
        if (mInstance == null) {
            synchronized (CacheProxyDb.class) {
                if (mInstance == null) {
                    mInstance = new CacheProxyDb(0);
                }
            }
        }
        return mInstance;
    }

    /**
     * 多账户CacheDb 缓存api map
     *
     * @param entityId Sdk的entityId
     * @param val      Sdk实例下的cacheDb
     */
    public static void addCacheDbToMap(int entityId, CacheProxyDb val) {
        // The map is created on first use, and a second call with the same entityId replaces the
        // instance registered before it.
        if (mInstanceMap == null) {
            mInstanceMap = new HashMap<Integer, CacheProxyDb>();
        }
        mInstanceMap.put(entityId, val);
    }

    /**
     * 根据Sdk的entityId 获取匹配的cacheDb
     *
     * @param entityId Sdk的entityId
     * @return cacheDb
     */
    public static CacheProxyDb getCacheDbFromMap(int entityId) {
        // Returns null when no instance was registered for entityId; creating the map here only
        // keeps the get from running on a null map.
        if (mInstanceMap == null) {
            mInstanceMap = new HashMap<Integer, CacheProxyDb>();
        }
        return mInstanceMap.get(entityId);
    }

    private CacheProxyDb(int entityId) {
        // entityId becomes mEntityId, which fills the entity_id and _entity_id columns and the
        // entity filters of the deletes and updates that use it; the constructor then hands DDLS
        // to DbConfManager so the cache tables are described before use.
        mEntityId = entityId;

        // cp_list_request_mstr 列表请求主表
        // 主键 req _member_id=用户id （多用户模式）
        // expire 缓存过期时间(秒) global 列表的全局变量
        // api_ns api_name 缓存数据对应的API和命名空间
        // entity_id sdk的实例id
        // tick用户版本号
        // cp_list_requestd_det 表用于把cp_list_request_mstr表的请求对应到缓存明细表
        // request_seq 请求序号 cache_seq 缓存明细序号 list_order 返回数据的顺序号


        DbConfManager.shareInstance().updateTable(DDLS);
    }

    /** 缓存库的表定义（默认库与自定义库共用） */
    public static final String DDLS = "[\n"
                + " {\"table_name\":\"cp_list_request_mstr\",\n"
                + "   \"version\":20141216,\n"
                + "   \"columns\":[\n"
                + "\t[\"req\",\"AUTOINCREMENT\",\"0\"],\n"
                + "\t[\"entity_id\",\"int\",\"0\"],\n"
                + "\t[\"api_ns\",\"varchar\",\"''\"],\n"
                + "\t[\"api_name\",\"varchar\",\"''\"],\n"
                + "\t[\"request\",\"varchar\",\"''\"],\n"
                + "\t[\"page\",\"int\",\"0\"],\n"
                + "\t[\"last_seq\",\"varchar\",\"0\"],\n"
                + "\t[\"global\",\"varchar\",\"0\"],\n"
                + "\t[\"expire\",\"int\",\"0\"],\n"
                + "\t[\"tick\",\"int\",\"0\"],\n"
                + "\t[\"_member_id\",\"int\",\"0\"]\n"
                + "\t],\n"
                + "   \"index\":[\n"
                + "        {\"name\":\"list_request_cache\",\n"
                + "        \"version\":20140610,\n"
                + "        \"columns\":\"entity_id,api_ns,api_name\"\n"
                + "        },\n"
                + "        {\"name\":\"list_request_expire\",\n"
                + "        \"version\":20140610,\n"
                + "        \"columns\":\"expire\"\n"
                + "        },\n"
                + "        {\"name\":\"list_request_key\",\n"
                + "        \"version\":20130523,\n"
                + "        \"columns\":\"request\"\n"
                + "        }\n"
                + "        ]\n"
                + "  },\n"

                // cp_list_requestd_det
                + " {\"table_name\":\"cp_list_requestd_det\",\n"
                + "   \"version\":20140523,\n"
                + "   \"columns\":[\n"
                + "\t[\"request_seq\",\"int\",\"0\"],\n"
                + "\t[\"cache_seq\",\"int\",\"0\"],\n"
                + "\t[\"list_order\",\"int\",\"0\"],\n"
                + "\t[\"primary key\",\"request_seq,cache_seq\",\"\"]\n"
                + "\t]\n"
                + "  },\n"
                // cp_detail_cache
                + " {\"table_name\":\"cp_detail_cache\",\n"
                + "   \"version\":20140616,\n"
                + "   \"columns\":[\n"
                + "\t[\"request\",\"varchar\",\"''\"],\n"
                + "\t[\"entity_id\",\"int\",\"0\"],\n"
                + "\t[\"member_id\",\"int\",\"0\"],\n"
                + "\t[\"api_ns\",\"varchar\",\"''\"],\n"
                + "\t[\"api_name\",\"varchar\",\"''\"],\n"
                + "\t[\"key\",\"int\",\"0\"],\n"
                + "\t[\"data\",\"text\",\"''\"],\n"
                + "\t[\"expire\",\"int\",\"0\"],\n"
                + "\t[\"tick\",\"int\",\"0\"],\n"
                + "\t[\"primary key\",\"request,member_id\",\"\"]\n"
                + "\t],\n"
                + "   \"index\":[\n"
                + "        {\"name\":\"detail_cache_key\",\n"
                + "        \"version\":20140523,\n"
                + "        \"columns\":\"entity_id,api_ns,api_name,key\"\n"
                + "        },\n"
                + "        {\"name\":\"detail_cache_expire\",\n"
                + "        \"version\":20140523,\n"
                + "        \"columns\":\"expire\"\n"
                + "        }\n"
                + "        ]\n"
                + "  },\n"

                // cp_req_dict
                + " {\"table_name\":\"cp_req_dict\",\n"
                + "   \"version\":20140523,\n"
                + "   \"columns\":[\n"
                + "\t[\"api_ns\",\"varchar\",\"''\"],\n"
                + "\t[\"api_name\",\"varchar\",\"''\"],\n"
                + "\t[\"key_field\",\"varchar\",\"''\"],\n"
                + "\t[\"primary key\",\"api_ns,api_name\",\"\"]\n"
                + "\t]\n"
                + "  },\n"
                + " {\"table_name\":\"cp_inform\",\n"
                + "   \"version\":20140523,\n"
                + "   \"columns\":[\n"
                + "\t[\"entity_id\",\"int\",\"0\"],\n"
                + "\t[\"api_ns\",\"varchar\",\"''\"],\n"
                + "\t[\"api_name\",\"varchar\",\"''\"],\n"
                + "\t[\"param\",\"varchar\",\"''\"],\n"
                + "\t[\"primary key\",\"entity_id,api_ns,api_name\",\"\"]\n"
                + "\t]\n"
                + "  },\n"


                // addOns
                + " {\"table_name\":\"addOns\",\n"
                + "   \"version\":20170804,\n"
                + "   \"columns\":[\n"
                + "\t[\"seq\",\"AUTOINCREMENT\",\"0\"],\n"
                + "\t[\"name\",\"varchar\",\"''\"],\n"
                + "\t[\"local_version\",\"varchar\",\"''\"],\n"
                + "\t[\"latest_version\",\"varchar\",\"''\"],\n"
                + "\t[\"base_url\",\"varchar\",\"''\"],\n"
                + "\t[\"stat\",\"int\",\"0\"],\n"
                + "\t[\"autoinstall\",\"int\",\"0\"],\n"
                + "\t[\"initialized\",\"int\",\"0\"],\n"
                + "\t[\"addon_file\",\"varchar\",\"0\"],\n"
                + "\t[\"added\",\"datetime\",\"(datetime('now', 'localtime'))\"]\n"
                + "\t]\n"
                + "  },\n"

                // keymap
                + " {\"table_name\":\"keymap\",\n"
                + "   \"version\":20140523,\n"
                + "   \"columns\":[\n"
                + "\t[\"entity_id\",\"int\",\"0\"],\n"
                + "\t[\"plugin\",\"varchar\",\"''\"],\n"
                + "\t[\"key\",\"varchar\",\"''\"],\n"
                + "\t[\"value\",\"varchar\",\"''\"],\n"
                + "\t[\"primary key\",\"entity_id,plugin,key\",\"\"]\n"
                + "\t]\n"
                + "  },\n"
                // 等待请求的请求模式表
                + " {\"table_name\":\"pendingRequest_mstr\",\n"
                + "   \"version\":20170804,\n"
                + "   \"columns\":[\n"
                + "\t[\"seq\",\"AUTOINCREMENT\",\"0\"],\n"
                + "\t[\"entity_id\",\"int\",\"0\"],\n"
                + "\t[\"api_ns\",\"varchar\",\"''\"],\n"
                + "\t[\"api_name\",\"varchar\",\"''\"],\n"
                + "\t[\"cp_api_ns\",\"varchar\",\"''\"],\n"
                + "\t[\"cp_api_name\",\"varchar\",\"''\"],\n"
                + "\t[\"needLogin\",\"int\",\"0\"],\n"
                + "\t[\"member_id\",\"int\",\"0\"]\n"
                + "\t],\n"
                + "   \"index\":[\n"
                + "        {\"name\":\"pendingRequest_index\",\n"
                + "        \"version\":20170804,\n"
                + "        \"columns\":\"entity_id,api_ns,api_name\"\n"
                + "        }\n"
                + "        ]\n"
                + "\n"
                + "  },\n"
                // 等待请求的请求模式的明细表
                + " {\"table_name\":\"pendingRequest_det\",\n"
                + "   \"version\":20170804,\n"
                + "   \"columns\":[\n"
                + "\t[\"seq\",\"AUTOINCREMENT\",\"0\"],\n"
                + "\t[\"pendingType\",\"int\",\"''\"],\n"
                + "\t[\"key\",\"varchar\",\"'0'\"],\n"
                + "\t[\"ref\",\"varchar\",\"''\"],\n"
                + "\t[\"url\",\"varchar\",\"''\"],\n"
                + "\t[\"fields\",\"text\",\"''\"],\n"
                + "\t[\"method\",\"varchar\",\"''\"],\n"
                + "\t[\"deleted\",\"int\",\"0\"],\n"
                + "\t[\"options\",\"text\",\"''\"],\n"
                + "\t[\"added\",\"datetime\",\"(datetime('now', 'localtime'))\"]\n"
                + "\t]\n"
                + "  }\n"
                + "]\n\n";


    /**
     * 取得指定id的数据
     *
     * @param request 返回对应的key值的缓存数据
     * @param api value
     * @param lastSeq value
     * @param page value
     * @param pageSize value
     * @deprecated 由于存在自定义数据库支持,建议使用{@link #arrayOfListRequestUnlock(String,Api,String,int,int)}
     * @return 缓存列表
     */
    @Deprecated
    @SuppressWarnings("unused")
    public List<Map<String, Object>> arrayOfListRequest(String request,
                                                        Api api, String lastSeq, int page, int pageSize) {
        // Same query as arrayOfListRequestUnlock, but it holds the per-database lock for the whole
        // read.
        return arrayOfListRequest(request, api, lastSeq, page, pageSize, true);
    }

    /**
     * 取得指定请求的缓存列表
     *
     * @param request request
     * @param api api
     * @param lastSeq value
     * @param page 页号
     * @param pageSize pageSize
     * @return 缓存列表
     */
    @SuppressWarnings("unused")
    public List<Map<String, Object>> arrayOfListRequestUnlock(String request, Api api,
                                                              String lastSeq, int page, int pageSize) {
        // Reads without taking the lock, so the caller must either hold getSyncLock for the same
        // database or accept that a concurrent updateListCache may be midway through its batches.
        return arrayOfListRequest(request, api, lastSeq, page, pageSize, false);

    }

    /**
     * 根据key取得列表缓存中的一条数据
     *
     * @param key _key的值
     * @param api api
     * @return 对应的数据,不存在返回null
     */
    public Map<String, Object> dataForListRequest(String key, Api api) {
        // Looks up one row of the per-API table by its _key column under the lock. The key is
        // pasted inside quotes, so key 42 gives where _key='42'. Returns the first matching row as
        // decoded by querySqlToList, or null when no row matches, the table does not exist or the
        // query throws.
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();
        Map<String, Object> data = null;
        try {
            if (existCacheTable(api)) {
                String sql = String.format("select * from %1$s where _key='%2$s'", tableNameForApi(api), key);
                List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
                querySqlToList(datas, sql, api);
                // _key alone is not unique (the index over it also covers entity and member), so
                // several rows can match; only the first is returned.
                if (!datas.isEmpty()) {
                    data = datas.get(0);
                }
                return data;
            }
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
            return data;
        } finally {
            mSyncLock.unlock();
        }
        // Reached only when the per-API cache table is missing.
        return null;
    }

    /**
     *  delete all Expired Temp Cache
     */
    public void deleteAllExpiredTempCache() {
        //1.删除默认db的缓存
        deleteExpiredTempCache();
        //2.获取所有的数据列表，并查询对应的表，删除缓存
        Set<String> statistics = DbManager.instance().getCustomDbInfo(CacheProxyDb.NEW_DAO_PRE, false);
        // After the default database, walks each custom database name that DbManager reports for
        // the NEW_DAO_PRE prefix and runs the same 30-day purge there.
        if (statistics != null && !statistics.isEmpty()) {
            Api api;
            Map<String, Object> map = new HashMap<>();
            for (String item : statistics) {
                //执行删除cp_list_request_mstr，cp_list_requestd_det，cp_detail_cache
                map.put("dbName", item);
                // One map is reused for every name. Overwriting dbName before each purge is enough
                // because each purge runs synchronously and has finished before the next name is
                // set.
                api = new Api("", "", false, map);
                doDeleteExpiredTempCache(api);
            }
        }
    }

    /**
     * 删除缓存数据
     *
     * @param apiNs apiNs
     */
    public void deleteCacheForApiNs(String apiNs) {
        // A null Api sends the delete to the default database under mDefaultSyncLock.
        deleteCacheForApiNs(apiNs, null);
    }

    public void deleteDetailCache(Api api) {

        // Removes every detail-cache row of this entity for the api's namespace and name, for all
        // members rather than only the current one.
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();
        try {
            String query = String
                    .format("delete from cp_detail_cache where entity_id=%1$d and api_ns='%2$s' and api_name='%3$s'",
                            mEntityId, api.ns, api.name);
            getDb(api).execSQL(query);
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }

    }

    public void deleteExpiredTempCache() {
        // A null Api purges only the default database; deleteAllExpiredTempCache also covers the
        // custom databases.
        deleteExpiredTempCache(null);
    }

    public void deleteInformWithApiNs(Api api) {
        // Matches on namespace and name only, so the rows of every entity id are removed.
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();
        try {
            Object[] objs = {api.ns, api.name};
            getDb(api).execSQL
                    ("delete from cp_inform where api_ns=? and api_name=?", objs);
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }

    }

    /**
     * 删除缓存
     *
     * @param keys keys
     * @param request request
     * @param api api
     */
    @SuppressWarnings("unused")
    public void deleteListCache(String keys, String request,
                                Api api) {
        // keys is inserted verbatim between the parentheses of an in list, so string keys must
        // arrive already quoted and comma-separated, for example 'a','b'. The link rows are
        // removed first because their subquery finds cache_seq through the _key values of the
        // cache rows; if the cache rows went first, those links could no longer be matched.
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();
        Log.d("dbInsertPer", "deleteListCache  mSyncLock.lock();");

        try {
            // 检查是否存在缓存表
            boolean exist = existCacheTable(api);
            // Without the per-API table there are no rows to unlink, so nothing is deleted.
            if (exist == true) {
                String tableName = tableNameForApi(api);
                String sql1 = String
                        .format("delete from cp_list_requestd_det where request_seq=(select req from cp_list_request_mstr where request='%1$s') and cache_seq in ( select _cache_seq from %2$s where _entity_id=%3$d and _key in (%4$s) )",
                                request, tableName, mEntityId, keys);
                // Links are matched through the master row found for request and through the cache
                // rows of this entity that carry the given keys.
                getDb(api).execSQL(sql1);
                Log.d("dbInsertPer", "deleteListCache  cp_list_requestd_det");

                String sql = String
                        .format("delete from %1$s where _entity_id=%2$d and _key in (%3$s) ",
                                tableName, mEntityId, keys);
                // Deletes the data rows themselves for this entity, for every member.
                getDb(api).execSQL(sql);
                Log.d("dbInsertPer", "deleteListCache  delete from %1$s");
            }

        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
            Log.d("dbInsertPer", "deleteListCache  end ");
        }
    }

    // Null Api: default database. This path takes no lock.
    public void deleteListCacheWithRequest(String request) {
        deleteListCacheWithRequest(request, null);
    }

    /**
     * 取得指定请求的包默认的key值的对应缓存数据
     * deprecate
     * @param request key
     * @param api api
     * @return value
     */
    @Deprecated
    public String detailCache(String request, Api api) {
        // This form passes request as the key argument, so the lookup uses the api namespace, name
        // and key column, not the request column.
        return detailCacheField(kNdCacheFieldData, api, request);
    }

    /**
     * 取得指定请求的指定数据
     * deprecate
     * @param field cp_detail_cache中的字段名
     * @param request 请求键id
     * @return 返回字符串类型的数据
     */
    @Deprecated
    public String detailCacheField(String field, String request) {
        // Request-based lookup in the default database, with the lock; the "0" key is ignored
        // because request is not null.
        return detailCacheField(field, request, null, "0");
    }

    /**
     * 通过key批量获取返回内容
     * @param field cp_detail_cache中的字段名
     * @param api api
     * @param keys key列表
     * @return 对应字段的值的列表
     */
    public List<String> detailCacheFieldList(String field, Api api, List<String> keys) {
        // Builds the in list from Arrays.toString: keys ["1","2"] give "[1, 2]", and stripping the
        // brackets leaves 1, 2, unquoted, which matches the int key column. A list holding only an
        // empty string gives "[]", whose length of 2 ends the method with an empty result.
        List<String> result = new ArrayList<>();

        if (keys != null && !keys.isEmpty()) {
            String inKeys = Arrays.toString(keys.toArray());

            if (TextUtils.isEmpty(inKeys) || inKeys.length() <= 2) {
                return result;
            }

            inKeys = inKeys.substring(1, inKeys.length() - 1);
            // The lock is taken only after the key list is known to be non-empty.
            Lock mSyncLock = getSyncLock(api);
            mSyncLock.lock();

            try {
                // There is no member filter here, unlike detailCacheField, so rows of every member
                // under the api can be returned.
                String query = "select " + field + " from cp_detail_cache where api_ns='" + api.ns
                        + "' and api_name='" + api.name + "' and key in (" + inKeys + ")";
                Cursor cursor = getDb(api).rawQuery(query, null);

                // Values come back in database order, not in the order of keys, and keys with no
                // row add nothing, so the result can be shorter than keys.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        result.add(cursor.getString(0));
                    }

                    cursor.close();
                }
            } catch (Exception e) {
                Logger.w(getClass(), "detailCacheFieldList:" + e.getMessage());
            } finally {
                mSyncLock.unlock();
            }
        }

        return result;
    }

    /**
     * 取得指定请求的指定数据
     * @param field cp_detail_cache中的字段名
     * @param request 请求键id
     * @return 返回字符串类型的数据
     */
    public String detailCacheFieldUnLock(String field, String request) {
        // Request-based lookup in the default database, without the lock.
        return detailCacheFieldUnLock(field, request, null, "0");
    }

    /**
     * 取得指定请求的包默认的key值的对应缓存数据
     * deprecate
     * @param request key
     * @return value
     */
    @Deprecated
    public String detailCacheForRequest(String request) {
        // Reads the data column for request in the default database, under the lock.
        return detailCacheField(kNdCacheFieldData, request);
    }

    /**
     * 取得指定请求的包默认的key值的对应缓存数据
     * @param request key
     * @return value
     */
    public String detailCacheForRequestUnLock(String request) {
        // Reads the data column for request in the default database, without the lock.
        return detailCacheFieldUnLock(kNdCacheFieldData, request);
    }

    public List<String> detailCacheList(Api api, List<String> keys) {
        // Batch form of the data-column read; see detailCacheFieldList for how keys become the in
        // list.
        return detailCacheFieldList(kNdCacheFieldData, api, keys);
    }

    public String detailCacheUnLock(String request, Api api) {
        // Like detailCache but unlocked: request is used as the key-column value together with the
        // api's namespace and name.
        return detailCacheFieldUnLock(kNdCacheFieldData, api, request);
    }

    /**
     * 查看指定请求的缓存是否超过了有效期
     *
     * 禁用，有可能存在自定义的数据库，这样会导致逻辑缺陷，建议使用{@link #detailRequestExpiredUnLock(String)}}
     * @param request request
     * @return 超过有效期返回true
     */
    @Deprecated
    public boolean detailRequestExpired(String request) {
        // Null Api: checks cp_detail_cache in the default database, with the lock.
        return detailRequestExpired(request, null);
    }

    /**
     * 查看指定请求的缓存是否超过了有效期
     * @param request request
     * @return 超过有效期返回true
     */
    public boolean detailRequestExpiredUnLock(String request) {
        // Null Api: default database, no lock.
        return detailRequestExpiredUnLock(request, null);
    }

    /**
     * 删除指定api的详情缓存和列表缓存
     *
     * @param api api
     */
    @SuppressWarnings("unused")
    public void dictExpire(Api api) {
        // The detail and list caches are cleared in two separate lock sections, so another thread
        // can run between them; deleteListCache may also drop the per-API table once it is empty.
        deleteDetailCache(api);
        deleteListCache(api);
    }

    /**
     * 查看缓存的表是否存在(存在的话,返回ture)
     *
     * @param api api
     * @return 存在true,不存在false
     */
    public boolean existCacheTable(String api) {

        // Checks a table by name through DbManager without choosing a database from an Api, unlike
        // existCacheTable(Api).
        return DbManager.instance().existTable(api);
    }

    /**
     * 查看指定请求是否存在(存在的话,返回ture)
     *
     * deprecated 可能存在自定义数据库，该方法存在逻辑缺陷。建议使用
     * {@link #existDetailRequestUnLock(String)}
     * @param request request
     * @return ture存在,false不存在
     */
    @Deprecated
    public boolean existDetailRequest(String request) {
        // Null Api: default database, locked.
        return existDetailRequest(request, null);
    }

    public boolean existDetailRequestUnLock(String request) {
        // Null Api: default database, unlocked.
        return existDetailRequestUnLock(request, null);
    }

    @Deprecated
    public boolean existListRequest(String request, String lastSeq, int page) {
        // Null Api: default database, locked.
        return existListRequest(request, lastSeq, page, null);
    }

    public boolean existListRequestUnLock(String request, String lastSeq, int page) {
        // Null Api: default database, unlocked.
        return existListRequestUnLock(request, lastSeq, page, null);
    }

    /**
     * 取得缓存过期的时间点(秒)
     *
     * @param offsetSec 离有效期的的时间
     * @return 秒时间
     */
    public long expireTime(long offsetSec) {
        // Turns a relative lifetime into the absolute epoch-second value stored in expire columns:
        // at 1000 seconds past the epoch with offsetSec 60, the result is 1060. A zero offset
        // gives the current second, which isDateExpire already treats as expired.
        return System.currentTimeMillis() / 1000L + offsetSec;
    }

    /**
     * deprecate
     * 取得指定请求的包默认的key值的globalVar缓存数据
     *
     * @param request request
     * @param lastSeq 最后一次key
     * @param page 请求的页号
     * @return key对应的globalVar缓存数据
     */
    @Deprecated
    public Map<String, Object> globalVarForListRequest(String request,
                                                      String lastSeq, int page) {
        // Null Api, locked read of the global column.
        return globalVarForListRequest(request, null, lastSeq, page);
    }

    public Map<String, Object> globalVarForListRequestUnlock(String request,
                                                             String lastSeq, int page) {
        // Null Api, unlocked read of the global column.
        return globalVarForListRequestUnlock(request, null, lastSeq, page);
    }

    /**
     * 猜测字典表
     *
     * @param data 数据map
     * @return 字典表
     */
    public Map<String, String> guessDict(Map<String, Object> data) {
        // Infers a column type for each field from the Java type of its value: Integer maps to
        // int, Double to double, and everything else, including Long, Boolean, Map, List and null,
        // to varchar. Names pass through toDbField, so {"a.b":1, "c":2L} gives a__b int and c
        // varchar.
        Map<String, String> guess = new HashMap<String, String>();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            Object val = data.get(key);
            if (val instanceof Integer) {
                guess.put(toDbField(key), "int");
            } else if (val instanceof Double) {
                guess.put(toDbField(key), "double");
            } else {
                guess.put(toDbField(key), "varchar");
            }
        }
        return guess;
    }

    public List<Map<String, Object>> informList() {
        // Null Api: reads cp_inform of the default database.
        return informList(null);
    }

    /**
     * 查看缓存是否超过有效期
     *
     * @param date 日期
     * @return 超过有效期返回true
     */
    public boolean isDateExpire(long date) {
        // Takes epoch seconds. The test is inclusive, so a value equal to the current second, or
        // the 0 written by setExpireForApi, counts as expired.
        return (date <= System.currentTimeMillis() / 1000L);
    }

    @SuppressWarnings("unused")
    @Deprecated
    public String listCacheField(String field, String request, String lastSeq, int page) {
        // Null Api, locked.
        return listCacheField(field, request, lastSeq, page, null);
    }

    /**
     * 取得列表缓存的字段的值
     *
     * @param field key
     * @param request request
     * @param lastSeq request
     * @param page 请求的页号
     * @return 对应字段的值
     */
    public String listCacheFieldUnLock(String field, String request,
                                       String lastSeq, int page) {
        // Null Api, unlocked.
        return listCacheFieldUnLock(field, request, lastSeq, page, null);
    }

    /**
     * 查看指定请求的缓存是否超过了有效期
     *
     * @param request request
     * @return 超过有效期返回true
     * @deprecated
     */
    @Deprecated
    public boolean listRequestExpired(String request) {
        // Null Api, locked; checks the first-page row of request.
        return listRequestExpired(request, null);
    }

    /**
     * 查看缓存是否过期
     *
     * @param api request
     * @return ture过期false未过期
     */
    public boolean listRequestExpiredUnLock(String api) {
        // The parameter holds a request key; the call delegates with a null Api and no lock.
        return listRequestExpiredUnLock(api, null);
    }

    /**
     * 查看列表缓存的条数
     *
     * @param condition 限制条件
     * @param api api
     * @param useCondition 是否限定当前member
     * @return 条数
     */
    public int listResultCountWithCondition(String condition, Api api, boolean useCondition) {
        // count(*) passes through toDbField unchanged; an empty result, from a missing table or a
        // failed query, is reported as 0.
        String count = listResultFieldWithCondition("count(*)", condition, api, useCondition);

        return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
    }

    /**
     * 按条件查询列表缓存表的指定字段
     *
     * @param field 字段或表达式
     * @param condition 限制条件
     * @param api api
     * @param useCondition 是否限定当前member
     * @return 第一行的值
     */
    public String listResultFieldWithCondition(String field, String condition,
                                               Api api, boolean useCondition) {
        // Runs without the lock. condition is raw SQL, and a blank one becomes 1=1 so the where
        // clause stays valid. With useCondition, the member filter also accepts '0', the default
        // _member_id, so rows written without a member stay visible.
        String result = "";
        try {
            if (StringUtils.isEmpty(condition)) {
                condition = " 1=1 ";
            }
            String memberWhere = "";
            if (useCondition) {
                memberWhere = String.format(" _member_id in ('%1$s','0') and ",
                        memberId());
            }

            // A missing table gives an empty string before any SQL runs.
            if (!existCacheTable(api)) {
                return "";
            }
            String tableName = tableNameForApi(api);
            // field goes through toDbField, so a.b reads column a__b. For member 7, field count(*)
            // and condition x=1, the statement is select count(*) from the table where _member_id
            // in ('7','0') and x=1.
            String sql = String.format(
                    "select %1$s from %2$s where %3$s %4$s ",
                    toDbField(field), tableName, memberWhere, condition);

            Cursor cursor = getDb(api).rawQuery(sql, null);
            if (cursor != null) {
                // Only the first column of the first row is used; on an empty result getString
                // throws, and the catch turns that into an empty string.
                cursor.moveToNext();
                result = cursor.getString(0);

                cursor.close();
            }
            return result;
        } catch (Exception e) {
            Logger.w(CacheProxyDb.class, e.getMessage() + "");
            return "";
        }
    }

    public List<Map<String, Object>> listResultWithCondition(String condition,
                                                             Api api, int page, int pageSize) {
        // Pages through the table without the member filter.
        return listResultWithCondition(condition, api, false, page, pageSize);
    }

    /**
     * 过期指定包的缓存
     *
     * @param api api
     */
    public void setExpireForApi(Api api) {
        // Writing expire 0 makes isDateExpire report both caches of the api as expired while their
        // rows stay readable; doDeleteExpiredTempCache later treats 0 as older than its 30-day
        // threshold.
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();
        try {
            Object[] params = {api.ns, api.name};
            // 清除过期
            String sqlList = "update cp_list_request_mstr set expire=0 where api_ns=? and api_name=?";
            // Applies to every request and member of the api in the master table; the next update
            // does the same in cp_detail_cache.
            getDb(api).execSQL(sqlList, params);

            String sqlDetail = "update cp_detail_cache set expire=0 where api_ns=? and api_name=?";
            getDb(api).execSQL(sqlDetail, params);

        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }

    }

    /**
     * api对应的表名字
     *
     * @param api value
     * @return 表名字
     */
    public String tableNameForApi(Api api) {
        // The table name is cache_ns_name, plus the accept-language code with dashes turned into
        // underscores when the api is language sensitive: ns im, name list and language zh-CN give
        // cache_im_list_zh_CN. Each language therefore gets its own table.
        String languageSign = "";
        if (api.languageSensitive) {
            languageSign = "_" + ClientResourceUtils.getMafAcceptLanguage().replaceAll("-", "_");
        }

        return "cache_" + api.ns + "_" + api.name + languageSign;
    }

    public String tickForDetailRequest(String request) {
        // Reads tick from cp_detail_cache by request in the default database, under the lock.
        String field = kNdCacheFieldTick;
        return detailCacheField(field, request, null, "0");
    }

    /**
     * 取得tick的标志字段
     *
     * @param request request
     * @return tick的标志字段
     */
    public String tickForListRequest(String request) {
        // Null Api: tick of the first-page row, locked.
        return tickForListRequest(request, null);
    }

    /**
     * 把数据保存在表cp_detail_cache中
     *
     * @param request request
     * @param api api
     * @param keyField keyField
     * @param listData listData
     * @param expire expire
     * @param tick tick
     */
    public void updateDetailCache(String request, Api api, String keyField,
                                  String listData, long expire, long tick) {
        // replace into on the primary key (request, member_id) overwrites the earlier entry of the
        // same request and member instead of adding a row. expire is a lifetime in seconds that
        // gets converted to an absolute time, and keyField is written to the int key column.
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();
        long expires = expireTime(expire);
        try {
            // Parameter order must follow the column list of the statement below.
            Object[] params = {request, mEntityId, memberId(), api.ns,
                    api.name, keyField, listData, expires, tick};
            String sql = "replace into cp_detail_cache (request,entity_id,member_id,api_ns,api_name,"
                    + "key,data,expire,tick) values(?,?,?,?,?,?,?,?,?)";
            getDb(api).execSQL(sql, params);
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void updateDetailCacheAsync(final String request, final Api api, final String keyField,
                                       final String listData, final long expire, final long tick) {
        // Runs updateDetailCache on an AsyncTask background thread and returns at once; any
        // exception is logged instead of reaching the caller.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    updateDetailCache(request, api, keyField, listData, expire, tick);
                } catch (Exception e) {
                    LogHandler.w(getClass().getSimpleName(), "getDb().updateDetailCache() error 不影响使用" + e.getMessage());
                }
                return null;
            }
        }.execute();
    }

    /**
     * 更新指定api的过期时间
     *
     * @param expire expire
     * @param api api
     */
    public void updateExpireforDetail(long expire, Api api) {
        // Moves the expiry of every cp_detail_cache row of the api to now plus expire seconds.
        updateExpire("cp_detail_cache", expire, api);
    }

    /**
     * 更新指定键值的请求的过期时间
     *
     * @param expire expire
     * @param request request
     */
    public void updateExpireforDetailRequest(long expire, String request) {
        // Null Api: default database.
        updateExpireforDetailRequest(expire, request, null);
    }

    /**
     * 更新指定api的过期时间
     *
     * @param expire expire
     * @param api api
     */
    public void updateExpireforList(long expire, Api api) {
        // Moves the expiry of every master row of the api in cp_list_request_mstr to now plus
        // expire seconds.
        updateExpire("cp_list_request_mstr", expire, api);
    }

    /**
     * 更新指定键值的请求的过期时间
     *
     * @param expire expire
     * @param request request
     */
    public void updateExpireforListRequest(long expire, String request) {
        // Null Api: default database.
        updateExpireforListRequest(expire, request, null);
    }

    /**
     * 把列表数据放入缓存中
     *
     * @param request request
     * @param api api
     * @param listData value
     * @param globalVar value
     * @param overinfo expire,tick,page,lastSeq,incrementMode,keyField,sortField,encrypt 等信息
     */
    public void updateListCache(String request, Api api,
                                List<Object> listData, Map<String, Object> globalVar,
                                Map<String, Object> overinfo) {
        // overinfo supplies expire, tick, page, lastSeq, keyField, sortField and the encrypt list.
        // incrementMode is unboxed directly, so it must be present as a Boolean; otherwise the
        // cast or unboxing fails before the lock is taken.
        long expire = MapHelper.getLongValueByKey(overinfo, "expire", 0);
        long tick = MapHelper.getLongValueByKey(overinfo, "tick", 0);
        int page = MapHelper.getIntValueByKey(overinfo, "page", 0);
        String lastSeq = MapHelper.getStringValueByKey(overinfo, "lastSeq", "");
        boolean increaseMode = (Boolean) overinfo.get("incrementMode");
        // Increment mode maps every call onto page 0 with an empty lastSeq, so successive
        // increments share one master row and add to its links instead of creating new pages.
        if (increaseMode) {
            page = 0;
            lastSeq = "";
        }

        String keyField = MapHelper.getStringValueByKey(overinfo, "keyField", "");
        String seqField = MapHelper.getStringValueByKey(overinfo, "sortField", "");
        String lastSeqVal = "";
        // The sort field of the last item becomes the new _last_seq. It is "0" when that item
        // lacks the field, and "" when no sortField or no items are given. This writes into the
        // caller's globalVar map, which must not be null.
        if (!StringUtils.isEmpty(seqField) && listData.size() != 0) {
            lastSeqVal = MapHelper.getStringValueByKey((Map<String, Object>) listData.get(listData.size() - 1), seqField, "0");
        }
        globalVar.put(kNdGlobalFieldLastSeq, lastSeqVal);
        String gvar = null;
        try {
            // If serialization fails, gvar stays null and the global column is written as null.
            gvar = JsonUtils.map2jsonStr(globalVar);
        } catch (IOException e) {
            Logger.w(CacheProxyDb.class, "updateListCache IOException：" + e.getMessage());
        }

        // The lock is taken after the JSON work, so that work runs outside the critical section.
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();
        long expires = expireTime(expire);
        // true 表示当前没有未提交的事务,下一条数据前需要开启事务
        boolean useTransaction = true;
        try {
            int reqId = 0;
            // 1. 取得对应的请求信息
            // 2. 存在->get cp_list_request_mstr reqId, !exist->insert
            if (increaseMode == false && page == 0) {
                // Outside increment mode, a first-page write removes every master row and link of
                // this request for the current member, over all lastSeq and page values, so later
                // pages cached from the old list are dropped. This call takes no lock of its own;
                // the lock already held here covers it.
                deleteListCacheWithRequest(request, api);
            }

            // Finds the master row for this exact request, lastSeq, page and member; reqId stays 0
            // if the cursor is null.
            String reqSql = "select req from cp_list_request_mstr where request='"
                    + request + "' and last_seq='" + lastSeq
                    + "' and page=" + page + " and _member_id="
                    + memberId();
            Cursor cursor = getDb(api)
                    .rawQuery(reqSql, null);
            if (cursor != null) {
                if (cursor.moveToFirst() == true) {
                    // When the row exists, a normal write refreshes its metadata and removes its
                    // old links so the new list fully replaces the page; an incremental write
                    // leaves expire, tick, global and the existing links in place and only adds
                    // links.
                    reqId = cursor.getInt(cursor.getColumnIndex("req"));

                    if (increaseMode == false) {
                        Object[] params = {api.ns, api.name, expires,
                                tick, gvar, request, lastSeq, page};
                        String sql = "update cp_list_request_mstr set api_ns=?,api_name=?,expire=?,tick=?,global=?"
                                + " where request=? and last_seq=? and page=? ";
                        // Parameter order follows the placeholders: the five set values, then the
                        // three where values.
                        getDb(api).execSQL(sql, params);

                        // 清除该请求原有的明细对应关系
                        String sql2 = "delete from cp_list_requestd_det where request_seq="
                                + reqId;
                        // Only the link rows are removed; the cached data rows stay and are reused
                        // when the new list has the same keys.
                        getDb(api).execSQL(sql2);
                    }
                    Logger.d("dbInsertPer", "begin-6/15-----updateListCache  !incrementMode");
                } else {
                    // 重新插入数据
                    if (increaseMode == true) {
                        // New master rows created in increment mode start with tick 0, whatever
                        // tick was passed.
                        tick = 0;
                    }
                    Object[] params = {request, lastSeq, page, mEntityId,
                            api.ns, api.name, expires, tick, gvar,
                            memberId()};
                    String sql = "insert into cp_list_request_mstr (request,last_seq,page,entity_id,"
                            + "api_ns,api_name,expire,tick,global,_member_id) values(?,?,?,?,?,?,?,?,?,?)";
                    // req is an autoincrement column, so the new id is read back with the same
                    // four conditions right after the insert.
                    getDb(api).execSQL(sql, params);
                    String reqSql2 = "select req from cp_list_request_mstr where request='"
                            + request
                            + "' and last_seq='"
                            + lastSeq
                            + "' and page=" + page + " and _member_id=" + memberId();
                    Cursor reqCursor = getDb(api).rawQuery(reqSql2, null);
                    if (reqCursor != null) {
                        if (reqCursor.moveToFirst() == true) {
                            reqId = reqCursor.getInt(reqCursor.getColumnIndex("req"));
                        }
                        reqCursor.close();
                    }

                }
                // Closed only after both branches have finished with reqId.
                cursor.close();
            }

            // 把列表数据插入到缓存表中
            if (listData != null && listData.size() > 0) {
                // encrypt names the fields to encrypt; list2Map returns null when the list is
                // absent, meaning no field is encrypted.
                List<String> encrpt = (List<String>) MapHelper.getObjectByKey(overinfo, "encrypt");
                Map<String, String> encrpts = list2Map(encrpt);
                // insert or replace on the (request_seq, cache_seq) primary key means a data row
                // listed twice under one request keeps a single link, carrying the later
                // list_order.
                SQLiteStatement mSQLiteStatementLink = getDb(api).compileStatement("insert or replace into cp_list_requestd_det (request_seq,cache_seq,list_order) values(?,?,?)");
                long size = listData.size();
                String table = tableNameForApi(api);
                String key = "";
                Map<String, Object> insertKeys = new HashMap<String, Object>();
                // datas is the union of the keys of all items. Its keys decide the table columns
                // and the compiled insert, while the value kept for each key, taken from the last
                // item that holds it, decides the type guessDict infers for a new column.
                Map<String, Object> datas = new HashMap<String, Object>();
                for (int i = 0; i < size; i++) {
                    datas.putAll((Map<String, Object>) listData.get(i));
                }
                // _encrypt is always part of the union, so every row gets the encryption-flag
                // column.
                datas.put("_encrypt", Integer.valueOf(0));
                String[] columnNames = null;
                Map<String, Object> detail;
                SQLiteStatement mStatement = null;
                int listOrder = 0;
                try {

                // A transaction opens before a row whenever none is open, and it commits after the
                // rows with index 1100, 2200 and so on, and after the last row. For 2500 rows the
                // commits follow rows 1100, 2200 and 2499, giving batches of 1101, 1100 and 299
                // rows.
                for (int i = 0; i < size; i++) {
                    if (useTransaction) {
                        getDb(api).beginTransaction();
                        useTransaction = false;
                    }
                    // Each item is modified in place, so the caller's list ends up holding the
                    // bookkeeping fields and the JSON-encoded values.
                    detail = (Map<String, Object>) listData.get(i);
                    detail.put("_encrypt", Integer.valueOf(0));
                    // Done once, before the first row: the bookkeeping columns join the union, the
                    // table is created or widened, the unique key index is checked, the column
                    // names are read and the insert is compiled. Placeholder order is the key
                    // order of datas, which updateListCacheTableOpt repeats when binding, so datas
                    // must not change after this point.
                    if (i == 0) {
                        // 用所有数据字段的并集检查表结构,并编译插入语句
                        datas.put("_entity_id", mEntityId);
                        datas.put("_member_id", memberId());
                        datas.put("_key", key);
                        datas.put("_tick", Long.valueOf(tick));
                        checkTableFieldForApi(api, datas, keyField, encrpt);
                        checkKeyField(api, keyField);
                        // Read after the table check, so the list includes newly added columns;
                        // the names feed the _encrypt bitmask.
                        columnNames = getColumnNames(tableNameForApi(api), api);
                        String detailDaoSql = getCacheDaoDetailSql(datas, table);
                        mStatement = getDb(api).compileStatement(detailDaoSql);
                    }

                    SQLiteStatement mSQLiteStatementByKey = null;
                    // Every item must carry keyField; its value through toString becomes _key. A
                    // missing value throws, and the outer catch then stops the remaining rows.
                    if (false == StringUtils.isEmpty(keyField)) {
                        key = detail.get(keyField).toString();
                        // The existence query is compiled once and cached under keyField; since
                        // keyField is fixed for the call, this map holds at most one statement.
                        mSQLiteStatementByKey = (SQLiteStatement) insertKeys.get(keyField);
                        if (mSQLiteStatementByKey == null) {
                            String keySql = String.format("select count(*) from %1$s where _entity_id=? and " + keyField + "=? and _member_id=? ", table);
                            mSQLiteStatementByKey = getDb(api).compileStatement(keySql);
                            insertKeys.put(keyField, mSQLiteStatementByKey);
                        }
                    }


                    // The bookkeeping values overwrite any same-named fields in the item. Without
                    // keyField, _key keeps its initial empty string for every row.
                    detail.put("_entity_id", mEntityId);
                    detail.put("_member_id", memberId());
                    detail.put("_key", key);
                    detail.put("_tick", Long.valueOf(tick));

                    boolean print = false;
                    // Every 1100th row makes updateListCacheTableOpt log its timing totals and
                    // reset them.
                    if (i % 1100 == 0) {
                        print = true;
                    }
                    // A failed row yields cache_seq 0, and the link statement is still run with
                    // that value.
                    int cache_seq = updateListCacheRowOpt(detail, api, keyField, encrpts, columnNames, table, print, mStatement, datas, mSQLiteStatementByKey);
                    mSQLiteStatementLink.bindLong(1, reqId);
                    mSQLiteStatementLink.bindLong(2, cache_seq);
                    mSQLiteStatementLink.bindLong(3, listOrder);

                    // list_order advances only when the link insert succeeds, so successful links
                    // are numbered 0, 1, 2 without gaps.
                    if (mSQLiteStatementLink.executeInsert() != -1) {//插入成功
                        listOrder = listOrder + 1;
                    }
                    // The i != 0 test keeps the first row from committing alone; a one-row list
                    // commits through i == size - 1.
                    if ((i != 0 && i % 1100 == 0) || i == size - 1) {
                        // 每1100条或最后一条时提交事务
                        getDb(api).setTransactionSuccessful();
                        try {
                            getDb(api).endTransaction();
                            // useTransaction turns true only after endTransaction succeeds; if it
                            // throws, the flag stays false and the outer finally ends the
                            // transaction again.
                            useTransaction = true;
                        } catch (Exception ex){
                            LogHandler.w(getClass().getSimpleName(), "getDb().endTransaction() error 不影响使用" + ex.getMessage());
                        }
                    }
                }

                } finally {
                // The statements are closed even when a row throws, before the outer catch logs
                // the error.
                if (mStatement != null) {
                    mStatement.close();
                }
                mSQLiteStatementLink.close();
                if (insertKeys.size() > 0) {
                    Iterator<String> iter = insertKeys.keySet().iterator();
                    while (iter.hasNext()) {
                        String mKey = iter.next();
                        if (insertKeys.get(mKey) != null) {
                            SQLiteStatement statement = (SQLiteStatement) insertKeys.get(mKey);
                            statement.close();
                        }
                    }
                    insertKeys.clear();
                }
                }
            }
        } catch (Exception e) {
            // An exception stops the loop. Batches already committed remain, so the cache can hold
            // part of the list.
            Logger.w(getClass(), "updateListCache：" + e.getMessage());
        } finally {
            // 结束仍未提交的事务
            if (useTransaction == false){
                // A transaction still open after a failure is marked successful before it ends, so
                // the rows of the unfinished batch are kept rather than rolled back.
                getDb(api).setTransactionSuccessful();
                try {
                    getDb(api).endTransaction();
                } catch (Exception ex){
                    LogHandler.w(getClass().getSimpleName(), "getDb().endTransaction() error 不影响使用" + ex.getMessage());
                }
            }
            // Unlocked last, after the transaction is closed.
            mSyncLock.unlock();
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void updateListCacheAsync(final String request, final Api api, final List<Object> listData, final Map<String, Object> globalVar, final Map<String, Object> overinfo) {
        // Background wrapper like updateDetailCacheAsync; listData, globalVar and the item maps
        // are modified on the background thread after this method returns.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    updateListCache(request, api, listData, globalVar, overinfo);
                } catch (Exception e) {
                    LogHandler.w(getClass().getSimpleName(), "getDb().updateListCache() error 不影响使用" + e.getMessage());
                }
                return null;
            }
        }.execute();
    }

    /**
     * 更新指定请求的用户版本号
     *
     * @param tick 用户版本号
     * @param request 请求主键
     */
    public void updateTickforListRequest(long tick, String request) {
        // Null Api: default database.
        updateTickforListRequest(tick, request, null);
    }

    /**
     * 取得指定请求的缓存列表
     *
     * @param request key
     * @param api api
     * @param lastSeq 最后key
     * @param page 请求页号
     * @param pageSize 每页条数,0表示不分页
     * @param syncingFlag 是否加锁
     * @return 数据列表
     */
    private List<Map<String, Object>> arrayOfListRequest(String request,
                                                         Api api, String lastSeq, int page, int pageSize,
                                                         Boolean syncingFlag) {
        // The lock is optional, so Unlock callers can run this inside their own critical section.
        Lock mSyncLock = null;
        if (syncingFlag) {
            mSyncLock = getSyncLock(api);
            mSyncLock.lock();
        }
        List<Map<String, Object>> cachedata = new ArrayList<Map<String, Object>>();
        try {
            // Finds the master row for the page. req becomes -1 when no row exists, which no
            // autoincrement id equals, so the join below returns nothing.
            String sql = String
                    .format("select req from cp_list_request_mstr where request='%1$s' and last_seq='%2$s' and page=%3$d and _member_id='%4$s'",
                            request, lastSeq, page, memberId());
            Cursor cursor = getDb(api).rawQuery(sql, null);
            int req = 0;
            if (cursor != null) {
                if (cursor.moveToFirst() == true) {
                    req = cursor.getInt(cursor.getColumnIndex("req"));
                } else {
                    req = -1;
                }
                cursor.close();
                cursor = null;
            }

            // Without the per-API table the list is empty, even when a master row exists.
            if (existCacheTable(api) == true) {

                String tableName = tableNameForApi(api);

                // 通过cp_list_requestd_det表取得该请求对应的缓存数据

                String sql1;
                // With a page size the join is sliced by limit and offset: page 2 with pageSize 20
                // returns the 41st to 60th linked rows in list_order. pageSize 0 returns every
                // linked row.
                if (pageSize != 0) {

                    sql1 = String
                            .format("select %1$s.* from %2$s,cp_list_requestd_det where cache_seq=%3$s._cache_seq and request_seq=%4$d order by list_order limit %5$d offset %6$d",
                                    tableName, tableName, tableName, req,
                                    pageSize, page * pageSize);

                } else {
                    sql1 = String
                            .format("select %1$s.* from %2$s,cp_list_requestd_det where cache_seq=%3$s._cache_seq and request_seq=%4$d order by list_order ",
                                    tableName, tableName, tableName, req);
                }

                // Rows are decoded by querySqlToList, which may also mark the list cache expired
                // when decryption fails.
                querySqlToList(cachedata, sql1, api);
            }
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            // Unlocks only when this call took the lock.
            if (syncingFlag && mSyncLock != null) {
                mSyncLock.unlock();
            }

        }
        return cachedata;
    }
    /**
     * 删除缓存数据
     *
     * @param apiNs apiNs
     */
    @SuppressWarnings("unused")
    public void deleteCacheForApiNs(String apiNs, Api api) {

        // Clears the links, master rows and detail rows of the namespace for the current member;
        // the per-API data tables are left as they are.
        doDeleteCacheForApiNs(apiNs, api);

    }

    public void deleteExpiredTempCache(Api api) {

        // Purges entries that expired more than 30 days ago in the Api's database.
        doDeleteExpiredTempCache(api);
    }

    public void deleteListCacheWithRequest(String request, Api api) {
        // No lock is taken here; updateListCache runs the same code while holding its lock.
        doDeleteListCacheWithRequest(request, api);
    }

    /**
     * 取得指定请求的指定数据
     * deprecated 由于缓存数据库可自定义,因此该方法逻辑存在缺陷,建议使用
     * {@link #detailCacheFieldUnLock(String,Api,String)}
     *
     * @param field 字段名
     * @param request key
     * @return 返回字符串类型的数据
     */
    @Deprecated
    public String detailCacheField(String field, Api api, String request) {
        // request is used here as the key-column value, since the delegate receives a null
        // request.
        return detailCacheField(field, null, api, request);
    }

    /**
     * 取得指定请求的指定数据
     *
     * @param field 字段名
     * @param request key
     * @return 返回字符串类型的数据
     */
    public String detailCacheFieldUnLock(String field, Api api,
                                         String request) {
        // Unlocked counterpart; request is again the key value.
        return detailCacheFieldUnLock(field, null, api, request);
    }

    /**
     * 取得指定请求的包默认的key值的对应缓存数据
     * deprecated 由于自定义数据库,该方法逻辑存在不足,建议使用
     * {{@link #detailCacheForRequestUnLock(String,Api)}}
     *
     * @return value
     */
    @Deprecated
    public String detailCacheForRequest(String request, Api api) {
        // Here request is the request column, looked up in the Api's database under the lock.
        return detailCacheField(kNdCacheFieldData, request, api, "0");
    }

    /**
     * 取得指定请求的包默认的key值的对应缓存数据
     *
     * @return value
     */
    public String detailCacheForRequestUnLock(String request, Api api) {
        // Same lookup without the lock.
        return detailCacheFieldUnLock(kNdCacheFieldData, request, api, "0");
    }

    /**
     * 查看指定请求的缓存是否超过了有效期
     * deprecated,由于存在自定义数据库支持,因此该方法逻辑存在缺陷,建议使用
     * {@link #detailRequestExpiredUnLock(String,Api)}
     * @param request request
     * @param api api
     * @return 超过有效期返回true
     */
    @Deprecated
    public boolean detailRequestExpired(String request, Api api) {
        // Locked expiry check on cp_detail_cache by request.
        return doDetailRequestExpired(request, api);
    }

    /**
     * 查看指定请求的缓存是否超过了有效期
     *
     * @param request request
     * @param api api
     * @return 超过有效期返回true
     */
    public boolean detailRequestExpiredUnLock(String request, Api api) {
        // Unlocked expiry check on cp_detail_cache by request.
        return doDetailRequestExpiredUnLock(request, api);
    }

    /**
     * 查看缓存的表是否存在(存在的话,返回ture)
     *
     * @param api value
     * @return 存在true,不存在false
     */
    public boolean existCacheTable(Api api) {
        // Uses the computed, possibly language-specific, name in the Api's database.
        String tableName = tableNameForApi(api);
        return DbManager.instance().existTable(getDb(api), tableName);
    }

    /**
     * @param request request
     * @param api api
     * @return 存在true,不存在false
     */
    @Deprecated
    public boolean existDetailRequest(String request, Api api) {
        // Locked count of cp_detail_cache rows for request and the current member.
        return existDetailRequest(request, true, api);
    }

    /**
     * @param request request
     * @param api api
     * @return 存在true,不存在false
     */
    public boolean existDetailRequestUnLock(String request, Api api) {
        // Unlocked count of cp_detail_cache rows for request and the current member.
        return existDetailRequest(request, false, api);
    }

    @Deprecated
    public boolean existListRequest(String request, String lastSeq, int page, Api api) {
        // Locked check for a master row of request, lastSeq and page.
        return existListRequest(request, lastSeq, page, true, api);
    }

    public boolean existListRequestUnLock(String request, String lastSeq, int page, Api api) {
        // Unlocked check for a master row of request, lastSeq and page.
        return existListRequest(request, lastSeq, page, false, api);
    }

    /**
     * 取得指定请求的包默认的key值的globalVar缓存数据
     * deprecated,由于存在自定义数据库,因此该方法存在缺陷
     * @param request key
     * @param lastSeq 最后一个键
     * @param page 页号
     * @return key对应的globalVar缓存数据
     */
    @Deprecated
    public Map<String, Object> globalVarForListRequest(String request,
                                                       Api api, String lastSeq, int page) {
        // Locked read of a page's global JSON, parsed to a map.
        return globalVarForListRequest(request, lastSeq, page, true, api);
    }

    /**
     * 取得指定请求的包默认的key值的globalVar缓存数据
     *
     * @param request key
     * @param api api
     * @param lastSeq 最后一个键
     * @param page 页号
     * @return key对应的globalVar缓存数据
     */
    public Map<String, Object> globalVarForListRequestUnlock(String request,
                                                             Api api, String lastSeq, int page) {
        // Unlocked read of a page's global JSON, parsed to a map.
        return globalVarForListRequest(request, lastSeq, page, false, api);
    }

    /**
     * 取得cp_inform表中的所有记录
     *
     * @return InforMaps
     */
    public List<Map<String, Object>> informList(Api api) {
        // Returns all cp_inform rows of the Api's database, under the lock.
        return doInformList(api);
    }

    /**
     * 取得列表缓存指定字段的值
     *
     * @param field 字段名
     * @param request request
     * @param lastSeq 最后一个键
     * @param page 页号
     * @param api api
     * @return 对应字段的值
     */
    @SuppressWarnings("unused")
    @Deprecated
    public String listCacheField(String field, String request, String lastSeq, int page, Api api) {
        // Locked read from cp_list_request_mstr.
        return listCacheField(field, request, lastSeq, page, true, api);
    }

    /**
     * 取得列表缓存指定字段的值
     *
     * @param field 字段名
     * @param request request
     * @param lastSeq 最后一个键
     * @param page 页号
     * @return 对应字段的值
     */
    public String listCacheFieldUnLock(String field, String request, String lastSeq, int page, Api api) {
        // Unlocked read from cp_list_request_mstr.
        return listCacheField(field, request, lastSeq, page, false, api);

    }

    /**
     * deprecated,由于存在自定义数据库,该方法逻辑存在缺陷,建议使用
     * {@link #listRequestExpiredUnLock(String,Api)}
     * @param request request
     * @param api api
     * @return 超过有效期返回true,反之false
     */
    @SuppressWarnings("unused")
    @Deprecated
    public boolean listRequestExpired(String request, Api api) {
        // Locked expiry check of the first-page row.
        return listRequestExpired(request, true, api);
    }

    /**
     * @param request request
     * @param api api
     * @return 超过有效期返回true,反之false
     */
    public boolean listRequestExpiredUnLock(String request, Api api) {
        // Unlocked expiry check of the first-page row.
        return listRequestExpired(request, false, api);

    }

    /**
     * 按条件查询列表缓存
     *
     * @param condition 限制条件
     * @param api api
     * @param isMemberRole 是否为多member
     * @param page 页号
     * @param pageSize 数据条数
     * @return 缓存列表
     */
    public List<Map<String, Object>> listResultWithCondition(String condition,
                                                             Api api, boolean isMemberRole, int page, int pageSize) {
        // Reads the per-API table directly and ignores the link rows, so it returns everything
        // cached for the api, whichever request stored it.
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        try {

            // condition is raw SQL appended after the member filter; a blank one becomes 1=1.
            if (StringUtils.isEmpty(condition)) {
                condition = " 1=1 ";
            }

            String memberWhere = "";

            if (isMemberRole) {
                memberWhere = String.format(" _member_id in ('%1$s','0') and ",
                        memberId());
            }

            if (existCacheTable(api)) {

                String tableName = tableNameForApi(api);
                // Page 1 with pageSize 10 gives limit 10 offset 10; rows come back in table order,
                // since no order by is added.
                String sql0 = String.format(
                        "select * from %1$s where %2$s %3$s limit %4$d offset %5$d ",
                        tableName, memberWhere, condition, pageSize,
                        page * pageSize);

                // pageSize 0 drops limit and offset and returns every matching row.
                if (pageSize == 0) {

                    sql0 = String.format(
                            "select * from %1$s where  %2$s %3$s",
                            tableName, memberWhere, condition);

                }

                querySqlToList(datas, sql0, api);
            }

        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }
        return datas;
    }

    /**
     * 取得tick的标志字段
     *
     * @param request request
     * @param api api
     * @return tick的标志字段
     */
    public String tickForListRequest(String request, Api api) {
        // Reads the tick of the first page (empty lastSeq, page 0), under the lock.
        return listCacheField(kNdCacheFieldTick, request, "", 0, api);
    }

    /**
     * 更新指定请求的过期时间
     *
     * @param expire expire
     * @param request request
     * @param api api
     */
    public void updateExpireforDetailRequest(long expire, String request, Api api) {
        // Sets expire on every cp_detail_cache row whose request matches, for all members.
        updateExpire("cp_detail_cache", expire, request, api);
    }

    /**
     * 更新指定请求的过期时间
     *
     * @param expire expire
     * @param request request
     * @param api api
     */
    public void updateExpireforListRequest(long expire, String request, Api api) {
        // Sets expire on the master rows of request, for all pages and members.
        updateExpire("cp_list_request_mstr", expire, request, api);
    }

    /**
     * 更新指定请求的用户版本号
     *
     * @param tick 用户版本号
     * @param request 请求主键
     */
    public void updateTickforListRequest(long tick, String request, Api api) {
        // Updates tick on every master row of request for the current member, across all pages.
        doUpdateTickForListRequest(tick, request, api);
    }

    /**
     * 检查api对应的缓存表的字段,缺少的字段追加到表中
     *
     * @param checkapi api
     * @param data value
     * @param keyField value
     * @param encrypt 需要加密的字段
     * @return 表名
     */
    private String checkTableFieldForApi(Api checkapi,
                                         Map<String, Object> data, String keyField,
                                         List<String> encrypt) {
        // Converts the encrypt field list to a lookup map before checking the columns.
        return checkTableFieldForApi(checkapi, data, keyField, list2Map(encrypt));
    }

    /**
     * 检查api对应的缓存表的字段,缺少的字段追加到表中
     *
     * @param checkapi api
     * @param data value
     * @param keyField value
     * @param encryDb value
     * @return 表名
     */
    private String checkTableFieldForApi(Api checkapi,
                                         Map<String, Object> data, String keyField,
                                         Map<String, String> encryDb) {
        // Creates the table from data when it is absent; otherwise adds each column of data that
        // the table lacks. Columns are only added, never dropped or retyped, so a field whose Java
        // type changes keeps its first column type.
        String tablename = tableNameForApi(checkapi);

        if (!DbManager.instance().existTable(getDb(checkapi), tablename)) {
            return cacheTableForApi(checkapi, data, keyField);
        }

        Map<String, String> predict = guessDict(data);
        Set<String> fields = predict.keySet();

        for (String fieldName : fields) {
            // Checked field by field, so one call can add several columns, each with its own alter
            // statement.
            boolean exist = DbManager.existColumn(getDb(checkapi), tablename,
                    fieldName);
            if (!exist) {
                StringBuffer sb = new StringBuffer();
                sb.append("alter table " + tablename + " add ");
                sb.append(fieldName + " ");
                // Encrypted fields become varchar because they are stored as Base64 text; the
                // others take guessDict's type. New columns default to null for rows already
                // present.
                String fieldType = isEncrypt(encryDb, fieldName) ? "varchar" : predict.get(fieldName);
                sb.append(fieldType + " default null");

                getDb(checkapi).execSQL(sb.toString());

                alterEncryptColumn(tablename, fieldName, encryDb, fieldType, checkapi);
            }
        }
        return tablename;
    }

    /**
     * 为缓存表的keyField建立唯一索引,keyField变更时清除原有数据
     *
     * @param api api
     * @param keyField keyField
     */
    private void checkKeyField(Api api, String keyField) {
        // Keeps a unique index on (_entity_id, keyField, _member_id), so one entity and member
        // hold at most one row per key value. An empty keyField leaves the table without that
        // index.
        if (StringUtils.isEmpty(keyField)) {
            return;
        }
        String tableName = tableNameForApi(api);
        String indexName = tableName + "_i_" + keyField;
        String indexSql = getIndexSql(api, indexName, tableName);
        // An index with this name whose sql ends the way the create statement below writes it
        // means the setup is already done; the text is lower-cased before the comparison.
        if (!TextUtils.isEmpty(indexSql) && indexSql.toLowerCase().endsWith(", _member_id)")) {
            return;
        }
        String oldKeyField = getKeyField(api);
        // The key field recorded in cp_req_dict names the old index, which is dropped. When the
        // field changes, all of this entity's rows in the table are deleted and the new field is
        // recorded, so the new unique index starts without this entity's old rows.
        if (!StringUtils.isEmpty(oldKeyField)) {
            String dropSql = "drop index if exists " + tableName + "_i_" + oldKeyField;
            getDb(api).execSQL(dropSql);
            if (!keyField.equalsIgnoreCase(oldKeyField)) {
                String deleteSql = String.format("delete from %1$s where _entity_id=%2$d ", tableName, mEntityId);
                getDb(api).execSQL(deleteSql);
                Object[] params = {api.ns, api.name, keyField};
                getDb(api).execSQL("replace into cp_req_dict(api_ns,api_name,key_field) values(?,?,?) ", params);
            }
        } else {
            Object[] params = {api.ns, api.name, keyField};
            getDb(api).execSQL("replace into cp_req_dict(api_ns,api_name,key_field) values(?,?,?) ", params);
        }
        // For table cache_im_list and keyField id, this creates cache_im_list_i_id on
        // (_entity_id,id, _member_id).
        String createSql = "create unique index if not exists " + indexName + " on " + tableName
                + "(_entity_id," + keyField + ", _member_id)";
        getDb(api).execSQL(createSql);
    }

    /**
     * 取得指定索引的建立语句
     *
     * @param api api
     * @param indexName 索引名
     * @param tableName 表名
     * @return 建立语句,不存在返回空串
     */
    private String getIndexSql(Api api, String indexName, String tableName) {
        // Reads the stored create statement from sqlite_master; an empty string means the index
        // does not exist.
        Cursor cursor = getDb(api).rawQuery(
                "SELECT sql FROM sqlite_master WHERE type = 'index' and name = ? and tbl_name = ?",
                new String[]{indexName, tableName});
        String sql = "";
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    sql = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return sql;
    }

    /**
     * 取得cp_req_dict中记录的api的keyField
     *
     * @param api api
     * @return keyField,不存在返回空串
     */
    private String getKeyField(Api api) {
        // Returns an empty string when the api has no cp_req_dict row yet.
        String sql = String.format("select key_field from cp_req_dict where api_ns='%1$s' and api_name='%2$s'",
                api.ns, api.name);
        Cursor cursor = getDb(api).rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String keyField = cursor.getString(0);
                cursor.close();
                return keyField;
            }
            cursor.close();
        }
        return "";
    }

    /**
     * 删除指定表中指定命名空间的缓存
     *
     * @param tablename 表名
     * @param apiNs 命名空间
     * @param _api 请求包
     */
    private void deleteCacheForApiNs(String tablename, String apiNs, Api _api) {

        // Used for cp_list_request_mstr, whose member column is _member_id; it removes rows of the
        // namespace for the current member only.
        String sql = "delete from " + tablename + " where api_ns='" + apiNs + "'" + " and _member_id=" + memberId();
        getDb(_api).execSQL(sql);


    }

    private boolean existDetailRequest(String request, boolean syncingFlag,
                                       Api api) {
        // Count query under an optional lock; any error, including a failed query, reports false.
        Lock mSyncLock = null;
        if (syncingFlag) {
            mSyncLock = getSyncLock(api);
            mSyncLock.lock();
        }
        boolean ret = false;
        try {

            String sbsql = "select count(*) from cp_detail_cache where request='"
                    + request + "' and member_id='" + memberId() + "'";
            // 查询返回行数
            Cursor cousor = getDb(api).rawQuery(sbsql, null);
            if (cousor != null) {
                if (cousor.moveToFirst() == true) {
                    if (cousor.getInt(0) > 0) {
                        ret = true;
                    }
                }
                cousor.close();
            }
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            if (syncingFlag && mSyncLock != null) {
                mSyncLock.unlock();
            }
        }
        return ret;
    }

    private boolean existListRequest(String request, String lastSeq, int page,
                                     boolean syncingFlag, Api api) {
        // Same pattern for the master table; true only when a row exists for this exact request,
        // lastSeq, page and member.
        Lock mSyncLock = null;
        if (syncingFlag) {
            mSyncLock = getSyncLock(api);
            mSyncLock.lock();
        }
        boolean ret = false;
        try {
            // 1 取得请求对应的列表请求信息
            String sbsql = "select count(*) from cp_list_request_mstr where request='"
                    + request
                    + "' and last_seq='"
                    + lastSeq
                    + "' and page=" + page + " and _member_id='" + memberId() + "'";
            // 查询返回行数

            Cursor cousor = getDb(api).rawQuery(sbsql, null);

            if (cousor != null) {
                if (cousor.moveToFirst() == true) {
                    if (cousor.getInt(0) > 0) {
                        ret = true;
                    }
                }
                cousor.close();
            }

        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            if (syncingFlag && mSyncLock != null) {
                mSyncLock.unlock();
            }
        }
        return ret;

    }

    private Map<String, Object> globalVarForListRequest(String request, String lastSeq, int page,
                                                        boolean syncingFlag, Api api) {

        // Parses the JSON stored by updateListCache into a map; an empty or missing value gives
        // null rather than an empty map.
        String field = kNdCacheFieldGlobalVar;
        String data = listCacheField(field, request, lastSeq, page, syncingFlag, api);
        if (StringUtils.isEmpty(data) == false) {
            Json2Std json = new Json2Std(data);
            return json.getResultMap();
        } else {
            return null;
        }
    }

    /**
     * 取得列表缓存的指定字段
     *
     * @param field 字段
     * @param request request
     * @param lastSeq 最后key
     * @param page 页号
     * @param syncingFlag 是否加锁
     * @param api api
     * @return 对应的字段的值
     */
    private String listCacheField(String field, String request, String lastSeq,
                                  int page, boolean syncingFlag, Api api) {

        // field is pasted in as a column name and then found with getColumnIndex, so it must be a
        // plain column of cp_list_request_mstr. A missing row gives "", and an error also returns
        // "".
        String tempValue = "";

        Lock mSyncLock = null;
        if (syncingFlag) {
            mSyncLock = getSyncLock(api);
            mSyncLock.lock();
        }
        try {

            String sql = String
                    .format("select %1$s from cp_list_request_mstr where request='%2$s' and last_seq='%3$s' and page=%4$d and _member_id='%5$s'",
                            field, request, lastSeq, page, memberId());

            Cursor cursor = getDb(api).rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst() == true) {
                    // A null column value comes back as null, not "".
                    tempValue = cursor.getString(cursor.getColumnIndex(field));
                } else {
                    tempValue = "";
                }

                cursor.close();
            }
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            if (syncingFlag && mSyncLock != null) {
                mSyncLock.unlock();
            }
        }
        return tempValue;
    }

    private boolean listRequestExpired(String request, boolean syncingFlag,
                                       Api api) {
        // Checks only the page 0 row stored with an empty lastSeq. A missing row or an unparsable
        // value counts as expired; a stored 1060 read at second 1061 is expired, and read at 1059
        // it is not.
        String field = kNdCacheFieldExpire;
        String data = listCacheField(field, request, "", 0, syncingFlag, api);
        if (StringUtils.isEmpty(data)) {
            return true;
        }
        try {
            long dataLong = Long.valueOf(data);
            return isDateExpire(dataLong);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 取得指定请求的指定数据
     * deprecate,由于存在自定义数据库的支持,该方法逻辑存在缺陷
     * @param field 字段名
     * @param request request
     * @param api api
     * @param key 关键字
     * @return 返回字符串类型的数据
     */
    @Deprecated
    public String detailCacheField(String field, String request, Api api, String key) {
        // Locked lookup; a non-null request takes precedence over key.
        return detailCacheField(field, request, api, key, true);
    }

    /**
     * 取得指定请求的指定数据
     *
     * @param field 字段名
     * @param request request
     * @param api api
     * @param key 关键字
     * @return 返回字符串类型的数据
     */
    public String detailCacheFieldUnLock(String field, String request, Api api,
                                         String key) {
        // Unlocked lookup; a non-null request takes precedence over key.
        return detailCacheField(field, request, api, key, false);
    }


    public String tickForListRequest(String request, String lastSeq, int page) {

        // Null Api; delegates to the locked read.
        return tickForListRequest(request, lastSeq, page, null);
    }

    /**
     * 取得指定请求的数据
     *
     * @param field 字段
     * @param request request,为null时按api和key查询
     * @param api api
     * @param key 关键字
     * @param syncingFlag 是否加锁
     * @return 对应字段的值
     */
    private String detailCacheField(String field, String request, Api api,
                                    String key, boolean syncingFlag) {
        // With a request, the row is found by request and member; with a null request, by the
        // api's namespace, name and key, so api must then be non-null. A null request with api
        // im/list and key 5 selects where api_ns='im' and api_name='list' and key='5' and
        // member_id='7' for member 7.
        Lock mSyncLock = null;
        if (syncingFlag) {
            mSyncLock = getSyncLock(api);
            mSyncLock.lock();
        }
        String tempValue = "";
        try {
            String sql = "";
            if (request != null) {
                sql = "select " + field
                        + " from cp_detail_cache where request='" + request + "'"
                        + " and member_id='" + memberId() + "'";
            } else {
                sql = "select " + field
                        + " from cp_detail_cache where api_ns='" + api.ns
                        + "' and api_name='" + api.name + "' and key='" + key + "'"
                        + " and member_id='" + memberId() + "'";
            }
            Cursor cursor = getDb(api).rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst() == true) {
                    // A missing row yields ""; a null column yields null.
                    tempValue = cursor.getString(cursor.getColumnIndex(field));
                } else {
                    tempValue = "";
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            if (syncingFlag && mSyncLock != null) {
                mSyncLock.unlock();
            }
        }
        return tempValue;
    }

    public boolean existCacheTable(Api api, String tableName) {
        // Checks an explicit table name in the Api's database.
        return DbManager.instance().existTable(getDb(api), tableName);
    }

    public String tickForListRequest(String request, String lastSeq, int page,
                                     Api api) {
        String field = kNdCacheFieldTick;
        // This five-argument listCacheField is the deprecated locked form, so the read holds the
        // lock.
        return listCacheField(field, request, lastSeq, page, api);
    }

    /**
     * 更新指定api的过期时间
     *
     * @param tableName tableName
     * @param expire expire
     * @param _api api
     */
    private void updateExpire(String tableName, long expire, Api _api) {
        // Sets one absolute expiry on every row of the api in the given table, across requests and
        // members.
        Lock mSyncLock = getSyncLock(_api);
        mSyncLock.lock();
        long expires = expireTime(expire);
        Logger.d(CacheProxyDb.class, "最终过期时间 expire = " + expires);
        try {
            String sql = "update " + tableName + " set expire=" + expires
                    + "  where api_ns='" + _api.ns + "'"
                    + " and api_name='" + _api.name + "'";
            getDb(_api).execSQL(sql);
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }

    }

    /**
     * 更新指定请求的过期时间
     *
     * @param tableName tableName
     * @param expire expire
     * @param request request
     * @param _api api
     */
    private void updateExpire(String tableName, long expire, String request, Api _api) {
        // Matches request only, so every page and every member of that request gets the new
        // expiry.
        Lock mSyncLock = getSyncLock(_api);
        mSyncLock.lock();
        long expires = expireTime(expire);
        try {
            String sql = "update " + tableName + " set expire=" + expires
                    + " where request='" + request + "'";
            getDb(_api).execSQL(sql);
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }
    }

    /**
     * 在更新tick时,判断时间是否小于10分钟
     *
     * @param date 时间(秒)
     * @return 在限制时间内,temporaray = 1;不在限制时间内,temporaray = 0
     */
    public int chkTemporaryYn(long date) {
        // Anything under ten minutes counts as temporary: 599 gives 1 and 600 gives 0.
        if (date < 600) {
            return 1;
        } else {
            return 0;
        }
    }

    public void deleteListCache(Api _api) {
        // Also drops the per-API table when no entity has rows left in it.
        deleteListCache(_api, true);
    }

    // Order matters: the link delete selects req from the master rows, so it runs before those
    // rows go; this entity's data rows follow.
    private void deleteListCache(Api _api, boolean checkCurrent) {
        Lock mSyncLock = getSyncLock(_api);
        mSyncLock.lock();
        try {
            String sql1 = String
                    .format("delete from cp_list_requestd_det where request_seq in (select req from cp_list_request_mstr where entity_id=%1$d and api_ns='%2$s' and api_name='%3$s')",
                            mEntityId, _api.ns, _api.name);
            getDb(_api).execSQL(sql1);

            String sql12 = String.format(
                    "delete from cp_list_request_mstr where entity_id=%1$d and api_ns='%2$s' and api_name='%3$s'",
                    mEntityId, _api.ns, _api.name);
            getDb(_api).execSQL(sql12);

            boolean exist = existCacheTable(_api);
            if (exist == true) {
                String tableName = tableNameForApi(_api);
                String sql = String.format(
                        "delete from %1$s where _entity_id=%2$d ", tableName,
                        mEntityId);

                getDb(_api).execSQL(sql);

                // Rows of other entities keep the table alive; it is dropped only when its count
                // reaches zero.
                if (checkCurrent) {
                    String sql2 = String.format(
                            "select count(*) from %1$s ", tableName);
                    Cursor cursor = getDb(_api).rawQuery(sql2, null);
                    if (cursor != null) {
                        // count(*) always returns one row, so the move never lands past the end.
                        cursor.moveToFirst();
                        if (cursor.getInt(0) == 0) {
                            String sqlDrp = String.format("drop table if exists %1$s ", tableName);
                            getDb(_api).execSQL(sqlDrp);
                        }
                        cursor.close();
                    }
                }

            }

        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }
    }

    // Turns each row into a map whose keys go through formDbField. It skips _encrypt, decrypts the
    // columns that the row's bitmask marks, and rebuilds Lists and Maps that were stored with
    // their marker prefixes.
    private void querySqlToList(List<Map<String, Object>> data, String sql, Api api)
            throws IOException {
        boolean errorReturn = false;
        Cursor cursor = getDb(api).rawQuery(sql, null);
        if (cursor != null) {
            try {
                String[] columnNames = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    Map<String, Object> rows = new HashMap<String, Object>();
                    // DbUtil expands the _encrypt value into a string with one character per
                    // column; a '1' at a column's position marks that column's stored value as
                    // Base64 of encrypted bytes.
                    int index = cursor.getColumnIndex("_encrypt");
                    String binaryStr = null;
                    if (index > -1) {
                        long value = cursor.getLong(index);
                        binaryStr = DbUtil.getEncryptBinaryStr(
                                columnNames.length, value);
                    }

                    for (int loop = 0; loop < columnNames.length; loop++) {
                        Object obj = null;
                        String key = columnNames[loop];
                        if ("_encrypt".equals(key)) {
                            continue;
                        }
                        String tmpObj;
                        if (binaryStr != null && '1' == binaryStr.charAt(loop)) {
                            String rawObj = cursor.getString(cursor.getColumnIndex(key));
                            tmpObj = null;
                            if (rawObj != null) {
                                // The stored text is Base64-decoded and passed to DbUtil together
                                // with the current member id.
                                tmpObj = DbUtil.toDecrypt(Base64.decode(rawObj), memberId());
                                obj = tmpObj;
                                // A null result, or one equal to the stored text, counts as a
                                // failure; the value still goes into the row, and the flag marks
                                // the list cache expired after the cursor closes.
                                if (obj == null || tmpObj.equals(rawObj)) {
                                    Logger.d(getClass(), "解密失败");
                                    errorReturn = true;
                                }
                            }
                        } else {
                            obj = tmpObj = cursor.getString(cursor
                                    .getColumnIndex(key));
                        }

                        // Values stored by updateListCacheTableOpt with a marker prefix are parsed
                        // back. tmpObj is non-null whenever obj is, since both receive the same
                        // value.
                        if (obj != null && tmpObj.startsWith(CACHE_LIST_TRANLATED_SUFFIX)) {
                            obj = JsonUtils.json2list(tmpObj.substring(CACHE_LIST_TRANLATED_SUFFIX.length()));
                        } else if (obj != null && tmpObj.startsWith(CACHE_MAP_TRANLATED_SUFFIX)) {
                            obj = JsonUtils.json2map(tmpObj.substring(CACHE_MAP_TRANLATED_SUFFIX.length()));
                        }

                        rows.put(formDbField(key), obj);
                    }

                    data.add(rows);
                }
            } catch (Exception e) {
                // A failure stops reading further rows; rows already added stay in data.
                Logger.w(getClass(), "catch Exception : " + e.getMessage());
            } finally {
                cursor.close();
                cursor = null;
            }
        }
        // After a failed decryption the api's list cache is given expire 0, so the next expiry
        // check reports it as expired. updateExpireforList takes the lock, which is reentrant, so
        // a caller already holding it on this thread does not block.
        if (errorReturn){
            updateExpireforList(0, api);
            Logger.d(CacheProxyDb.class, "解密失败，设置缓存过期时间");
        }
    }

    private String memberId() {
        // Used as text in quoted filters and, in updateListCacheTableOpt, parsed as a long, so it
        // must be numeric there.
        return MemberWrapper.instance().getId();
    }

    // Inverse of toDbField: column a__b reads back as a.b, and a field name that already held __
    // also comes back with a dot.
    private String formDbField(String field) {
        return field.replace("__", ".");
    }

    // SQL column names are written with __ in place of dots, so a.b is stored as a__b.
    private String toDbField(String field) {
        return field.replace(".", "__");
    }

    /**
     * 为api创建缓存表,表已存在时直接返回表名
     *
     * @param checkapi api
     * @param data value
     * @param keyField value
     * @return 表名
     */
    private String cacheTableForApi(Api checkapi,
                                    Map<String, Object> data, String keyField) {

        // The fixed columns _cache_seq, _entity_id, _member_id, _key, _last_update and _tick are
        // declared up front, and same-named fields in data that the loop lists are skipped so no
        // column is declared twice. _cache_seq is the INTEGER PRIMARY KEY, so it is the rowid that
        // executeInsert returns.
        String tablename = tableNameForApi(checkapi);

        boolean exist = DbManager.instance().existTable(getDb(checkapi), tablename);
        if (exist) {
            return tablename;
        }
        Map<String, String> predict = guessDict(data);
        // 1 构筑动态sql createSql
        StringBuffer sbSql = new StringBuffer();
        sbSql.append(String
                .format("create table %1$s (_cache_seq INTEGER PRIMARY KEY AUTOINCREMENT ,_entity_id int not null default 0,_member_id int not null default 0,_key varchar not null default 0,_last_update timestamp not null default (datetime('now', 'localtime')),_tick int not null default 0,",
                        tablename));
        Set<String> fieldNames = predict.keySet();
        for (String fieldName : fieldNames) {
            if ("_entity_id".equals(fieldName) || "_member_id".equals(fieldName)
                    || "_key".equals(fieldName)
                    || "_last_update".equals(fieldName)
                    || "_tick".equals(fieldName)) {
                continue;
            }
            // Each guessed field adds its name, its type and default null, followed by a comma.
            String sbField = String.format(" %1$s %2$s default null,",
                    fieldName, predict.get(fieldName));
            sbSql.append(sbField);
        }
        // Cutting the last character removes the trailing comma, also when data adds no fields.
        // For {title:"x"} the statement ends with _tick int not null default 0, title varchar
        // default null).
        String createSql = sbSql.substring(0, sbSql.length() - 1) + ")";
        // 2 sql 执行 create

        getDb(checkapi).execSQL(createSql);
        // A plain, non-unique index over entity, key and member; uniqueness per key value comes
        // from checkKeyField.
        String indexSql = "create index if not exists " + tablename + "_key on " + tablename
                + "(_entity_id,_key, _member_id)";
        getDb(checkapi).execSQL(indexSql);
        return tablename;
    }

    /**
     * 保存一行列表数据,表结构不匹配时补齐字段后重试
     *
     * @param data 一行数据
     * @return 插入或更新的行的主键
     */
    private int updateListCacheRow(Map<String, Object> data, Api _api,
                                   String keyField,
                                   long tick, List<String> encrypt, String[] columnNames) {

        // Writes one row through updateListCacheTable. A SQLiteException, such as one from a
        // missing column, widens the table and retries once; a second failure leaves seq at 0.
        String tableNameOrignal = tableNameForApi(_api);

        int seq = 0;

        try {

            seq = updateListCacheTable(data, _api, tick,
                    tableNameOrignal, keyField, encrypt, columnNames);
        } catch (SQLiteException e) {

            // 补齐表字段后重试
            checkTableFieldForApi(_api, data, keyField, encrypt);

            try {

                seq = updateListCacheTable(data, _api, tick,
                        tableNameOrignal, keyField, encrypt, columnNames);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return seq;
    }

    /**
     * 保存一行列表数据,失败时补齐表字段后重试
     *
     * @param data 列表数据
     * @param _api 请求api
     * @param insertKeys 所有字段的并集,与插入语句的参数顺序一致
     * @param statementkeyField 判断keyField对应数据是否存在的语句
     * @return 返回对应的数据对应的seq
     */
    private int updateListCacheRowOpt(Map<String, Object> data, Api _api,
                                      String keyField, Map<String, String> encryDb,
                                      String[] columnNames, String tableName, boolean print,
                                      SQLiteStatement mSqliteStatement, Map<String, Object> insertKeys,
                                      @Nullable SQLiteStatement statementkeyField) {
        // The retry runs after checkTableFieldForApi has added any columns the row brings but the
        // table lacks. updateListCacheTableOpt handles other exceptions itself, so
        // SQLiteExceptions are what normally reach here. A second failure returns 0.
        try {
            return updateListCacheTableOpt(data, _api, tableName, keyField, encryDb, columnNames, print,
                    mSqliteStatement, insertKeys, statementkeyField);
        } catch (Exception e) {
            checkTableFieldForApi(_api, data, keyField, encryDb);
            try {
                return updateListCacheTableOpt(data, _api, tableName, keyField, encryDb, columnNames, print,
                        mSqliteStatement, insertKeys, statementkeyField);
            } catch (Exception e1) {
                e1.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * 当keyField对应的数据已存在时更新数据,否则使用预编译语句插入
     *
     * @param data 列表数据
     * @param _api 请求api
     * @param insertKeys 所有字段的并集,与插入语句的参数顺序一致
     * @param statementkeyField 判断keyField对应数据是否存在的语句
     * @return 返回对应的数据对应的seq
     */
    @SuppressWarnings("unchecked")
    private int updateListCacheTableOpt(Map<String, Object> data, Api _api, String tableName,
                                        String keyField, Map<String, String> encryDb,
                                        String[] columnNames, boolean print,
                                        SQLiteStatement mSqliteStatement, Map<String, Object> insertKeys,
                                        @Nullable SQLiteStatement statementkeyField) throws SQLiteException {

        // Converts values in place: a Map becomes the map marker plus JSON, and a List becomes the
        // list marker plus JSON. Replacing the value of an existing key does not disturb the
        // keySet iteration. On a serialization error the value's toString is stored instead.
        long startTime = System.currentTimeMillis();

        Set<String> keys = data.keySet();
        for (String key : keys) {
            Object val = data.get(key);
            if (val instanceof Map) {
                try {
                    data.put(key, CACHE_MAP_TRANLATED_SUFFIX + JsonUtils.map2jsonStr((Map) val));
                } catch (Exception e) {
                    data.put(key, val.toString());
                    Logger.w(CacheProxyDb.class, e.getMessage() + "");
                }
            } else if (val instanceof List) {
                try {
                    data.put(key, CACHE_LIST_TRANLATED_SUFFIX + JsonUtils.obj2json(val));
                } catch (Exception e) {
                    data.put(key, val.toString());
                    Logger.w(CacheProxyDb.class, e.getMessage() + "");
                }
            }
        }
        // changeTime, selectTime and sqlTime are instance totals across rows and calls; a print
        // row logs them and resets them.
        long selectStartTime = System.currentTimeMillis();
        changeTime = changeTime + selectStartTime - startTime;
        if (print) {
            Logger.i("dbInsertPer", "JsonUtils.obj2json(val) or JsonUtils.map2jsonStr 1100 耗时 changeTime " + changeTime);
            changeTime = 0;
        }

        try {
            //判断是否需要更新
            //1、通过“_entity_id”和keyField为查询条件,查询表名为tablename中的数据
            //2、是否存在
            if (false == StringUtils.isEmpty(keyField)) {
                // Counts existing rows with this key through the precompiled statement; without
                // that statement the count stays 9999, so the select below always runs.
                String key = data.get(keyField).toString();
                long isExistCount = 9999;
                if (statementkeyField != null) {
                    statementkeyField.bindLong(1, mEntityId);
                    statementkeyField.bindString(2, key);
                    // The member id is bound as a long here, while the select below passes its
                    // text form.
                    statementkeyField.bindLong(3, Long.valueOf(memberId()));
                    isExistCount = statementkeyField.simpleQueryForLong();
                }
                if (isExistCount > 0) {
                    String sql = String.format(
                            "select _cache_seq from %1$s where _entity_id=%2$d and %3$s=? and _member_id=?",
                            tableName, mEntityId, keyField);
                    // Finds the existing row; its _cache_seq is reused so the links keep pointing
                    // at the same row.
                    Cursor cursor = getDb(_api).rawQuery(sql, new String[]{key, memberId()});
                    if (cursor != null) {
                        if (cursor.moveToFirst() == true) {
                            int seq = cursor.getInt(0);
                            StringBuffer sb = new StringBuffer();
                            sb.append(String.format("update %1$s set _member_id='%2$s',_key=?,",
                                    tableName, memberId()));
                            // 这些字段不作为更新参数
                            data.remove("_cache_seq");
                            data.remove("_member_id");
                            data.remove("_key");
                            Object[] diyObj = new Object[data.size() + 1];
                            diyObj[0] = key;
                            // For remaining fields id and _encrypt, member 7 and row 12, this
                            // builds update t set _member_id='7',_key=?,id=?,_encrypt=? where
                            // _cache_seq=12 and _member_id='7', with three values and the key
                            // first.
                            int count = keys.size();
                            int index = 0;

                            for (String field : keys) {
                                sb.append(toDbField(field) + "=?");
                                // Encrypted fields are stored as Base64 text of DbUtil's output;
                                // the _encrypt field receives the bitmask built from the column
                                // names and the encrypt map.
                                if (null != encryDb && encryDb.get(field) != null) {
                                    byte[] encrypt = DbUtil.toEncrypt(
                                            data.get(field), memberId());
                                    diyObj[index + 1] = Base64.encode(encrypt);
                                } else if ("_encrypt".equals(field) == true) {//存储属性
                                    diyObj[index + 1] = DbUtil.generateEncryptInt(
                                            columnNames, encryDb);
                                } else {
                                    diyObj[index + 1] = data.get(field);
                                }
                                // A comma follows every field except the last, so the where clause
                                // comes directly after.
                                if (++index != count) {
                                    sb.append(",");
                                }
                            }
                            StringBuffer sql3 = sb.append(
                                    String.format(
                                            " where _cache_seq=%1$d and _member_id='%2$s'",
                                            seq, memberId()));

                            getDb(_api).execSQL(sql3.toString(), diyObj);
                            cursor.close();

                            return seq;
                        }

                        cursor.close();
                    }
                }

            }

            long costTime = System.currentTimeMillis() - selectStartTime;
            selectTime = selectTime + costTime;
            if (print) {
                Logger.d("dbInsertPer", "判断是否需要更新 1100 耗时 selectTime " + selectTime);
                selectTime = 0;
            }


            // Binds in the key order of insertKeys, the same map getCacheDaoDetailSql iterated to
            // write the placeholders, so position i matches the column written at position i.
            // Every position is bound for every row, so no value carries over from the previous
            // row on this reused statement.
            Iterator<String> itor = insertKeys.keySet().iterator();
            String tkey;
            int i = 1;
            while (itor.hasNext()) {
                tkey = itor.next();
                insertKeys.get(tkey);
                Object val = data.get(tkey);
                //如果不存在插入
                if (val == null) {
                    // Fields the row lacks get the defaults of the bookkeeping columns (0, 0, "0",
                    // 0), or null for data columns.
                    if ("_entity_id".equals(tkey) == true) {
                        mSqliteStatement.bindLong(i, 0);
                    } else if ("_member_id".equals(tkey)) {
                        mSqliteStatement.bindLong(i, 0);
                    } else if ("_key".equals(tkey)) {
                        mSqliteStatement.bindString(i, "0");
                    } else if ("_tick".equals(tkey)) {
                        mSqliteStatement.bindLong(i, 0);
                    } else {
                        mSqliteStatement.bindNull(i);
                    }
                } else {
                    //插入定义key对应的值
                    Object diyObj = null;
                    diyObj = getEncryptData(encryDb, columnNames, tkey, val);
                    // Long and Integer bind as integers and Double as a real; anything else,
                    // including Boolean and the Base64 output, binds as its toString text.
                    if (diyObj instanceof Long) {
                        mSqliteStatement.bindLong(i, (Long) diyObj);
                    } else if (diyObj instanceof Integer) {
                        mSqliteStatement.bindLong(i, (Integer) diyObj);
                    } else if (diyObj instanceof Double) {
                        mSqliteStatement.bindDouble(i, (Double) diyObj);
                    } else {
                        mSqliteStatement.bindString(i, diyObj.toString());
                    }
                }
                i++;
            }

            // executeInsert returns the new rowid, which is _cache_seq, narrowed to int.
            long result = mSqliteStatement.executeInsert();
            if (result != -1) {
                return (int) result;
            }

            // 插入失败时查询已存在数据的_cache_seq
            if (!StringUtils.isEmpty(keyField)) {
                Logger.d("dbInsertPer", "is update not insert  should select _cache_seq ");
                String key = data.get(keyField).toString();
                String sql = String.format(
                        "select _cache_seq from %1$s where _entity_id=%2$d and %3$s=? and _member_id=?",
                        tableName, mEntityId, keyField);
                Cursor cursor = getDb(_api).rawQuery(sql, new String[]{key, memberId()});
                if (cursor != null) {
                    if (cursor.moveToFirst() == true) {
                        int seq = cursor.getInt(0);
                        cursor.close();
                        return seq;
                    }
                    cursor.close();
                }
            }
            return 0;
        } catch (SQLiteException e) {
            Logger.w("dbInsertPer", "插入缓存数据执行sql语句出现问题，会重试" + e.getMessage());
            throw e;

        } catch (Exception ex) {
            Logger.w("dbInsertPer", "注意同一个表的数据类型一定要一致。 " + ex.getMessage());
            return 0;
        } finally {
            // Runs on every exit, including the early return of the update branch.
            sqlTime = sqlTime + System.currentTimeMillis() - selectStartTime;
            if (print) {
                Logger.d("dbInsertPer", "执行具体的数据插入操作 1100 耗时 sqlTime " + sqlTime);
                sqlTime = 0;
            }
        }
    }

    /**
     * 保存列表数据
     *
     * @param dt 列表数据
     * @param _api api
     * @param tick tick
     * @param tableName tableName
     * @param keyField keyField
     * @param encrypt encrypt
     * @param columnNames 缓存表的字段名
     * @return 保存的行的主键
     */
    private int updateListCacheTable(Map<String, Object> dt, Api _api,
                                     long tick, String tableName, String keyField,
                                     List<String> encrypt, String[] columnNames) throws SQLiteException {
        //取得数据
        Set<String> keys = dt.keySet();
        for (String key : keys) {
            Object val = dt.get(key);
            if (val instanceof Map) {
                try {
                    dt.put(key, CACHE_MAP_TRANLATED_SUFFIX + JsonUtils.map2jsonStr((Map) val));
                } catch (Exception e) {
                    dt.put(key, val.toString());
                    Logger.w(CacheProxyDb.class, e.getMessage() + "");
                }
            } else if (val instanceof List) {
                try {
                    dt.put(key, CACHE_LIST_TRANLATED_SUFFIX + JsonUtils.obj2json(val));
                } catch (Exception e) {
                    dt.put(key, val.toString());
                    Logger.w(CacheProxyDb.class, e.getMessage() + "");
                }
            }
        }
        try {
            //判断是否需要更新
            //1、通过“_entity_id”和keyField为查询条件,查询表名为tablename中的数据
            //2、是否存在
            String key = "";
            if (false == StringUtils.isEmpty(keyField)) {
                // keyField must be present in dt; its value through toString is both the lookup
                // value and the new _key.
                key = dt.get(keyField).toString();
                String sql = String
                        .format("select _cache_seq from %1$s where _entity_id=%2$d and %3$s=? and _member_id=?",
                                tableName, mEntityId, keyField);
                Cursor cursor = getDb(_api).rawQuery(sql, new String[]{key, memberId()});
                if (cursor != null) {
                    if (cursor.moveToFirst() == true) {
                        int seq = cursor.getInt(0);
                        StringBuffer sb = new StringBuffer();
                        sb.append(String
                                .format("update %1$s set _member_id='%2$s',_key=?,",
                                        tableName, memberId()));
                        // One slot for the key plus one for each field of dt, matching the
                        // placeholders added below.
                        Object[] diyObj = new Object[dt.size() + 1];
                        diyObj[0] = key;
                        int index = 1;


                        for (String field : keys) {
                            sb.append(toDbField(field) + "=?,");
                            if (null != encrypt && encrypt.contains(field) == true) {
                                byte[] encrypted = DbUtil.toEncrypt(dt.get(field), memberId());
                                diyObj[index] = Base64.encode(encrypted);
                            } else if ("_encrypt".equals(field) == true) {
                                diyObj[index] = DbUtil.generateEncryptInt(columnNames, encrypt);
                            } else {
                                diyObj[index] = dt.get(field);
                            }
                            index++;
                        }
                        // Every field is followed by =?, so the literal _tick assignment closes
                        // the list without a dangling comma.
                        StringBuffer sql3 = sb.append(String.format("_tick='%1$d' where _cache_seq=%2$d and _member_id='%3$s'",
                                tick, seq, memberId()));
                        getDb(_api).execSQL(sql3.toString(), diyObj);
                        cursor.close();

                        return seq;
                    }

                    cursor.close();
                }

            }

            StringBuffer insertSql = new StringBuffer();
            insertSql.append(String.format("insert into %1$s (_entity_id,_member_id,_key,", tableName));
            StringBuffer insertSqlValues = new StringBuffer();
            // _entity_id and _member_id are written as literals; the key is the first bound value.
            insertSqlValues.append(String.format(" values (%1$d,'%2$s',?,", mEntityId, memberId()));
            Object[] diyObj = new Object[dt.size() + 1];
            diyObj[0] = key;

            int index = 1;
            for (String field : keys) {
                insertSql.append(toDbField(field) + ",");
                insertSqlValues.append("?,");
                if (null != encrypt && encrypt.contains(field) == true) {
                    byte[] encrypted = DbUtil.toEncrypt(dt.get(field), memberId());
                    diyObj[index] = Base64.encode(encrypted);
                } else if ("_encrypt".equals(field) == true) {
                    diyObj[index] = DbUtil.generateEncryptInt(columnNames, encrypt);
                } else {
                    diyObj[index] = dt.get(field);
                }

                index++;
            }

            // For fields a and b, member 7 and tick 5, the statement becomes insert into t
            // (_entity_id,_member_id,_key,a,b,_tick) values (0,'7',?,?,?,5), where 0 is this
            // instance's entity id.
            insertSql.append("_tick)").append(insertSqlValues.append(tick + ")"));
            getDb(_api).execSQL(insertSql.toString(), diyObj);

            // last_insert_rowid belongs to the connection, so the select returns the rowid of the
            // insert just made; the from clause yields that value once per table row, and only the
            // first is read.
            String seqSql = "select last_insert_rowid() from " + tableName;

            Cursor cursor = getDb(_api).rawQuery(seqSql, null);
            if (cursor != null) {
                if (cursor.moveToFirst() == true) {
                    int seq = cursor.getInt(0);
                    cursor.close();
                    return seq;
                } else {
                    cursor.close();
                    Logger.e(getClass(), "no rowid found");
                }
            }
            return 0;
        } catch (SQLiteException e) {
            throw e;
        } catch (Exception e) {
            String msg = e.getMessage();
            Logger.w(CacheProxyDb.class, msg + "");
        }

        return 0;
    }

    public void addInformWithApiNs(Api _api, String informParam) {
        // Upserts into cp_inform keyed by namespace and name: an existing row gets the new param,
        // otherwise a row is inserted with the default entity_id. The count and the update ignore
        // entity_id, so one param is shared by every entity for the api.
        Lock mSyncLock = getSyncLock(_api);
        mSyncLock.lock();
        try {
            Object[] objs = {informParam, _api.ns, _api.name};
            // objs follows the placeholder order of the update, and objs2 that of the insert.
            Object[] objs2 = {_api.ns, _api.name, informParam};
            // 1 查询返回行数
            String sql = "select count(*) from cp_inform where api_ns=\"" + _api.ns + "\" and api_name=\"" + _api.name + "\"";
            Cursor cursor = getDb(_api).rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst() == true && cursor.getInt(0) > 0) {
                    getDb(_api).execSQL
                            ("update cp_inform set param=? where api_ns=? and api_name=?", objs);
                } else {
                    getDb(_api).execSQL
                            ("insert into cp_inform(api_ns,api_name,param) values(?,?,?)", objs2);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }

    }

    @Deprecated
    private boolean doDetailRequestExpired(String request, Api api) {
        // Reads expire by request. A missing row gives "", which fails to parse and therefore
        // counts as expired, as does any non-number; a parsed value counts as expired only when it
        // is at or before the current second.
        String expireField = detailCacheField(kNdCacheFieldExpire, request, api, "0");
        if (expireField == null) {
            return true;
        }
        try {
            long expire = Long.valueOf(expireField);
            return isDateExpire(expire);
        } catch (Exception e) {
            return true;
        }
    }

    private boolean doDetailRequestExpiredUnLock(String request, Api api) {
        // Unlocked counterpart, with the same rules for missing and unparsable values.
        String expireField = detailCacheFieldUnLock(kNdCacheFieldExpire, request, api, "0");
        if (expireField == null) {
            return true;
        }
        try {
            long expire = Long.valueOf(expireField);
            return isDateExpire(expire);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 取得cp_inform表中的所有记录
     *
     * @return InforMaps
     */
    private List<Map<String, Object>> doInformList(Api api) {
        // Returns every cp_inform row of the database, whatever its entity_id, with param exposed
        // under the key api_param.
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();

        List<Map<String, Object>> infomaps = new ArrayList<Map<String, Object>>();
        try {
            Map<String, Object> infomap;
            String sql = "select * from cp_inform ";
            Cursor cursor = getDb(api).rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst() == true) {
                    do {
                        infomap = new HashMap<String, Object>();
                        infomap.put("api_ns", cursor.getString(cursor.getColumnIndex("api_ns")));
                        infomap.put("api_name", cursor.getString(cursor.getColumnIndex("api_name")));
                        infomap.put("api_param", cursor.getString(cursor.getColumnIndex("param")));
                        infomaps.add(infomap);
                    } while (cursor.moveToNext() == true);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }

        return infomaps;
    }

    // tick is set on every page of request for the current member.
    private void doUpdateTickForListRequest(long tick, String request, Api api) {
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();

        try {
            String sql = "update cp_list_request_mstr set tick=" + tick
                    + " where request='" + request + "'"
                    + " and _member_id=" + memberId();

            getDb(api).execSQL(sql);
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }

    }

    // Writes one placeholder per key in the map's iteration order: keys a and b give insert into t
    // ( a,b) values (?,?). As a plain insert, it fails on a duplicate under checkKeyField's unique
    // index instead of replacing the row.
    private String getCacheDaoDetailSql(Map<String, Object> data, String tableName) {
        Set<String> keySet = data.keySet();
        StringBuffer sql = new StringBuffer();
        sql.append(String.format("insert into %1$s ( ", tableName));
        StringBuffer sqlEnd = new StringBuffer();
        sqlEnd.append(" values (");

        int count = 0;
        int keyCount = keySet.size();
        for (String key : keySet) {
            count++;
            sql.append(toDbField(key));
            sqlEnd.append("?");
            if (count != keyCount) {
                sql.append(",");
                sqlEnd.append(",");
            }
        }
        sql.append(")").append(sqlEnd.append(")"));
        return sql.toString();
    }

    // Deletes the link rows first, selected through the master rows that the next step removes;
    // then the master rows and detail rows of the namespace, all for the current member.
    private void doDeleteCacheForApiNs(String apiNs, Api api) {
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();

        try {
            String linkSql = "delete from cp_list_requestd_det where request_seq in (select req from cp_list_request_mstr where api_ns='"
                    + apiNs + "'" + " and _member_id=" + memberId() + ")";
            getDb(api).execSQL(linkSql);

            deleteCacheForApiNs("cp_list_request_mstr", apiNs, api);

            String detailSql = "delete from cp_detail_cache where api_ns='" + apiNs + "'" + " and member_id='" + memberId() + "'";
            getDb(api).execSQL(detailSql);

        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage() + "");
        } finally {
            mSyncLock.unlock();
        }

    }

    // Purges entries whose expiry passed more than 30 days (2,592,000 seconds) ago: at second
    // 3,000,000 the threshold is 408,000. The expire value 0 written by setExpireForApi is below
    // any such threshold.
    private void doDeleteExpiredTempCache(Api api) {
        Lock mSyncLock = getSyncLock(api);
        mSyncLock.lock();

        long current = System.currentTimeMillis();
        current = current / 1000L;
        try {
            // 过期超过30天的缓存
            long timeParam = current - (30L * 24L * 60L * 60L);
            try {
                String sbSql = "select req,entity_id, api_ns, api_name from cp_list_request_mstr where expire<"
                        + timeParam;
                Cursor cursor = getDb(api).rawQuery(sbSql, null);
                // One Api object is reused for every expired row; it carries the caller's
                // extendInfo, so deleteUnUsedListCache looks in the same database.
                Api listApi = new Api();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int req = cursor.getInt(cursor.getColumnIndex("req"));
                        int tempEntityId = cursor.getInt(cursor.getColumnIndex("entity_id"));
                        listApi.ns = cursor.getString(cursor.getColumnIndex("api_ns"));
                        listApi.name = cursor.getString(cursor.getColumnIndex("api_name"));
                        if (api != null && api.extendInfo != null) {
                            listApi.extendInfo = api.extendInfo;
                        }

                        // For each expired master row, its links are deleted first and then the
                        // row itself; after that, data rows that no request of that entity and api
                        // still links are removed.
                        String sql = String.format("delete from cp_list_requestd_det where request_seq=%1$d", req);
                        getDb(api).execSQL(sql);

                        String sql1 = String.format("delete from cp_list_request_mstr where req=%1$d", req);
                        getDb(api).execSQL(sql1);

                        deleteUnUsedListCache(listApi, tempEntityId);
                    }
                    cursor.close();
                    // Detail rows are purged by the same threshold, after the list rows.
                    String sbSql2 = "delete from cp_detail_cache where expire<" + timeParam;
                    getDb(api).execSQL(sbSql2);
                }
            } catch (Exception e) {
                Logger.w(getClass(), e.getMessage() + "");
            }
        } finally {
            mSyncLock.unlock();
        }

    }

    // Removes every page and lastSeq of request for the current member. Links are deleted before
    // master rows because the link delete selects from them.
    private void doDeleteListCacheWithRequest(String request, Api api) {

        String sql = String.format(
                "delete from cp_list_requestd_det where request_seq in (select req from cp_list_request_mstr where request='%1$s' and _member_id=%2$s)",
                request, memberId());
        getDb(api).execSQL(sql);

        String sql1 = String.format("delete from cp_list_request_mstr where request='%1$s' and _member_id=%2$s", request, memberId());
        getDb(api).execSQL(sql1);

    }

    /**
     * 删除已没有请求对应的列表缓存
     *
     * @param api api
     * @param soruceEntityId sourceEntityId
     */
    private void deleteUnUsedListCache(Api api, int soruceEntityId) {
        // Deletes the entity's rows of the api table that no link under any master row of the same
        // entity and api still points to; a table that does not exist is skipped.
        boolean exist = existCacheTable(api);
        if (exist) {
            String tableName = tableNameForApi(api);
            String detailSql = String
                    .format("delete from %1$s where _entity_id=%2$d and _cache_seq not in (select cache_seq from cp_list_requestd_det,cp_list_request_mstr where entity_id=%3$d and " + "request_seq=cp_list_request_mstr.req and api_ns='%4$s' and api_name='%5$s')"
                            , tableName, soruceEntityId, soruceEntityId, api.ns, api.name);
            getDb(api).execSQL(detailSql);
        }
    }

    private void alterEncryptColumn(String tableName, String fieldName,
                                    Map<String, String> encryDb, String tmpType, Api api) {
        // Acts only when the field is listed for encryption and its type is not already varchar.
        if (null != encryDb && encryDb.isEmpty() == false
                && "varchar".equals(tmpType) == false
                && encryDb.containsKey(fieldName)) {
            String sql = "alter table " + tableName + " alter column "
                    + toDbField(fieldName) + " varchar not null";
            getDb(api).execSQL(sql);
        }
    }

    // Opens a select * only to read the column list; the cursor is closed in finally, and null is
    // returned when no cursor comes back.
    private String[] getColumnNames(String tableName, Api api) {

        String sql = "select * from " + tableName;
        Cursor cursor = getDb(api).rawQuery(sql, null);
        if (cursor != null) {
            try {
                return cursor.getColumnNames();
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 根据传入的数据库参数,获取对应的数据库实例,如果没有指定数据库名,则获取sdk默认的数据库
     */
    private ExtendSQLiteDb getDb(Api api) {
        String dbName = getDBName(api);
        // A null, empty or blank dbName selects the default database.
        return TextUtils.isEmpty(dbName) || dbName.trim().isEmpty() ? DbManager.instance().getExtendDb() : DbManager.instance().getExtendDb(dbName);
    }

    @Nullable
    private String getDBName(Api api) {
        // Only a String dbName counts; a value of any other type falls back to the default
        // database.
        if (api != null) {
            Map<String, Object> ext = api.extendInfo;

            if (ext != null) {
                Object dbName = ext.get("dbName");

                if (dbName != null && dbName instanceof String) {
                    return dbName.toString();
                }
            }
        }
        return null;
    }

    /**
     * 取得要写入的字段值:加密字段返回加密后的Base64串,_encrypt字段返回加密标志位,其它原样返回
     *
     * @param encryDb 需要加密的字段
     * @param names 缓存表的字段名
     * @param tkey 字段名
     * @param val 字段值
     * @return 写入的值
     */
    private Object getEncryptData(Map<String, String> encryDb, String[] names,
                                  String tkey, Object val) {
        // Shared by the bind step: encrypted fields become Base64 text, the _encrypt field becomes
        // its bitmask, and other values pass through unchanged.
        Object obj = null;
        if (null != encryDb && encryDb.get(tkey) != null) {
            byte[] encrypted = DbUtil.toEncrypt(val, memberId());
            obj = Base64.encode(encrypted);
        } else if ("_encrypt".equals(tkey) == true) {
            obj = DbUtil.generateEncryptInt(names, encryDb);
        } else {
            obj = val;
        }
        return obj;
    }

    private Lock getSyncLock(Api api) {
        // Keeps one ReentrantLock per database name, created on first request under the lockMap
        // monitor and kept for the object's lifetime; blank names share mDefaultSyncLock. The map
        // belongs to this instance, so two instances using the same database name hold different
        // locks. Reentrancy lets locked methods call other locking methods on the same thread.
        String mSqlDb = getDBName(api);
        if (TextUtils.isEmpty(mSqlDb) || mSqlDb.trim().isEmpty()) {
            return mDefaultSyncLock;
        } else {
            synchronized (lockMap) {
                Lock mSynLock = lockMap.get(mSqlDb);
                if (mSynLock == null) {
                    mSynLock = new ReentrantLock();
                    lockMap.put(mSqlDb, mSynLock);
                }
                return mSynLock;
            }
        }

    }

    private boolean isEncrypt(Map<String, String> encrypto, String keys) {
        // A null map means no field is encrypted.
        if (encrypto != null && encrypto.containsKey(keys)) {
            return true;
        } else {
            return false;
        }
    }

    private Map<String, String> list2Map(List<String> encrypt) {
        // A null list stays null, which callers read as no encryption; duplicate names collapse
        // into one entry.
        Map<String, String> map = null;
        if (encrypt != null) {
            map = new HashMap<String, String>();
            for (String str : encrypt) {
                map.put(str, str);
            }
        }
        return map;
    }

}
