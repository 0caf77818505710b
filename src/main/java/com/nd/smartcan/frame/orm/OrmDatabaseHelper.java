/*
 * Works as an OrmLite SQLite open helper. It picks a database file name, moves any existing file
 * into the storage directory and opens the database there. Tables are not built in onCreate or
 * onUpgrade; each entity class gets its table created or upgraded the first time registerOrmClass
 * sees it, and a RuntimeExceptionDao for that class is returned. A map records which classes were
 * handled. releaseHelper clears that map, so the next registration runs the upgrade again. close()
 * only logs and reports the call stack.
 */
package com.nd.smartcan.frame.orm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.helper.UploadExceptionUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.BootStorageUtil;
import com.nd.smartcan.frame.js.JsSdkError;
import com.nd.smartcan.frame.orm.ormutil.AnnotationUtils;
import com.nd.smartcan.frame.orm.ormutil.DatabaseTableUtils;
import com.nd.smartcan.frame.orm.ormutil.OrmHelper;
import com.nd.smartcan.frame.orm.ormutil.SQLiteMaster;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带数据库路径
 */
public final class OrmDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    // 已注册的数据表
    private Map<Class<?>, Boolean> haveRegister = new HashMap<>();

    // 数据库名称
    private static final String DATABASE_NAME_PREFIX = "smartcanOrmAutoCreate";
    private static final String DATABASE_NAME_SUFFIX = ".db";
    /**
     * Mutable: getHelper's default branch sets it before OpenHelperManager builds the helper
     * through the one-argument constructor, which reads it, so that order must hold.
     */
    private static String DATABASE_NAME = DATABASE_NAME_PREFIX+DATABASE_NAME_SUFFIX;

    // 数据库版本
    private static final int DATABASE_VERSION = 1;

    /**
     * 获取默认的数据库名称
     * @param context 上下文
     * */
    private static String getDefaultDbName(Context context){
        // 获取当前进程名
        String curProcessName = Tools.getCurProcessName(context);
        String pkgName = context.getPackageName();
        // A null process name counts as the main process. With package "a.b", process "a.b:sync"
        // gives suffix "sync" and file "smartcanOrmAutoCreate_sync.db". Process "x.y" does not
        // start with "a.b:", so the whole name is used with its dots removed, giving
        // "smartcanOrmAutoCreate_xy.db".
        boolean isMainProcess = curProcessName == null || TextUtils.equals(curProcessName, pkgName);
        // 是否是多进程
        if(!isMainProcess){
            // 进程后缀
            String processSuffix = curProcessName.startsWith(pkgName+":")?
                    curProcessName.replace(pkgName+":", ""):curProcessName;
            // 去除进程后缀中的 .
            String pkgSuffix = processSuffix.replace(".", "");
            // 利用不同进程起不同名称的数据库
            return DATABASE_NAME_PREFIX+"_"+pkgSuffix+DATABASE_NAME_SUFFIX;
        }
        return DATABASE_NAME;
    }


    public OrmDatabaseHelper(Context context) {
        // Uses the storage context and whatever DATABASE_NAME holds at the moment of construction.
        super(BootStorageUtil.getStorageContext(context), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public OrmDatabaseHelper(Context context, String dbPathName) {
        // Uses the given context as passed and the given name or path as the file.
        super(context, dbPathName, null, DATABASE_VERSION);
    }


    /**
     * The isUseDifInPro flag is ignored.
     */
    @Deprecated
    public static OrmDatabaseHelper getHelper(Context context,String dbName,boolean isUseDifInPro) {
        return getHelper(context,dbName);
    }


    /**
     * 这是全局的SQLHelper
     * */
    public static OrmDatabaseHelper getHelper(Context context,String dbName) {
        // In the non-default branch a new helper is built on every call with the trimmed name;
        // caching per path is left to the caller.
        boolean isUseDefault = OrmHelper.checkIsUseDefaultDbName(dbName);
        OrmDatabaseHelper helper;
        Logger.d(TAG,"当前dbName ："+dbName+",是否使用默认数据库："+ isUseDefault);
        if(!isUseDefault){
            // 1. 打印日志
            Logger.d("BootStorageUtil","OrmDatabaseHelper getHelper");
            // The move runs before the helper is constructed, so the helper opens the file only
            // after the move has been done.
            Context storageContext = BootStorageUtil.getStorageContext(context);

            // 2. 把当前dbName下的原有数据库移动到指定的目录下
            BootStorageUtil.moveDatabaseFrom(context,dbName.trim());

            // 3. 初始化OrmDatabaseHelper
            helper = new OrmDatabaseHelper(storageContext,dbName.trim());
        }else{
            // 1. 打印日志
            Logger.d("BootStorageUtil","OrmDatabaseHelper getHelper");
            Context storageContext = BootStorageUtil.getStorageContext(context);
            // 2. 把当前dbName下的原有数据库移动到指定的目录下
            DATABASE_NAME = getDefaultDbName(storageContext);
            BootStorageUtil.moveDatabaseFrom(context,DATABASE_NAME);
            // 3. 初始化OrmDatabaseHelper
            helper = OpenHelperManager.getHelper(storageContext.getApplicationContext(), OrmDatabaseHelper.class);
        }
        // 系统对象需要，加载
        helper.getDaoHandler(SQLiteMaster.class);
        return helper;
    }


    /**
     * Left empty because each table is created when its class is registered, so a new file starts
     * with no tables.
     */
    @Override
    @SuppressLint("Recycle")
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Do nothing
    }

    /**
     * The version stays at 1; schema changes come from DatabaseTableUtils.upgradeTable for each
     * registered class.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Do nothing
    }


    /**
     * Logs a warning with the current call stack and uploads that stack with a JsSdkError code.
     * Any exception raised here is caught and logged, so callers never see it.
     */
    private static void logWatch(String tag,String msg){
        try{
            Logger.w(tag,"暂时增加日志，用于排查异常，排查后移除相关代码 "+msg);
            // 获取栈信息
            String stack = Log.getStackTraceString(new Throwable());
            // 上报错误信息
            Logger.w(tag,stack);
            UploadExceptionUtils.uploadException(
                    "mafgradle",
                    JsSdkError.getInstance().getCode(1017),
                    stack,
                    new Exception(),
                    null,
                    null,
                    null);
        }catch (Exception e){
            Logger.e(tag,e.getMessage());
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }


    /**
     * Does not call super.close(), so the connection source and database stay open; the call is
     * only logged and reported.
     */
    @Override
    public void close() {
        logWatch(TAG," close()");
    }

    /**
     * 数据库表注册
     * 1、注册的表系统会自动创建
     * 2、同一张表在程序的生命周期中只注册一次（避免反复执行  数据库表的创建和更新 的工作）
     * 3、创建成功后会返回对应的 Dao 操作句柄（返回 NULL 说明传入的写法有误）
     */
    public <D extends RuntimeExceptionDao<T, ?>, T>  D registerOrmClass(Class<T> clazz) {
        // Null, or a class without table annotations, gets null and not a DAO.
        if(clazz == null || !AnnotationUtils.classHasAnnotations(clazz)){
            Logger.e("OrmDao", "当前的类没有相应的数据库表注解或者为空");
            return null;
        }
        // The upgrade runs once per class for each helper instance until releaseHelper clears the
        // map. The class is marked even when the upgrade failed, because createOrUpdateTable
        // swallows SQLException, so a failed upgrade is not retried before a release.
        if(!haveRegister.containsKey(clazz)){
            createOrUpdateTable(clazz);
            haveRegister.put(clazz,true);
        }
        return getDaoHandler(clazz);
    }

    /**
     * 初始化或者升级某张表
     * <p>
     * 1、如果这张表还没有创建，会新建表
     * 2、如果已经有了，自动根据类的字段结构更新表结构
     * </p>
     * */
    private void createOrUpdateTable(Class<?> clazz) {
        if (clazz != null) {
            try {
                // A SQLException is logged and swallowed; the caller gets no signal.
                DatabaseTableUtils.upgradeTable(getWritableDatabase(), getConnectionSource(), clazz);
            } catch (SQLException e) {
                Logger.e(TAG, "createOrUpdateTable 单个 error " + e.getMessage());
            }
        }
    }

    /**
     * 初始化或者升级多张表<br>
     * 1、如果某张表还没有创建，会新建表<br>
     * 2、如果已经有了，自动根据类的字段结构更新表结构<br>
     * */
    private void createOrUpdateTable(List<Class<?>> clazz) {
        if (clazz != null) {
            // Each class is upgraded on its own, so one failure does not stop the rest; a null
            // list does nothing.
            for (Class<?> c : clazz) {
                try {
                    DatabaseTableUtils.upgradeTable(getWritableDatabase(), getConnectionSource(), c);
                } catch (SQLException e) {
                    Logger.e(TAG, "createOrUpdateTable error " + e.getMessage());
                }
            }
        }
    }

    /**
     * 获取 Helper Dao（比如 CRUD 操作）
     */
    @SuppressWarnings({ "unchecked" })
    private <D extends RuntimeExceptionDao<T, ?>, T> D getDaoHandler(Class<T> clazz) {
        // The unchecked cast means the caller's expected DAO type is trusted as it is.
        return (D) getRuntimeExceptionDao(clazz);
    }

    /**
     * 释放所有表的资源
     *
     * */
    public void releaseHelper(){
        // Clears only the registration record and does not close the database; the next
        // registerOrmClass for a class upgrades its table again.
        logWatch(TAG," releaseHelper()");
        if(haveRegister != null){
            haveRegister.clear();
        }
    }
}
