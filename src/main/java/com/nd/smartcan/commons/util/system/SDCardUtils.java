/*
 * Builds directory paths on external storage and for log output, delegating the actual root
 * lookups to Tools. getAppRootSdCardDir appends the package name to the root from getSDPath and
 * creates the directory if needed; getLogDirPath appends "logs" to the directory
 * Tools.getFileOrBoot returns for "smartcan".
 */
package com.nd.smartcan.commons.util.system;

import android.content.Context;
import android.util.Log;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;

/**
 * <p>
 * 与Sdcard路径相关工具类
 * </p>
 */
public final class SDCardUtils {

    /**
     * Throwing here stops instantiation even through reflection; all members are static.
     */
    private SDCardUtils() {
        throw new UnsupportedOperationException("该类不能被实例化...");
    }

    /**
     * 获取应用根路径在SD卡上的路径
     * <ul>
     *     <li>1、不带"/"</li>
     *     <li>2、返回值为NULL表示SD卡不可用</li>
     * </ul>
     *
     * @return Sd卡上的应用路径<br/>
     */
    public static String getAppRootSdCardDir(Context context) {
        Logger.d("SDCardUtils", "SDCARD " + "SDCardUtils getAppRootSdCardDir");

        if(context == null){
            Logger.w("SDCardUtils", "getAppRootSdCardDir context 参数是空");
            return null;
        }

        File sdRootFile = getSDPath();

        Logger.d("SDCardUtils", "getAppRootSdCardDir sdRootFile = " + sdRootFile);
        if (sdRootFile == null) {
            Logger.w("SDCardUtils", "getAppRootSdCardDir sd卡不可用");
            return null;
        }

        String packageName = context.getPackageName();

        // For example, a root of /mnt/sdcard and package com.example.app give
        // /mnt/sdcard/com.example.app.
        String sdCardCacheDir = sdRootFile.getPath()
                + File.separator + packageName;
        File file = new File(sdCardCacheDir);
        if (!file.exists()) {
            // A failed directory creation also returns null, so callers cannot tell it apart from
            // an unavailable card.
            if (!file.mkdirs()) {
                return null;
            }
        }

        return file.getPath();
    }

    /**
     * 获取日志输出目录的路径
     *
     * @return 日志输出目录的路径
     */
    public static String getLogDirPath(Context context) {
        if(context == null){
            Logger.w("SDCardUtils", "getAppRootSdCardDir context 参数是空");
            return null;
        }
        try{
            Logger.d("BootStorageUtil", "SDCardUtils getLogDirPath");
            File smartcanFileDir = Tools.getFileOrBoot(context,"smartcan");

            if(smartcanFileDir == null){
                Logger.d("SDCardUtils", "smartcanFileDir 路径为空");
                // An empty string marks a missing smartcan directory, while null means a null
                // context or an exception, so callers see two distinct failure values.
                return "";
            }
            File log = new File(smartcanFileDir
                    + File.separator + "logs");
            if (!log.exists()) {
                // The result of mkdirs is ignored, so the path is returned even if the directory
                // could not be created.
                log.mkdirs();
            }

            return log.getPath();
        }catch (Exception e) {
            Log.e("SDCardUtils", "sd卡不可用 " + e.getMessage());
        }

        return null;
    }

    /**
     * 获取SD卡目录
     *
     * @return SD卡根目录 <br/>
     *         <p>
     *         <ul>
     *             <li>1、不带"/"</li>
     *             <li>2、当返回值为空时表示没有SD卡</li>
     *         </ul>
     */
    public static File getSDPath() {
        Logger.d("SDCardUtils", "SDCARD " + "SDCardUtils getSDPath");

        // A null from Tools is passed through, and getAppRootSdCardDir treats it as an unavailable
        // card.
        return Tools.getSDRootDir();
    }

}
