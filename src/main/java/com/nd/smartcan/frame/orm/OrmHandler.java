/*
 * Keeps process-wide ORM helpers: one default helper plus a map from path to helper. Creating,
 * looking up and releasing helpers all happen under the OrmHandler.class lock; only the
 * default-path check in initialize reads outside it. The application context saved by initialize
 * or setAppContext lets the lookup methods create helpers on demand. Release methods clear each
 * helper's registration record and drop the references.
 */
package com.nd.smartcan.frame.orm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Orm框架处理类
 */
public final class OrmHandler {
    /**
     * 默认的数据库路径
     * */
    private static volatile OrmDatabaseHelper sDefaultOrmDatabaseHelper;
    /**
     * 不同路径的数据库
     * */
    private static Map<String,OrmDatabaseHelper> sOrmDatabaseHelperMap = new HashMap<>();
    /**
     * Set by initialize and setAppContext and cleared by releaseResource(). On-demand creation
     * passes it to initialize, which throws IllegalArgumentException when it is null.
     */
    private static Context mAppContext;

    /**
     * Orm框架初始化动作
     *
     * @param context 上下文
     */
    public static void initialize(final Context context) {
        // A null path selects the default database.
        initialize(context,null);
    }

    // 私有化防止被初始化
    private OrmHandler() {
    }


    /**
     * Stores the context without creating any helper, so later getOrmDatabaseHelper calls can
     * create one on demand.
     */
    public static void setAppContext(final Context context) {
        if(context == null){
            throw new IllegalArgumentException("setAppContext 框架初始化OrmHandler发现参数context是null");
        }
        mAppContext = context.getApplicationContext();
    }

    /**
     * Orm框架初始化动作<br>
     *
     * @param context 上下文
     * @param path    路径
     */
    public static void initialize(Context context, String path) {
        // 默认数据库初始化
        if (path == null || path.trim().length() == 0) {
            // Fast path outside the lock; the field is volatile, so a helper published by another
            // thread is seen here. Calls with a non-blank path always take the lock.
            if(sDefaultOrmDatabaseHelper!= null){
                return;
            }
        }

        synchronized (OrmHandler.class) {
            if(context == null){
                throw new IllegalArgumentException("框架初始化OrmHandler发现参数context是null");
            }
            // Each call replaces the stored context.
            final Context appContext = context.getApplicationContext();
            mAppContext = appContext;
            // 默认数据库路径
            if(path == null || path.trim().length() == 0){
                if (sDefaultOrmDatabaseHelper == null) {
                    sDefaultOrmDatabaseHelper = OrmDatabaseHelper.getHelper(appContext,null);
                }
            }
            // 指定路径数据库
            else{
                // The key is the path exactly as passed, but getHelper trims it. So "db1" and "
                // db1 " become two entries whose two helpers open the same file.
                OrmDatabaseHelper ormDatabaseHelper = sOrmDatabaseHelperMap.get(path);
                if(ormDatabaseHelper == null){
                    ormDatabaseHelper = OrmDatabaseHelper.getHelper(appContext,path);
                    sOrmDatabaseHelperMap.put(path,ormDatabaseHelper);
                }

            }
        }

    }

    /**
     * Orm框架初始化动作<br>
     */
    @Deprecated
    public static void initialize(final Context context, String path, boolean isUseDifInPro) {
        // The isUseDifInPro flag is ignored.
        initialize(context,path);
    }

    /**
     * 获取默认的OrmDatabaseHelper
     * */
    public static OrmDatabaseHelper getOrmDatabaseHelper() {
        // Creates the default helper on demand from the stored context; if none is stored,
        // initialize throws. The lock is reentrant, so the nested lock in initialize does not
        // block.
        synchronized (OrmHandler.class) {
            if (sDefaultOrmDatabaseHelper == null) {
                initialize(mAppContext);
            }
            return sDefaultOrmDatabaseHelper;
        }
    }

    /**
     * 注册表到默认数据库，用于自动建表
     * <p>
     * 1. 默认数据库需要已经初始化完成
     * </p>
     * */
    public static void registerOrmClass(Class<?> clsz){
        // Unlike getOrmDatabaseHelper, this does not create the default helper and throws if it is
        // missing.
        synchronized (OrmHandler.class){
            if(sDefaultOrmDatabaseHelper == null){
                throw new IllegalArgumentException("框架初始化OrmHandler还没有完成");
            }
            sDefaultOrmDatabaseHelper.registerOrmClass(clsz);
        }
    }

    /**
     * 注册表，用于自动建表
     * <p>
     * 1. 这个表需要有Orm框架中的注解的内容添加
     * 2. 同一个路径下创建同一个表只创建一次
     * </p>
     * @param clsz 表对象
     * @param path 路径
     * @param isUseDefaultParam 是否使用默认的数据库
     * @deprecated 请使用两个参数的方法，即 registerOrmClass(Class<?> clsz, String path)
     */
    @Deprecated
    public static void registerOrmClass(Class<?> clsz,String path,boolean isUseDefaultParam) {
        // The isUseDefaultParam flag is ignored.
        registerOrmClass(clsz,path);
    }


