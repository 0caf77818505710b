/*
 * Static Android helpers with no instance state: storage-directory lookup, bitmap and byte
 * conversions, device, network, process and package queries, and small string and URL utilities.
 * Two static fields are shared. sAppContext is set by init and drives getSDRootDir, getSDPath and
 * getSdCardAvailableSize through getExternalFile. sharedPreferencesUtil is created lazily and
 * caches the device identifier. Call init before the SD-root helpers; if it was never called, they
 * use the platform external storage directory when media is mounted, and otherwise get null, an
 * empty path or zero. Storage helpers ending in OrBoot check BootStorageUtil and, when it is on,
 * return internal directories of its storage context.
 */
package com.nd.smartcan.commons.util.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.nd.android.file.provider.NdFileProvider;
import com.nd.sdp.android.deviceid.DeviceInfoUtils;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.BootStorageUtil;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class Tools {
    private static final String TAG = "Tools";
    /**
     * Only init writes this, and it stores the application context, so this static field never
     * keeps a passed-in Activity reachable. It stays null until init runs, and getExternalFile
     * branches on that.
     */
    private static Context sAppContext;

    /**
     * 获取应用 Context
     *
     * @return Context
     */
    public static Context getContext() {
            // Returns null until init has been called.
            return sAppContext;
    }

    /**
     * 初始化调用
     *
     * @param context Context
     */
    public static void init(Context context) {
        // The caller's context must be non-null, because getApplicationContext is called on it
        // directly.
        sAppContext = context.getApplicationContext();
    }

    /**
     * 获取有效的 Context 对象
     *
     * @param context 外部传入的 Context 对象
     *
     * @return Context
     */
    public static Context getContext(Context context) {
        // Falls back to the stored application context when the caller passes null, so the result
        // is still null if init was never called.
        return null == context ? getContext() : context;
    }

    /**
     * Gives the same directory that getExternalFile picks. The result may be null, so callers must
     * check it; getSDPath turns null into an empty string.
     */
    public static File getSDRootDir() {
        File sdDir = getExternalFile();
        Logger.w("Tools", "SDCARD Tools getSDRootDir sdDir = " + sdDir);
        return sdDir;
    }

    /**
     * Free space in bytes of the directory from getExternalFile, computed as block size times
     * available blocks. For example, 4096-byte blocks with 1000 free blocks give 4,096,000.
     * Returns 0 when media is not mounted, the directory is missing, or any exception occurs.
     */
    public static long getSdCardAvailableSize() {
        long blockSize = 0;
        long availableBlocks = 0;
        try {
            boolean b = isSDCardExist();
            File externalFile = getExternalFile();
            // When b is false the check short-circuits, so a null externalFile is only logged.
            // When b is true but externalFile is null, exists() throws, and the outer catch
            // returns 0.
            if (!b || !externalFile.exists()) {
                Logger.e(TAG, "path : " + externalFile + "isn't exist");
                return 0;
            }

            StatFs stat = null;
            // StatFs throws IllegalArgumentException for a path it cannot stat. Both counters then
            // stay 0, so the product returned is also 0, not an error.
            try {
                stat = new StatFs(externalFile.getPath());
                // 适配API 18 前后
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stat.getBlockSizeLong();
                    availableBlocks = stat.getAvailableBlocksLong();
                } else {
                    blockSize = stat.getBlockSize();
                    availableBlocks = stat.getAvailableBlocks();
                }
            } catch (IllegalArgumentException e) {
                Logger.e("Tools", "getSdCardAvailableSize read error " + e.getMessage());
            }
          Logger.d("Tools", "blockSize =  " + blockSize + ", availableBlocks = " + availableBlocks);

            return blockSize * availableBlocks;  //单位为byte
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * 获取外部存储目录
     *
     * @return File
     */
    private static File getExternalFile() {
        // With no stored context and mounted media, the platform's shared external root is used.
        // Otherwise the call is delegated with sAppContext, which may still be null;
        // getExternalFileOrBoot then returns null.
        Logger.w(TAG, "SDCARD Tools sAppContext = " + sAppContext);
        if (null == sAppContext && isSDCardExist()) {
            return Environment.getExternalStorageDirectory();
        } else {
            Logger.d("BootStorageUtil", "Tools getExternalFile");
            return getExternalFileOrBoot(sAppContext);
        }
    }

    /**
     * 获取SD卡的存储目录
     *
     * @return String
     */
    public static String getSDPath() {
        // Returns the path string of getSDRootDir, or an empty string when no directory could be
        // found, so callers never get null here.
        Logger.d(TAG, "SDCARD Tools getSDPath");
        File sdDir = getSDRootDir();
        if (sdDir != null) {
            return sdDir.toString();
        } else {
            return "";
        }
    }

    /**
     * 方法注释
     *
     * @param imageByteArray PNG or JPEG格式的字节数组
     *
     * @return Bitmap对象
     */
    public static Bitmap bytes2Bimap(byte[] imageByteArray) {
        // A null array makes the length check throw, and the catch returns null. An empty array
        // returns null without decoding, and data BitmapFactory cannot decode also gives null.
        Bitmap retBitmap = null;

        try {
            if (imageByteArray.length != 0) {
                retBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0,
                        imageByteArray.length);
            }
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
        }
        return retBitmap;
    }

    /**
     * 方法注释
     *
     * @param bitmap Bitmap对象
     *
     * @return PNG格式的字节数组
     */
    public static byte[] bmpToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality argument of 100 has no effect. The result is the
            // full encoded image held in memory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            return output.toByteArray();
        } catch (Exception ex) {
            Logger.w(TAG, "" + ex.getMessage());
            return null;
        } finally {
            try {
                // Closing a ByteArrayOutputStream releases nothing, and the array was already
                // copied by toByteArray. This finally only logs if close reports an error.
                output.close();
            } catch (IOException e1) {
                Logger.w(TAG, "" + e1.getMessage());
            }
        }
    }

    /**
     * Returns null for a null drawable. A BitmapDrawable hands back its own bitmap instead of
     * drawing a new one. Any other drawable is drawn into a new bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {

            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {

                // Drawables that are not opaque get ARGB_8888 so their alpha survives. Opaque ones
                // use the 2-byte-per-pixel RGB_565 format, which halves the memory used.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        drawable.getOpacity() != PixelFormat.OPAQUE ?
                                Bitmap.Config.ARGB_8888 :
                                Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                // Bounds must be set before draw, because a drawable paints only inside its
                // bounds; without this the canvas would stay blank.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            }
        }

        return bitmap;
    }

    /**
     * Wraps the bitmap with the constructor that takes no Resources, so the drawable gets no
     * screen density from resources.
     */
    public static Drawable BitmapTodrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and decodes it as UTF-8. Returns an empty
     * string when the file does not exist or reading fails, so an empty file and a missing file
     * look the same.
     */
    public static String getFileString(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffers = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(buffers)) != -1) {
                    baos.write(buffers, 0, bytesRead);
                }
                byte[] datas = baos.toByteArray();
                baos.close();
                return new String(datas, "utf-8");

            } catch (FileNotFoundException e) {
                Logger.w(TAG, "" + e.getMessage());
            } catch (IOException e) {
                Logger.w(TAG, "" + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.w(TAG, "" + e.getMessage());
                    }
                }
            }
        }
        return "";

    }

    /**
     * 通过序列化深拷贝列表
     *
     * @param list
     *
     * @return
     *
     * @throws IOException
     */
    @Deprecated
    public static <T> List<T> deepCopy(List<T> list) throws IOException,
            ClassNotFoundException {
        // Serializes the list into an in-memory buffer and reads it back, so every element must be
        // Serializable. Otherwise writeObject throws NotSerializableException to the caller. The
        // cast is unchecked.
        List<T> retValue;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(list);
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream in = new ObjectInputStream(bis);
        retValue = (List) in.readObject();
        return retValue;
    }

    /**
     * 读取 wlan0 的 MAC 地址（去掉冒号）
     *
     * @return 读取失败时返回空字符串
     */
    public static String getMac() {
        // Reads one line from the interface's sysfs file through a shell process, trims it and
        // removes the colons, for example turning six colon-separated hex pairs into 12 hex
        // characters. An IOException or empty output leaves the result as an empty string.
        String str = "";
        String macSerial = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);

            // The loop stops at the first line it reads. Only the first line of output is used,
            // and the break skips the rest.
            while (str != null) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    macSerial = macSerial.replaceAll(":", "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.w(TAG, "" + e.getMessage());
                }
            }
            // Destroying the child process after the reader closes makes sure the shell does not
            // stay alive if it has not exited.
            if (pp != null) {
                pp.destroy();
            }
        }
        return macSerial;
    }

    /**
     * Lazily created shared instance. The context of the first call to getSharedPreferencesUtil is
     * the one kept, and later calls reuse it and ignore their argument.
     */
    private static SharedPreferencesUtil sharedPreferencesUtil;

    public static SharedPreferencesUtil getSharedPreferencesUtil(
            Context context) {
        // The check-then-assign is not synchronized, so two threads calling this at the same
        // moment can each build an instance.
        if (sharedPreferencesUtil == null) {
            sharedPreferencesUtil = new SharedPreferencesUtil(context);
        }
        return sharedPreferencesUtil;

    }

    /**
     * 获取用户UUID
     *
     * @param ctx
     *
     * @return
     */
    @Deprecated
    public static String getUniqueIdentification(Context ctx) {

        // Looks up a cached identifier under the DEVICEID key first. If it is empty, the SDK
        // device id is tried, then the wlan0 MAC. Only a non-empty result is written back, so a
        // failed lookup is tried again on the next call.
        String uuid = getSharedPreferencesUtil(ctx).getString("DEVICEID", "");
        if (StringUtils.isEmpty(uuid)) {
            uuid = getPhoneIMEIorESN(ctx);
            if (StringUtils.isEmpty(uuid)) {
                uuid = getMac();
            }
            if (!StringUtils.isEmpty(uuid)) {
                getSharedPreferencesUtil(ctx).putString("DEVICEID", uuid);
            }
        }

        return uuid;

    }

    // IMEI 以及 ESN
    @Deprecated
    public static String getPhoneIMEIorESN(Context connCtx) {
        // Returns an empty string rather than throwing when there is no usable context, which lets
        // getUniqueIdentification move on to the MAC fallback.
        if (null == connCtx || null == connCtx.getApplicationContext()) {
            Logger.w(TAG, "null == context || null == context.getApplicationContext()");
            return "";
        }
        return Tools.calculateUniqueDeviceId(connCtx);
    }

    /**
     * 获取设备序列号
     *
     * @param connCtx Context
     *
     * @return String
     */
    @Deprecated
    public static String getPhoneSimSerialNumber(Context connCtx) {
        // Starts from the Build.SERIAL field. On Android O and later that value is replaced only
        // when READ_PHONE_STATE has been granted and Build.getSerial succeeds; otherwise the field
        // value is returned.
        String sn = android.os.Build.SERIAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (connCtx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                try {
                    sn = Build.getSerial();
                } catch (SecurityException e) {
                    Log.w("DeviceInfoUtils", "Build.getSerial 不可用: " + e.getMessage());
                }
            } else {
                Log.w("DeviceInfoUtils",
                        "permission.READ_PHONE_STATE 需要在代码里动态获取,否则为unknow!");
            }
        }
        return sn;
    }

    /**
     * 获取设备唯一标识
     *
     * @param connCtx Context
     *
     * @return String
     */
    @Deprecated
    public static String calculateUniqueDeviceId(Context connCtx) {
        // Any exception from the device-id library is logged and turned into an empty string, so
        // callers can test for emptiness.
        try {
            return DeviceInfoUtils.getDeviceId(connCtx);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * 获取连接的网络类型
     *
     * @param ctx
     *
     * @return
     */
    public static String getNetworkType(Context ctx) {
        // Returns the type name of the active network, such as WIFI or MOBILE. The result is an
        // empty string when the context is missing or there is no active network.
        String retValue = "";

        if (null == ctx || null == ctx.getApplicationContext()) {
            Logger.w(TAG, "null == context || null == context.getApplicationContext()");
            return "";
        }

        // 获得ConnectivityManager对象
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取ConnectivityManager对象对应的NetworkInfo对象
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        if (null != activeNetInfo)
        {
            retValue = activeNetInfo.getTypeName();
        }

        return retValue;
    }

    /**
     * 网络是否可用
     *
     * @param ctx Context
     *
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context ctx) {

        if (null == ctx || null == ctx.getApplicationContext()) {
            Logger.w(TAG, "null == context || null == context.getApplicationContext()");
            return false;
        }

        // Exceptions, for example from a missing network-state permission, are logged and reported
        // as unavailable, not passed to the caller.
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                // This reports whether the active network is usable. It does not prove that a
                // connection has been established.
                return activeNetworkInfo.isAvailable();
            }
        } catch (Exception e) {
            Logger.e(TAG, "isNetworkAvailable " + e.getMessage());
        }

        return false;
    }

    /**
     * 是否是横屏
     *
     * @param act
     *
     * @return
     */
    public static boolean isOrientationLandscape(Context act) {
        // Only ORIENTATION_LANDSCAPE gives true. Portrait and any other value, such as undefined,
        // give false. The context must be non-null.
        boolean retValue = false;

        Configuration cf = act.getResources().getConfiguration(); //获取设置的配置信息
        int ori = cf.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            retValue = true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            retValue = false;
        }

        return retValue;
    }

    /**
     * 系统底层某一服务是否在运行
     *
     * @param context     Context
     * @param serviceName 服务名
     *
     * @return
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        // Looks at no more than 30 running services and compares each component's class name
        // exactly, so serviceName must be the fully qualified class name. A service outside the
        // returned 30 is reported as not running.
        boolean retValue = false;

        if (null == context || null == context.getApplicationContext()) {
            Logger.w(TAG, "null == context || null == context.getApplicationContext()");
            return false;
        }

        ActivityManager myManager = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(30);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(
                    serviceName)) {
                retValue = true;
                break;
            }
        }
        return retValue;
    }

    /**
     * 系统底层某一应用是否在运行
     *
     * @param context
     * @param processName
     *
     * @return
     */
    public static boolean existInProcess(Context context, String processName) {
        // Returns false for a missing context or an empty name. Otherwise it matches processName
        // exactly against the name of each running process.
        boolean retValue = false;

        if (null == context || null == context.getApplicationContext()) {
            Logger.w(TAG, "null == context || null == context.getApplicationContext()");
            return false;
        }

        if (StringUtils.isEmpty(processName)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (processName.equals(appProcess.processName)) {
                retValue = true;
                break;
            }
        }

        return retValue;
    }

    /**
     * @param context
     *
     * @return
     */
    public static String getTopActivityName(Context context) {
        // Asks for one running task and reads its top activity class name. An empty list throws
        // from get(0) and is caught, as is any other failure; the result is then null.
        String retValue = null;

        if (null == context || null == context.getApplicationContext()) {
            Logger.w(TAG, "null == context || null == context.getApplicationContext()");
            return null;
        }

        ActivityManager am = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);

        try {
            // The first in the list of RunningTasks is always the foreground task.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

            if (null != taskInfo) {
                retValue = taskInfo.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
        }

        return retValue;
    }

    /**
     * @descption 当前进程名
     */
    public static String getCurProcessName(Context context) {
        // Finds the running-process entry whose pid equals this process's pid. Returns null when
        // there is no match or when the lookup throws.
        if (null == context || null == context.getApplicationContext()) {
            Logger.w(TAG, "null == context || null == context.getApplicationContext()");
            return null;
        }

        String curProcName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.ACTIVITY_SERVICE);
            if(mActivityManager!=null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        curProcName = appProcess.processName;
                        break;
                    }
                }
            }
        }
        catch(Exception e){
            return null;
        }
        return curProcName;
    }

    /**
     * @return
     *
     * @descption 是否在前台运行
     */
    public static boolean isRunningForeground(Context context) {
        // True only when the top activity's class is exactly one of the two names below. A null
        // top activity gives false.
        String topActivityName = getTopActivityName(context);
        boolean isRunning = topActivityName != null && (topActivityName
                .equals("com.nd.notify.ui.NotifyActivity") || topActivityName
                .equals("com.nd.launcher.core.launcher.Launcher"));
        return isRunning;
    }

    /**
     * SDCARD 检测方法
     *
     * @return boolean
     */
    public static boolean isSDCardExist() {
        // Only MEDIA_MOUNTED counts. A read-only mount, unmounted or removed media, or an
        // exception all give false.
        boolean retValue = false;

        try {
            retValue = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        }catch (Exception e){
            Logger.e(TAG, "getExternalStorageState occurs an error " + e.getMessage());
        }

        return retValue;
    }

    /**
     * 解析 URL 中的查询参数，无有效参数时返回 null
     */
    public static Map<String, String> parseUrlParam(String url) {
        // Only the text between the first and second '?' is parsed, and it is split on '&' and
        // '='. A pair must split into exactly two parts to be kept, so "a=1" is kept, while "a",
        // "a=" and "a=1=2" are skipped. A repeated key keeps its last value. For example,
        // "x?a=1&b" gives {a=1}. When nothing valid remains, the result is null, never an empty
        // map.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            String[] params = url.split("[?]");
            if (params != null && params.length > 1) {
                String temPa = params[1];
                if (temPa == null) return null;
                String[] fa = temPa.split("&");
                if (fa != null && fa.length >= 1) {
                    for (String s : fa) {
                        String[] se = s.split("=");
                        if (se == null || se.length != 2) continue;
                        map.put(se[0], se[1]);
                    }
                    if (map.size() > 0) return map;
                }
            }
        }
        return null;
    }

    /**
     * 方法注释
     *
     * @param text
     *
     * @return
     */
    public static InputStream GetInputStream(String text)
            throws UnsupportedEncodingException {
        // Encodes the text as UTF-8 bytes in memory. A null text throws NullPointerException.
        return new ByteArrayInputStream(text.getBytes("utf-8"));
    }

    /**
     * 根据指定的图片获取流
     *
     * @param is
     *
     * @return
     *
     * @throws IOException
     */
    public static Bitmap getBitmap(InputStream is) throws IOException {

        // Reads the stream to its end into memory before decoding. The stream is not closed here,
        // so it stays the caller's to close. Undecodable data gives null.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }

        baos.close();

        byte[] result = baos.toByteArray();

        return BitmapFactory.decodeByteArray(result, 0, result.length);

    }

    /**
     * Uses the platform default charset. Base64.DEFAULT inserts a line break every 76 output
     * characters; trim removes only the trailing one, so long inputs keep their inner breaks.
     */
    public static String StrToBase64(String str) {
        byte[] b = str.getBytes();
        return Base64.encodeToString(b, Base64.DEFAULT).trim();
    }

    /**
     * Base64.DEFAULT decoding accepts the line breaks StrToBase64 leaves in. The bytes are turned
     * back into text with the platform default charset, matching the encoder.
     */
    public static String Base64ToStr(String s) {

        byte[] rbuf = Base64.decode(s, Base64.DEFAULT);

        return new String(rbuf);
    }

    /**
     * Reads the current display metrics from the context's resources, so the width reflects the
     * current orientation.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int dpTopx(Context ctx, float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 is 4.5 + 0.5 = 5.0, giving 5 px.
        return (int) (dpVal * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Builds a view intent for a file that other apps can open. Returns null when the path has no
     * extension or the platform knows no MIME type for it. The URI comes from the file provider,
     * not from a raw file path.
     */
    public static Intent getOpenFileIntent(Context context,File f) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String ext = fileExt(f.getAbsolutePath());
        if(TextUtils.isEmpty(ext)) {
            return null;
        }
        // fileExt returns the extension with its leading dot, such as ".apk". substring(1) drops
        // the dot because the MIME lookup expects "apk".
        String mimetype = mimeTypeMap.getMimeTypeFromExtension(ext.substring(1));
        if(TextUtils.isEmpty(mimetype)) {
            return null;
        }

        Uri uri = NdFileProvider.getProviderUriForFile(context, f);

        Logger.w(TAG,"test getOpenFileIntent uri " + uri.toString());

        intent.setDataAndType(uri, mimetype);
        // NEW_TASK lets the intent be started from a non-Activity context. The read-URI grant lets
        // the receiving app open the provider URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void installApk(String apkpath, String apkname,Context context){
        // Joins the directory and file name into one absolute path and hands it to the single-path
        // overload.
        installApk(new File(apkpath,apkname).getAbsolutePath(), context);
    }
    /**
     * Does nothing when the file is missing, no intent can be built, the context is null, or the
     * Activity is finishing. Any exception during these steps is logged instead of being passed
     * on.
     */
    public static void installApk(String apkpath,Context context){
        try {
            File apkfile = new File(apkpath);
            if (!apkfile.exists()) {
                return;
            }
            Logger.w(TAG,"test installApk apkfile " + apkfile.getPath());


            Intent intent = getOpenFileIntent(context,apkfile);
            if(intent == null){
                Logger.w(TAG, "get apk intent is null.");
                return;
            }

            if(context == null)
            {
                Logger.w(TAG,"installApk: context param is null");
                return;
            }

            // Starting an activity from an Activity that is finishing can fail, so the install is
            // skipped in that case.
            if( context instanceof Activity )
            {
                if(((Activity) context).isFinishing())
                {
                    Logger.w(TAG,"installApk:the last activity is finishing");
                    return;
                }
            }

            context.startActivity(intent);
        }catch (Exception e){
            Logger.e(TAG,e.getMessage());
        }
    }
    public static int dipToPx(Context context, float dip) {
        // Same rounding as dpTopx: dp times density, plus 0.5, truncated.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int pxToDip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // The reverse conversion, rounded to nearest. For example, 5 px at density 1.5 is 3.33 +
        // 0.5 = 3.83, giving 3 dp.
        return (int) (px / density + 0.5f);
    }

    public static String toStr(Object obj){
        // Null and the exact string "null" both become an empty string. Anything else becomes its
        // trimmed String.valueOf text.
        return (obj==null || obj.equals("null"))?"":String.valueOf(obj).trim();
    }

    /**
     * Trims the text, then keeps at most count characters. For example, " abcdef " with count 3
     * gives "abc". Null or the string "null" gives an empty string.
     */
    public static String cutStr(Object str,Integer count){
        if (str==null || str.equals("null")) return "";
        String stringTemp = String.valueOf(str).trim();
        if (stringTemp.length() <= count) return stringTemp;
        stringTemp = stringTemp.substring(0, count);
        return stringTemp;
    }

    /**
     * 根据入学年份和年级，获取当前的班级等级
     *
     * @param Enrollment_Year 入学年份
     * @param level           年级
     *
     * @return 班级类别
     */
    public static String getClassName(int Enrollment_Year, int level) {
        // Years since enrollment is the current year minus Enrollment_Year. It is lowered by one
        // while the zero-based Calendar.MONTH is below 9, that is January through September.
        // Negative values are clamped to 0, and that index picks the grade label.
        String classTemp = "";
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);

        int numtemp_year = year - Enrollment_Year;
        //校正:过了9月份 课表班级 需要+1
        String[] clStrs = new String[]{"一年", "二年", "三年", "四年", "五年", "六年"};
        String[] clSubStrs = new String[]{"一", "二", "三"};
        // Calendar.MONTH counts from 0, so October is 9. For example, a difference of 2 with month
        // index 5 becomes 1, giving "二年" for level 1.
        if (month < 9) {//未过9月份
            numtemp_year -= 1;
        }

        if (numtemp_year <= 0) {//校正后班级小于1 目前小学是1-6年，所以校正后小于等于0的按0处理，既小一年级
            numtemp_year = 0;
        }

        // A case with no matching range does not break, so control falls into the later cases and,
        // failing their checks too, reaches default. Level 1 with 6 or more years, levels 2 and 3
        // with 3 or more, and any unknown level all return an empty string.
        switch (level) {
            case 1://小学
                if (numtemp_year < 6) {//小学是1-6年
                    classTemp += clStrs[numtemp_year];
                    break;
                }
            case 2://初中
                if (numtemp_year < 3) {//初中是1-3年
                    classTemp += "初" + clSubStrs[numtemp_year];
                    break;
                }
            case 3://高中
                if (numtemp_year < 3) {//高中是1-3年

                    classTemp += "高" + clSubStrs[numtemp_year];
                    break;
                }
            default://正常情况不可能执行到这里
                classTemp = "";
                break;
        }

        return classTemp;
    }

    public static void mkdir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            // File.mkdir creates only the last path segment, so nothing is made when the parent
            // directory is missing. The boolean result is ignored.
            f.mkdir();
        }
    }

    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected(Context ctx) {

        if (null == ctx || null == ctx.getApplicationContext()) {
            Logger.w(TAG, "null == context || null == context.getApplicationContext()");
            return false;
        }

        try {
            // Asks for the Wi-Fi network info by type instead of using the active network. Wi-Fi
            // that is connected but not the default network still gives true.
            ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netinfo != null && netinfo.isConnected()) return true;

        } catch (Exception e) {
            Logger.e(TAG, "isNetworkAvailable " + e.getMessage());
        }

        return false;
    }

    public static boolean existInstalledPackage(Context context, String packageName) {
        // A null context or an empty name gives false. Otherwise the package is installed exactly
        // when getPackageInfo does not throw NameNotFoundException. The signatures it asks for are
        // not used.
        if(null == context || StringUtils.isEmpty(packageName)){
            return false;
        }

        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
          Logger.d(TAG, "existInstalledPackage:" + e.getMessage());
          return false;
        }
    }



    /**
     * 获取文件扩展名
     *
     * @param path
     *
     * @return
     */
    public static String fileExt(String path) {
        // Returns an empty string for an empty path and null when there is no dot at all. Callers
        // such as getOpenFileIntent check for both with TextUtils.isEmpty.
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        if (path.contains("?")) {
            path = path.substring(0, path.indexOf("?"));
        }

        if (path.lastIndexOf(".") == -1) {
            return null; // 判断文件名是否有后缀名
        }

        // The extension is taken from the last dot, with the dot kept. It is cut at any '%' or '/'
        // and lowercased. For example, "/a/b.PNG?x=1" gives ".png", and "/dir.v2/file" gives
        // ".v2".
        String ext = path.substring(path.lastIndexOf("."));

        if (ext.contains("%")) {
            ext = ext.substring(0, ext.indexOf("%"));
        }
        if (ext.contains("/")) {
            ext = ext.substring(0, ext.indexOf("/"));
        }
        return ext.toLowerCase();
    }

    public static String ints2String(int[] xx){
        // Quotes each value and ends each one with a comma, then drops the final comma. For
        // example, {1, 2} gives "'1','2'". An empty array makes substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<xx.length; ++i){
            sb.append("'").append(xx[i]).append("'").append(",");
        }

        return sb.substring(0, sb.length() - 1);
    }

    public static String getMetadate(Context context, String key) {
        //可以本地测试，看看是否value可以获取，获取不到可不要空指针哦
        ApplicationInfo applicationInfo;
        // Reads the string under key from the application's manifest meta-data. A missing
        // meta-data block throws when the bundle is used, and the catch returns an empty string. A
        // missing key returns null from getString.
        String value = "";
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            value = bundle.getString(key); //键对应的值
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
        }
        return value;
    }

    public static String getVersionName(Context context) {
        // Returns the versionName of this application's own package, or an empty string if the
        // package lookup fails.
        PackageManager manager = context.getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static int getVersionCode(Context context) {
        // Returns the versionCode of this application's own package. It is 0 when the lookup fails
        // for any reason.
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "getAppVersionCode():" + e.getMessage());
        } catch (Exception e) {
            Logger.w(TAG, "getAppVersionCode():" + e.getMessage());
        }
        return versionCode;
    }

    public static boolean getSystemService(Context context, String pkgName) {

        if (null == context || null == context.getApplicationContext()) {
            Logger.w(TAG, "null == context || null == context.getApplicationContext()");
            return false;
        }

        // Looks at no more than 100 running tasks and returns true when any task's base activity,
        // the root of its stack, belongs to pkgName. Compare hasRecentTaskByPkg, which checks each
        // task's top activity instead.
        ActivityManager manager = (ActivityManager) context
                .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // 获取所有activity的堆栈
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo infoseg : taskList) {
            ComponentName componentBge = infoseg.baseActivity;
            if (componentBge.getPackageName().equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRecentTaskByPkg(Context context, String pkgName) {

        if (null == context || null == context.getApplicationContext()) {
            Logger.w(TAG, "null == context || null == context.getApplicationContext()");
            return false;
        }

        // Same scan of no more than 100 tasks as getSystemService, but matches on each task's top
        // activity package.
        ActivityManager manager = (ActivityManager) context
                .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // 获取所有activity的堆栈
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo infoseg : taskList) {
            ComponentName componentTop = infoseg.topActivity;
            if (componentTop.getPackageName().equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 判断数据库文件是否存在指定路径
     *
     * @param context
     * @param dbName
     *
     * @return boolean, true表示数据库存在
     */
    public static boolean isDBExists(Context context, String dbName){
        Logger.d("BootStorageUtil", "Tools isDBExists");
        // The database path is resolved through the boot storage context, so it follows whichever
        // storage BootStorageUtil selects for this context.
        File databaseFile = BootStorageUtil.getStorageContext(context).getDatabasePath(dbName);
        if (!databaseFile.exists()) {
            return false;
        }

        return true;
    }

    /**
     * 获取应用内部存储文件根目录，若参数为null则返回根目录
     *
     * @param context 当前activity
     * @param moduleDirName 模块名称，会在存储目录下生成模块名称的文件夹，便于后续的删除，安装包删除时，目录下文件会同时删除，本参数可以为null
     * @return File 内部存储根目录, 参数为null时
     */
    public static File getFileOrBoot(Context context, String moduleDirName) {
        if(context==null) {
            Logger.w(TAG,"getFileOrBoot context is null");
            return null;
        }

        // When boot storage is on, the storage context replaces the caller's, so the files
        // directory belongs to that context.
        if (BootStorageUtil.isUseBootStorage()) {
            Logger.d("BootStorageUtil", "Tools getFileOrBoot");
            context = BootStorageUtil.getStorageContext(context);
        }

        File rootDir =  context.getFilesDir();
        // An empty or null module name returns the root. Otherwise the result is a File for
        // root/moduleDirName, and the directory is not created here.
        if( TextUtils.isEmpty(moduleDirName))
        {
            return rootDir;
        }
        else {
            return new File(rootDir + File.separator + moduleDirName);
        }
    }

    /**
     * 获取外部存储模块目录，若参数为null则返回root根目录
     *
     * @param context 当前activity
     * @param moduleDirName 模块名称，会在存储目录下生成模块名称的文件夹，便于后续的删除，安装包删除时，目录下文件会同时删除，本参数可以为null
     * @return File 外部存储根目录或指定模块目录, 外部存储不存在时返回null
     */
    public static File getExternalFileOrBoot(Context context,String moduleDirName){

        if(context==null) {
            Logger.w(TAG,"getExternalFileOrBoot context is null");
            return null;
        }

        // With boot storage on, the storage context's internal files directory is used instead of
        // external storage, and no mounted media is needed.
        if (BootStorageUtil.isUseBootStorage()) {
            Logger.d("BootStorageUtil", "Tools getExternalFileOrBoot");
            File rootDir =  BootStorageUtil.getStorageContext(context).getFilesDir();
            if( TextUtils.isEmpty(moduleDirName))
            {
                return rootDir;
            }
            else {
                return new File(rootDir + File.separator + moduleDirName);
            }
        }

        // An empty name is turned into null, which makes getExternalFilesDir return the app's
        // external root instead of a subdirectory.
        if( TextUtils.isEmpty(moduleDirName)) {
            moduleDirName = null;
        }

        // Without mounted external media this returns null, so callers such as
        // getSdCardAvailableSize and getSDPath have to deal with a null directory.
        if(!isSDCardExist()) {
            Logger.d(TAG,"sdcard 不存在");
            return null;
        }
        return context.getExternalFilesDir(moduleDirName);
    }


    /**
     * @param context
     * @return File, 通过存储管理控制是否返回引导存储
     */
    public static File getExternalFileOrBoot(Context context) {
        return getExternalFileOrBoot(context, null);
    }

    /**
     * Mirrors getExternalFileOrBoot for cache: the internal cache of the storage context when boot
     * storage is on, null when media is not mounted, and the app's external cache directory
     * otherwise.
     */
    public static File getExternalCacheOrBoot(Context context) {
        if(context == null) {
            Logger.w(TAG,"getExternalCacheOrBoot context is null");
            return null;
        }
        if (BootStorageUtil.isUseBootStorage()) {
            Logger.d("BootStorageUtil", "Tools getExternalCacheOrBoot");
            return BootStorageUtil.getStorageContext(context).getCacheDir();
        }

        if(!isSDCardExist()) {
            Logger.d(TAG, "sdcard 不存在");
            return null;
        }
        return  context.getExternalCacheDir();
    }

    /**
     * 获取本机非回环的 IPv4 地址
     *
     * @return 未找到时返回 null
     */
    @SuppressLint("HardwareIds")
    public static String getHostIp() {
        // Walks the interfaces in enumeration order and returns the first address that is not
        // loopback and is IPv4. IPv6 addresses are skipped. Returns null when none is found or
        // when the enumeration throws.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    //跳过回环地址
                    if (!inetAddress.isLoopbackAddress()) {
                        if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
        }
        return null;
    }
}
