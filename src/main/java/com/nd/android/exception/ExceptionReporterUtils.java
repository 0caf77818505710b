/*
 * Holds the shared static state and helpers behind exception reporting: a list of recent reports
 * for rate limiting, the upload host, a request limit, a no-wifi switch and the last upload time.
 * storeException serializes an exception's extras together with version fields and inserts one row
 * into table_report_exception on an executor. deleteEarlierData trims that table to its newest
 * rows. canStore gates storage: it needs a context from ContextProvider and a non-empty upload
 * host, and it caps repeats of one logger and error code within a minute. The two upload methods
 * build a report in a shared field, run its upload, then clear the field.
 */
package com.nd.android.exception;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nd.android.exception.network.AbsReport;
import com.nd.android.exception.network.ImmediateReport;
import com.nd.android.exception.network.ReportFactory;
import com.nd.apm.utils.RxSchedulers;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

public class ExceptionReporterUtils {
    private static final String TAG = "ExceptionReporterUtils";
    /**
     * Each entry is a map holding a "time" Long and an "exception" BusinessException. canStore
     * counts repeats in it and prunes entries older than a minute, and add2List appends to it
     * while holding a lock on the list itself.
     */
    private static List<Map<String, Object>> list = new ArrayList<>();

    /**
     * setUid never stores a null or empty value, so this field never becomes null.
     */
    private static String uid = "";
    /**
     * Stays null until setUploadHost receives a non-empty host. canStore refuses every exception
     * while it is null or empty, and both upload methods pass it to the report they build.
     */
    private static String uploadHost = null;   //接口地址
    /**
     * Defaults to 300. It is replaced only by a positive value through setRequestLimit.
     */
    private static int requestLimit = 300;
    private static int initLimit = 30;

    /**
     * Runs the database insert for storeException. If setExecutor was never called, storeException
     * fills it from RxSchedulers on first use.
     */
    private static Executor sExecutor;

    /**
     * Defaults to true and is changed only through setEnableNoWifi.
     */
    private static boolean sEnableNoWifi = true;

    /**
     * Kept only in memory, so it starts at 0 on each process start and getLastUploadTime returns 0
     * until setLastUploadTime runs.
     */
    static long lastUploadMillis;