    /**
     * 注册表，用于自动建表
     * <p>
     * 1. 这个表需要有Orm框架中的注解的内容添加
     * 2. 同一个路径下创建同一个表只创建一次
     * </p>
     * @param clsz 表对象
     * @param path 路径
     */
    public static void registerOrmClass(Class<?> clsz,String path) {
        synchronized (OrmHandler.class){
            // Lazily creates the helper for the path. For a null or blank path, the default helper
            // is used.
            OrmDatabaseHelper ormDatabaseHelper = getOrmDatabaseHelper(path);
            if(ormDatabaseHelper == null){
                throw new IllegalArgumentException("没有找到数据库路径是"+path+" 请确认依据成功初始化");
            }
            // Runs under the class lock, which serializes use of the helper's HashMap for callers
            // that go through this class.
            ormDatabaseHelper.registerOrmClass(clsz);
        }
    }

    /**
     * 获取指定路径的OrmDatabaseHelper
     * @param path 数据库路径
     * @param isUseDefaultParam 是否使用默认数据库进行处理
     * @deprecated
     *  请使用一个参数的方法，即 getOrmDatabaseHelper(String)
     */
    @Deprecated
    public static OrmDatabaseHelper getOrmDatabaseHelper(String path,boolean isUseDefaultParam) {
        return getOrmDatabaseHelper(path);
    }

    /**
     * 获取指定路径的OrmDatabaseHelper
     * */
    public static OrmDatabaseHelper getOrmDatabaseHelper(String path) {
        synchronized (OrmHandler.class) {
            if (sOrmDatabaseHelperMap == null) {
                return null;
            }else{
                OrmDatabaseHelper ormDatabaseHelper = sOrmDatabaseHelperMap.get(path);
                // A null or blank path is never stored as a key, so it always reaches here;
                // initialize then makes sure the default helper exists and the default is
                // returned.
                if( ormDatabaseHelper == null){
                    initialize(mAppContext,path);
                    if (path == null || path.trim().length() == 0) {
                        return sDefaultOrmDatabaseHelper;
                    }
                    return sOrmDatabaseHelperMap.get(path);
                }else{
                    return ormDatabaseHelper;
                }
            }
        }
    }
    /**
     * 释放orm相关资源
     * */
    public static void releaseResource(){
        // Releases only the default helper and forgets the context. Per-path helpers stay, and
        // later on-demand creation throws until a context is supplied again.
        synchronized (OrmHandler.class){
            if(sDefaultOrmDatabaseHelper != null){
                sDefaultOrmDatabaseHelper.releaseHelper();
            }
            sDefaultOrmDatabaseHelper = null;
            mAppContext = null;
        }
    }

    /**
     * 释放orm相关资源
     * @param path 路径名称
     * @param isUseDefaultParam 是否使用默认数据库
     * @deprecated 请使用一个参数的方法，即 releaseResource(String dbName)
     * */
    @Deprecated
    public static void releaseResource(String path,boolean isUseDefaultParam){
        releaseResource(path);
    }

    /**
     * 释放orm相关资源
     * @param path 路径名称
     * */
    public static void releaseResource(String path){
        synchronized (OrmHandler.class){
            // If no helper exists for the path yet, nothing is released.
            OrmDatabaseHelper ormDatabaseHelper = sOrmDatabaseHelperMap.get(path);
            if(ormDatabaseHelper != null){
                ormDatabaseHelper.releaseHelper();
                sOrmDatabaseHelperMap.remove(path);
            }
        }
    }

    /**
     * 释放所有orm相关资源
     * <p>
     * 前提：已经调用了 getOrmDatabaseHelper ，或者 registerOrmClass
     * </p>
     * */
    public static void releaseResourceAll(){
        // Iterates over a copy of the keys so entries can be removed in the loop. The default
        // helper and the stored context are left untouched.
        synchronized (OrmHandler.class){
            if(sOrmDatabaseHelperMap != null){
                Set<String> allPath = sOrmDatabaseHelperMap.keySet();
                if(allPath != null && sOrmDatabaseHelperMap.size()>0){
                    // 逐个数据库释放启动相关的数据库句柄（遍历副本，避免边遍历边删除）
                    for(String s : new ArrayList<>(allPath)){
                        OrmDatabaseHelper ormDatabaseHelper = sOrmDatabaseHelperMap.remove(s);
                        if(ormDatabaseHelper != null){
                            ormDatabaseHelper.releaseHelper();
                        }
                    }
                }
            }
        }
    }
}
