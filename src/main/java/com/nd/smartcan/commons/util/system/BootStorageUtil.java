/*
 * Decides, call by call, whether files, contexts and data migration go through Android
 * device-protected storage or through the plain file system, using three static flags shared
 * across the process. setDirectBootMode writes the flags; isUseBootStorage then combines the app's
 * flag with an API level check, and each stream, context and migration method consults it before
 * choosing a branch. Until setDirectBootMode has succeeded, isSupportBoot stays false, so every
 * method falls back to plain FileInputStream/FileOutputStream or returns the given context
 * unchanged. The first accepted setDirectBootMode call fixes the mode; later calls are ignored.
 */
package com.nd.smartcan.commons.util.system;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 *
 * 业务App 请尽量使用该类 获取文件操作流 以及context上下文
 * 来进行文件操作 ，目的就是为兼容7.0 可直接启动的功能
 */
public class BootStorageUtil {
    /**
     * This will be used to cite the classname when printing the log messages
     */
    private static final String TAG = "BootStorageUtil";
    /**
     * 是否已经设置了模式
     */
    private static boolean haveSetMode = false;
    /**
     * 当前app是否支持直接启动功能
     */
    private static boolean isSupportBoot = false;
    /**
     * 是否需要从旧版 转到 7.0
     */
    private static boolean isNeedMoveFile = false;

    /**
     * 获取存储上下文
     * @param context
     * @return
     */
    public static Context getStorageContext(Context context) {
        // A null context is returned as is, so callers still need their own null check on the
        // result.
        if (context ==null) {
            Logger.e(TAG, "getStorageContext context is null");
            return context;
        }

        // createDeviceProtectedStorageContext exists only from API 24, which the SDK check inside
        // isUseBootStorage guarantees before this line runs.
        if (isUseBootStorage()) {
            context = context.createDeviceProtectedStorageContext();
        }

        Logger.d(TAG, "== getStorageContext ==");

        return context;
    }

    /**
     * 获取文件输入流
     * @param filepath
     * @return
     * @throws FileNotFoundException
     */
    public static FileInputStream getStorageFileInputStream(String filepath) throws FileNotFoundException {
        // An empty or null path yields a null stream instead of an exception, and this overload
        // never consults the boot mode.
        if(TextUtils.isEmpty(filepath)) {
            Logger.w(TAG, "getStorageFileInputStream filepath is null");
            return null;
        }
        return new FileInputStream(filepath);
    }

    /**
     * 获取存储模块的输入流
     * @param context
     * @param filepath
     * @return
     * @throws FileNotFoundException
     */
    public static FileInputStream getStorageFileInputStream(Context context,
                                                            String filepath) throws FileNotFoundException {
        FileInputStream fileinputstream = null;
        if(TextUtils.isEmpty(filepath)) {
            Logger.w(TAG, "getStorageFileInputStream filepath is null");
            return fileinputstream;
        }

        // Without a context there is no app storage to resolve against, so the path is opened
        // directly whatever the boot mode is.
        if (context ==null) {
            Logger.w(TAG, "getStorageFileInputStream context is null");
            fileinputstream = new FileInputStream(filepath);
            return fileinputstream;
        }

        Logger.d(TAG, "== getStorageFileInputStream ==");

        if (isUseBootStorage()) {
            Logger.d(TAG, "getStorageFileInputStream 使用openFileInput");
            // openFileInput resolves filepath as a name inside the device-protected files
            // directory, while the else branch treats the same string as a path as given, so one
            // value can name two different files depending on the mode.
            fileinputstream = getStorageContext(context).openFileInput(filepath);
        } else {
            Logger.d(TAG, "getStorageFileInputStream 使用原始功能");
            fileinputstream = new FileInputStream(filepath);
        }

        return fileinputstream;
    }

    /**
     * 根据能否直接启动决定是否使用 openFileOutput
     * 0x0000	MODE_PRIVATE	默认的模式，即创建的文件为私有文件，只能被应用本身访问，在该模式下，写入的内容会覆盖原文件的内容
     * 0x0001	MODE_WORLD_READABLE	创建的文件可以被其他应用读取
     * 0x0002	MODE_WORLD_WRITEABLE	创建的文件可以被其他应用写入
     * 0x0003  MODE_WORLD_READABLE + MODE_WORLD_WRITEABLE 创建的文件可以被其他应用读取和写入
     * 0x8000 MODE_APPEND	如果该文件已存在，就往文件尾添加内容，而不是覆盖
     * @param context
     * @param filepath
     * @param append 是否需要在原始基础上追加
     * @return
     * @throws FileNotFoundException
     */
    public static FileOutputStream getStorageFileOutputStream(Context context,
                                                              String filepath,
                                                              boolean append
    ) throws FileNotFoundException {
        FileOutputStream fileoutputstream = null;
        if(TextUtils.isEmpty(filepath)) {
            Logger.w(TAG, "getStorageFileInputStream filepath is null");
            return fileoutputstream;
        }
        if (context ==null) {
            Logger.w(TAG, "getStorageFileInputStream context is null");
            return new FileOutputStream(filepath, append);
        }

        Logger.d(TAG, "== getStorageFileInputStream ==");

        if (isUseBootStorage()) {
            Logger.d(TAG, "getStorageFileInputStream 使用openFileOutput");
            context = getStorageContext(context);
            // MODE_PRIVATE overwrites existing contents; with append true the mode becomes
            // MODE_APPEND, so an existing file keeps its contents and writes go to its end.
            int mode = Context.MODE_PRIVATE;
            if (append) {
                mode = Context.MODE_APPEND;
            }

            fileoutputstream = context.openFileOutput(filepath, mode);
        } else {
            Logger.d(TAG, "getStorageFileInputStream 使用原始功能");
            fileoutputstream = new FileOutputStream(filepath, append);
        }

        return fileoutputstream;
    }