    /**
     * 已废弃，不做任何事
     *
     * @param host 忽略
     * @return 始终返回 false
     */
    @Deprecated
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "SameReturnValue"})
    public static boolean setHost(String host) {
        return false;
    }

    /**
     * 存储异常信息
     *
     * @param context   上下文
     * @param exception 异常信息
     */
    public static void storeException(
            @NonNull final Context context, @NonNull final BusinessException exception) {
        // @NonNull is only an annotation, so a null can still arrive here; it is logged and the
        // exception is dropped.
        if (context == null) {
            Logger.e(TAG, "context 为空，无法存储异常信息");
            return;
        }
        if (exception == null) {
            Logger.e(TAG, "exception 为空，无法存储异常信息");
            return;
        }

        if (sExecutor == null) {
            Logger.i(TAG, "未检测到外部传入的线程池，由异常服务自己创建线程池");
            sExecutor = RxSchedulers.getSingleExecutorService();
        }

        // The insert runs off the caller's thread, so storeException returns before the row
        // exists. A failure is logged inside the task and never reaches the caller.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final SQLiteDatabase database = DatabaseHelper.instance(context).getWritableDatabase();
                    // The leading null lets SQLite assign the row id. The eight bound values
                    // follow in this order: trace id, error code, stack, serialized extras, level,
                    // logger, message and insert time in epoch milliseconds.
                    database.execSQL("insert into table_report_exception values(null, ?, ?, ?, ?, ?, ?, ?, ?)",
                            new Object[]{exception.getTraceId(),
                                    exception.getErrorCode(),
                                    exception.getErrorStack(),
                                    extras2Byte(context, exception.getExtras()),
                                    exception.getLevel(),
                                    exception.getLogger(),
                                    exception.getMessage(),
                                    System.currentTimeMillis()
                            });
                } catch (Throwable e) {
                    // Any Throwable is caught, including a runtime error from extras2Byte, so a
                    // failed insert only loses that one row. A full disk gets its own log message.
                    if (e instanceof SQLiteFullException) {
                        Logger.w(TAG, "设备剩余存储空间不足，无法存储异常信息，建议清理。" + "catch SQLiteFullException : " + e.getMessage());
                    } else {
                        Logger.w(TAG, "设其他错误: " + e.getMessage());
                    }
                }
            }
        });
    }

    public static void setExecutor(Executor executor) {
        ExceptionReporterUtils.sExecutor = executor;
    }

    /**
     * 设置异常信息请求时限
     *
     * @param limit 异常信息请求时限,单位为条
     * @return 1.true: 设置成功  2.false: 设置失败
     */
    public static boolean setRequestLimit(int limit) {
        Logger.i(TAG, "设置异常信息请求时限，limit = " + limit);
        // Zero or a negative value is rejected and the previous limit stays in place.
        if (limit <= 0) {
            Logger.w(TAG, "limit的值不是正数");
            return false;
        }
        ExceptionReporterUtils.requestLimit = limit;
        return true;
    }

    /**
     * 获取异常信息请求时限
     *
     * @return 异常信息请求时限
     */
    public static int getRequestLimit() {
        return ExceptionReporterUtils.requestLimit;
    }

    protected static void setUid(String uid) {
        // A null or empty id is ignored, so once an id is set it cannot be cleared through this
        // method.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ExceptionReporterUtils.uid = uid;
    }

    public static String getUid() {
        return TextUtils.isEmpty(uid) ? "" : uid;
    }

    /**
     * 获取异常信息上报地址
     */
    public static String getUploadHost() {
        return uploadHost;
    }

    /**
     * 该接口不对外开放
     * 设置异常信息上传地址
     *
     * @param host 异常信息上传地址
     * @return 1.true: 设置成功  2.false: 设置失败
     */
    static boolean setUploadHost(String host) {
        Logger.i(TAG, "设置异常信息上传地址，host = " + host);
        // A rejected host leaves any earlier uploadHost unchanged.
        if (TextUtils.isEmpty(host)) {
            Logger.w(TAG, "设置失败，host为空");
            return false;
        }
        // A set goots.server points the host at the stand-in server: scheme://HOST/PATH -> ${goots.server}/HOST/PATH.
        uploadHost = System.getProperty("goots.server") == null ? host : host.replaceFirst("^[A-Za-z]+://([^/:]+)(:\\d+)?", System.getProperty("goots.server") + "/$1");
        return true;
    }

    /**
     * 获取上次上报异常的时间
     *
     * @param context context
     * @return 上次上报异常的时间
     */
    public static long getLastUploadTime(@NonNull final Context context) {
        // The context is only checked for null. The time itself comes from memory, not from
        // storage.
        if (context == null) {
            Logger.e(TAG, "context 为空，无法获取上次上报时间");
            return 0;
        }
        return lastUploadMillis;
    }

    /**
     * 设置上次上报异常的时间
     *
     * @param context context
     * @return 1.true: 设置成功  2.false: 设置失败
     */
    public static boolean setLastUploadTime(@NonNull final Context context) {
        if (context == null) {
            Logger.e(TAG, "context 为空，无法设置上次上报时间");
            return false;
        }
        lastUploadMillis = System.currentTimeMillis();
        return true;
    }

    /**
     * 删除时间较早的数据，保存时间较新的limit条数据
     *
     * @param context context
     * @param limit   异常信息请求时限，单位为条
     */
    public static void deleteEarlierData(@NonNull final Context context, long limit) {
        if (context == null) {
            Logger.e(TAG, "context 为空，无法删除早期数据");
            return;
        }
        if (limit <= 0) {
            Logger.e(TAG, "limit 不合法，无法删除早期数据");
            return;
        }

        // With 350 rows and a limit of 300, deleteCount is 50, and the 50 rows with the smallest
        // _id (the earliest inserts) are removed. When the count is at or below the limit, nothing
        // runs. This work happens on the caller's thread.
        long count = DatabaseHelper.instance(context).getCount();
        long deleteCount = count - limit;
        if (deleteCount > 0) {
            // "limit 0,n" selects n rows starting at offset 0 of the ascending _id order.
            String SQL = "delete from table_report_exception where _id in "
                    + "(select _id from table_report_exception order by _id"
                    + " asc limit 0," + deleteCount + ")";
            final SQLiteDatabase database = DatabaseHelper.instance(context).getWritableDatabase();
            try {
                database.execSQL(SQL);
                String vacuumSql = "VACUUM";
                // VACUUM runs only after the delete succeeds and rebuilds the file so that freed
                // pages are released. If either statement throws, the error is logged and not
                // rethrown.
                database.execSQL(vacuumSql);
            } catch (Throwable e) {
                if (e instanceof SQLiteFullException) {
                    Logger.w(TAG, "设备剩余存储空间不足，无法存储异常信息，建议清理。" + "catch SQLiteFullException : " + e.getMessage());
                } else if (e instanceof SQLiteDiskIOException) {
                    Logger.w(TAG, "设备剩余存储空间不足，无法存储异常信息，建议清理。" + "catch SQLiteDiskIOException : " + e.getMessage());
                } else {
                    Logger.w(TAG, "其他错误 " + e.getMessage());
                }
            }
        }
    }

    /**
     * 判断网络是否可用
     *
     * @param context context
     * @return true: 可用  false: 不可用
     */
    public static boolean isNetworkConnected(@NonNull Context context) {
        if (context == null) {
            Logger.e(TAG, "context 为空，无法判断网络是否可用，返回失败");
            return false;
        }
        // Only the active network is checked. A connected network that is not the active one gives
        // false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 判断wifi是否可用
     *
     * @param context context
     * @return true: 可用  false: 不可用
     */
    public static boolean isWifiConnected(@NonNull Context context) {
        if (context == null) {
            Logger.e(TAG, "context 为空，无法判断wifi是否可用，返回失败");
            return false;
        }
        boolean isWifiConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                // True only when the active network is of wifi type and also connected.
                isWifiConnected = (netInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && netInfo.isConnected());
            }
        }
        return isWifiConnected;
    }

    /**
     * Writes str gzip-compressed into upload_exception.gz in the files directory of
     * ContextProvider.adapter(context), replacing any earlier content because the stream does not
     * append. It returns that file, or null when str is empty or an I/O step fails.
     */
    public static File gzip(@NonNull Context context, @NonNull String str) {
        if (context == null) {
            Logger.e(TAG, "context 为空，无法压缩");
            return null;
        }
        if (TextUtils.isEmpty(str)) {
            Logger.e(TAG, "str 为空，无法压缩");
            return null;
        }

        BufferedReader in = null;
        BufferedOutputStream out = null;

        File gilFile;

        try {
            // 从字符串中读取待压缩的内容
            in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(str.getBytes())));

            // 创建压缩文件，通过GZIPOutputStream把内容压缩写入文件
            gilFile = new File(ContextProvider.adapter(context).getFilesDir().getAbsolutePath(), "upload_exception.gz");
            if (!gilFile.exists()) {
                gilFile.createNewFile();
            }

            out = new BufferedOutputStream(
                    new GZIPOutputStream(
                            new FileOutputStream(gilFile)
                    )
            );

            String empty = "";
            out.write(empty.getBytes());

            Logger.i(TAG, "开始写压缩文件...");
            int c = -1;
            // The text is copied one char at a time. A high surrogate is joined with the next char
            // so that a supplementary character is encoded as one code point. A high surrogate at
            // the very end is written alone, and every other char is encoded on its own with the
            // default charset.
            while ((c = in.read()) != -1) {
                if (Character.isHighSurrogate((char) c)) {
                    int low = in.read();
                    if (low != -1) {
                        out.write(new String(new char[]{(char) c, (char) low}).getBytes());
                        continue;
                    }
                }
                out.write(String.valueOf((char) c).getBytes());
            }
            out.close();
            out = null;

        } catch (UnsupportedEncodingException e) {
            Logger.w(TAG, "UnsupportedEncodingException, e = " + e.getMessage());
            return null;
        } catch (FileNotFoundException e) {
            Logger.w(TAG, "FileNotFoundException, e = " + e.getMessage());
            return null;
        } catch (IOException e) {
            Logger.w(TAG, "IOException, e = " + e.getMessage());
            return null;
        } finally {
            // Closing out finishes the gzip stream; on the normal path it is closed in the try,
            // and here only what is still open is closed.
            closeBufferedReader(in);
            closeBufferedReader(out);
        }

        return gilFile;
    }

    /**
     * Ignores null and only logs a failed close, so the cleanup in finally never throws.
     */
    static void closeBufferedReader(BufferedReader bufferedReader) {
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.w(TAG, "closeBufferedReader, e = " + e.getMessage());
            }
        }
    }

    /**
     * Close failures are only logged.
     */
    static void closeBufferedReader(BufferedOutputStream bufferedOutputStream) {
        // A null stream is ignored.
        try {
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.w(TAG, "closeBufferedReader, e = " + e.getMessage());
        }
    }

    public static void add2List(BusinessException exception) {
        add2List(exception, System.currentTimeMillis());
    }

    /**
     * Takes the time as a parameter so canStore can record the same timestamp it used for pruning.
     */
    public static void add2List(BusinessException exception, long time) {
        Map<String, Object> enty = new HashMap<>();
        enty.put("time", time);
        enty.put("exception", exception);

        synchronized (ExceptionReporterUtils.list) {
            ExceptionReporterUtils.list.add(enty);
        }
    }

    /**
     * This check also records: a true result has already added the exception to list, so calling
     * it twice for one report counts that report twice.
     */
    public static boolean canStore(@NonNull BusinessException exception) {
        if (!ContextProvider.hasContext()) {
            Logger.e(TAG, "exception upload doesn't initial");
            return false;
        }

        if (exception == null) {
            return false;
        }

        // 如果外部没有赋值host，限制不让上传
        if (TextUtils.isEmpty(ExceptionReporterUtils.getUploadHost())) {
            Logger.w(TAG, "还没有设置异常上报地址或者当前环境不支持异常上报，不允许存储异常信息。为了提升初始化效率，组件初始化期间（还没设置host），不允许上报异常日志。");
            return false;
        }

        // 使用List队列容器, 限制同一错误日志一分钟内的条数.
        if (ExceptionReporterUtils.list.size() < 5) {
            add2List(exception);
            return true;
        } else {
            long time = System.currentTimeMillis();
            int count = 0;

            synchronized (ExceptionReporterUtils.list) {
                Iterator<Map<String, Object>> iterator = ExceptionReporterUtils.list.iterator();
                while (iterator.hasNext()) {
                    Map<String, Object> enty = iterator.next();
                    // Entries under 60000 ms old that share both logger and error code with the
                    // new exception are counted. Older entries are removed, so this is the only
                    // place where the list shrinks.
                    if ((time - (Long) enty.get("time")) < 60000L) {
                        String logger_old = ((BusinessException) enty.get("exception")).getLogger();
                        String errorCode_old = ((BusinessException) enty.get("exception")).getErrorCode();
                        String logger_now = exception.getLogger();
                        String errorCode_now = exception.getErrorCode();
                        if (TextUtils.equals(logger_old, logger_now) && TextUtils.equals(errorCode_old, errorCode_now)) {
                            count++;
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }

            // With five matching entries under a minute old, count is 5 and this exception is
            // still added. With six, it is dropped and not recorded.
            if (count > 5) {
                Logger.w(TAG, "同一个logger同一个error_code，一分钟内不得超过5个，否则就丢弃");
                return false;
            } else {
                add2List(exception, time);
                return true;
            }
        }
    }

    /**
     * Uses Java object serialization, so every key and value must be Serializable; otherwise the
     * IOException that is thrown makes this return null. A null or empty map also gives null.
     */
    public static byte[] map2Byte(Map<String, Object> map) {

        if (map == null) {
            return null;
        }

        if (map.isEmpty()) {
            return null;
        }

        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(map);
            oos.flush();
            byte[] bytes = baos.toByteArray();
            oos.close();
            baos.close();
            return bytes;
        } catch (IOException e) {
            Logger.w(TAG, "IOException, e = " + e.getMessage());
            return null;
        }
    }

    /**
     * When extras is not null, the three version keys are put into the caller's own map, which is
     * therefore changed. When it is null, a new map is used. The map is never empty afterwards.
     */
    private static byte[] extras2Byte(Context context, Map<String, Object> extras) {
        Map<String, Object> map = new HashMap<>();
        if (extras != null) {
            map = extras;
        }
        // 添加版本
        map.put("apm_target_os_ver", Build.VERSION.RELEASE);
        map.put("apm_target_ver_code", AppUtils.getAppVersionCode(context));
        map.put("apm_target_ver_name", AppUtils.getAppVersionName(context));
        return map2Byte(map);
    }

    /**
     * Shared by both upload methods. It is non-null only while one doUpload call runs, and while
     * it is set another call skips its upload entirely.
     */
    private static AbsReport report = null;

    static void uploadWithNetwork(Context context) {

        if (ExceptionReporterUtils.report == null) {
            ExceptionReporterUtils.report = ReportFactory.newInstance(context, ExceptionReporterUtils.getUploadHost(), null);
            if (ExceptionReporterUtils.report != null) {
                ExceptionReporterUtils.report.doUpload();
            } else {
                // When the factory returns no report, nothing is uploaded and the table is instead
                // trimmed to its newest 10000 rows.
                ExceptionReporterUtils.deleteEarlierData(context, 10000L);
            }

            ExceptionReporterUtils.report = null;
        }
    }

    static void uploadWithImmediate(Context context, String level, String logger,
                                    String code, String traceId, String msg, String stack, Map<String, Object> extras) {
        if (ExceptionReporterUtils.report == null) {
            // Builds the report directly from the fields passed in rather than through
            // ReportFactory.
            ExceptionReporterUtils.report = new ImmediateReport(context, ExceptionReporterUtils.getUploadHost(), null, level, logger, msg, code, stack, traceId, extras);
            ExceptionReporterUtils.report.doUpload();

            ExceptionReporterUtils.report = null;
        }
    }

    public static boolean issEnableNoWifi() {
        return sEnableNoWifi;
    }

    static void setEnableNoWifi(boolean enableNoWifi) {
        ExceptionReporterUtils.sEnableNoWifi = enableNoWifi;
    }
}