    /**
     * 是否本机Android 7.0 及以上
     * @return
     */
    public static boolean isAndroidSdkAboveN() {
        // VERSION_CODES.N is API level 24, the first level with device-protected storage.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }


    /**
     * 当前app是否支持直接启动
     * @return
     */
    public static boolean isAppSupportBoot() {
        Logger.d(TAG, "isAppSupportBoot 当前是否支持直接启动功能 isSupportBoot ="+isSupportBoot);
        return isSupportBoot;
    }



    /**
     * 是否使用的boot存储
     * @return
     */
    public static boolean isUseBootStorage() {
        // Both conditions must hold: an app that declared support but runs on API 23 gets false
        // here, and all callers take the plain-storage branch.
        return isAppSupportBoot() && isAndroidSdkAboveN();
    }

    /**
     * 兼容 转原来配置目录 转到 direct boot 目录
     * 数据迁移功能
     * @param context
     * @param databaseName
     * @return
     */
    public static boolean moveDatabaseFrom(Context context, String databaseName) {
        Logger.d(TAG, "moveDatabaseFrom ");
        if (context == null || TextUtils.isEmpty(databaseName)) {
            Logger.w(TAG, "moveDatabaseFrom name or context is null");
            return false;
        }

        boolean isok = false;

        // Migration runs only when setDirectBootMode received isNeedMoveFile true and boot storage
        // is active; otherwise false is returned, the same value as a failed move. The
        // device-protected context is the target and the caller's context the source.
        if (isNeedMoveFile && isUseBootStorage()) {
            Logger.d(TAG, "db moveDatabaseFrom");
            isok =  getStorageContext(context).moveDatabaseFrom(context,
                    databaseName);

            Logger.d(TAG, "moveDatabaseFrom " + isok);


            if (!isok) {
                Logger.w(TAG, "Failed to migrate db.");
            }
        } else {
            Logger.d(TAG, "moveDatabaseFrom 无需迁移");
        }


        return isok;
    }


    /**
     * 兼容 转原来配置目录 转到 direct boot 目录
     * @param context
     * @param prefsName
     * @return
     */
    public static boolean moveSharedPreferencesFrom(Context context, String prefsName) {
        Logger.d(TAG, "moveSharedPreferencesFrom ");
        if (context == null || TextUtils.isEmpty(prefsName)) {
            Logger.w(TAG, "moveSharedPreferencesFrom name or context is null");
            return false;
        }

        boolean isok = false;

        // Same gate as database migration: without isNeedMoveFile and active boot storage, nothing
        // is moved and false is returned.
        if (isNeedMoveFile && isUseBootStorage() ) {
            Logger.d(TAG, "sp moveSharedPreferencesFrom");
            isok =  getStorageContext(context).moveSharedPreferencesFrom(
                    context, prefsName);
            Logger.d(TAG, "moveSharedPreferencesFrom " + isok);

            if (!isok ) {
                Logger.w(TAG, "Failed to migrate shared preferences.");
            }
        } else {
            Logger.d(TAG, "moveSharedPreferencesFrom 无需迁移");
        }

        return isok;

    }

    /**
     * 设置当前是否支持直接启动
     * @param isSupportBoot
     * @param className
     */
    public synchronized static void setDirectBootMode(boolean isSupportBoot, Class className) {
        // Delegates with isNeedMoveFile false, so this overload never enables migration, and it
        // counts as the one allowed setting.
        setDirectBootMode(isSupportBoot, false, className);
    }

    /**
     * 设置当前是否支持直接启动，只能设置一次
     * @param isSupportBoot
     * @param isNeedMoveFile
     * @param className
     */
    public synchronized static void setDirectBootMode(boolean isSupportBoot, boolean isNeedMoveFile, Class className) {
        Logger.d(TAG, "应用自身初始化配置，是否要开启直接启动模式："+isSupportBoot+",是否要迁移数据："+isNeedMoveFile);
        // Once set, the mode cannot change; a call rejected for a null className below returns
        // before haveSetMode is written, so a later call can still set it.
        if (BootStorageUtil.haveSetMode) {
            Logger.w(TAG, "setDirectBootMode 请勿重复设置");
            return;
        }

        if (className == null) {
            Logger.w(TAG, "setDirectBootMode 请设置类名");
            return;
        }

        Logger.d(TAG, "setDirectBootMode 当前使用的类名 = " + className.getName());

        // haveSetMode is written last, after both flags, all under the class lock held by these
        // synchronized methods.
        BootStorageUtil.isSupportBoot = isSupportBoot;
        BootStorageUtil.isNeedMoveFile = isNeedMoveFile;
        BootStorageUtil.haveSetMode = true;

    }



}
