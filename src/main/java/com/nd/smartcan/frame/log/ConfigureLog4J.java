/*
 * Holds one process-wide logging setup as a lazily created singleton. init resolves the storage
 * directory and the default log file path under its logs folder. configure then overlays an
 * optional log.properties from that directory onto the fields and hands off to whatever
 * ILogConfigurator was set. moveBackupLogsToZipFile packs the log file and its rotated copies into
 * one archive. The fields are shared state read back through getters, and init must run first
 * because configure and the archive step both build paths from the directory it stores.
 */
package com.nd.smartcan.frame.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.logger.asynLog.LogUtil;
import com.nd.smartcan.commons.util.logger.asynLog.PrinterLogHelper;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 日志配置与初始化
 */
@Deprecated
public class ConfigureLog4J {
    
    private static final String TAG = "ConfigureLog4J";
    
    private static final String DEFAULT_LOG_FILE_NAME = "smartcan.log";
    private static final String LOG_PROPERTIES = "log.properties";
    
    private static final String LOG_DIR_NAME = "logs";
    private static final String SMARTCAN_DIR_NAME = "smartcan";
    
    private static final String LOG_ALL = "ALL";
    private static final String PROPERTY_LEVEL = "Level";
    
    private static final String PROPERTY_USE_LOG_CAT_APPENDER = "UseLogCatAppender";
    
    private static final String PROPERTY_USE_FILE_APPENDER = "UseFileAppender";
    
    private static final String PROPERTY_MAX_BACKUP_SIZE = "MaxBackupSize";
    
    private static final String PROPERTY_MAX_FILE_SIZE = "MaxFileSize";
    private static final int BUFFER = 1024;
    private static final String ZIP_EXT = ".zip";
    
    /**
     * 1024 * 512 = 524288 bytes; the matching "512KB" label in mMaxFileSizeStr is a separate field
     * and is not derived from this value.
     */
    private static final long MAX_FILE_SIZE = 1024 * 512;// 512KB
    /**
     * volatile makes the double-checked read in getInstance see a fully constructed object.
     */
    private static volatile ConfigureLog4J mInstance;
    
    private String mRootLevel = LOG_ALL;// 默认显示所有的日志
    /**
     * The pattern strings are only stored and returned here; setFilePattern and setLogCatPattern
     * replace them.
     */
    private String mFilePattern = "%d - [%p::%c::com.nd.smartcan.frame.log.LoggerStrategyLog4J] - %m%n";
    private String mLogCatPattern = "%m%n";
    private String mFileName = "android-log4j.log";
    private int mMaxBackupSize = 5;// 默认 5 个备份文件
    private long mMaxFileSize = MAX_FILE_SIZE;// 默认 512k，单个文件最大的尺寸
    private String mMaxFileSizeStr = "512KB";
    private boolean mUseLogCatAppender = true;
    private boolean mUseFileAppender = true;
    ILogConfigurator logConfigurator = null;
    ILogger mLogger = new DefaultLogger();
    Context mContext;
    /**
     * The constructor overrides the field initializer, so file output starts off and LogCat output
     * starts on until log.properties or a setter changes them.
     */
    private ConfigureLog4J(){
        setRootLevel_All();
        setUseFileAppender(false);
        setUseLogCatAppender(true);
    }
    
    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating one.
     */
    public static ConfigureLog4J getInstance(){
        if (mInstance == null) {
            synchronized (ConfigureLog4J.class) {
                if (mInstance == null) {
                    mInstance = new ConfigureLog4J();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * Recursively probes for a free path, adding no suffix at index 0. For example, parent "/d",
     * name "a", post ".zip" and index 0 tries "/d/a.zip", then "/d/a_1.zip", then "/d/a_2.zip",
     * returning the first that does not exist.
     */
    private synchronized String getNotExistsFileName(String parent, String fileName,
            int index, String postName) {
        String name = parent + File.separator + fileName;
        if (index >= 1) {
            name += "_" + index;
        }
        name += postName;
        Log.d(TAG, "getNotExistsFileName, fileName=" + name);
        File file = new File(name);
        if (file.exists()) {
            index++;
            return getNotExistsFileName(parent, fileName, index, postName);
        }
        return name;
    }
    
    /**
     * If the file is absent nothing changes; an IOException is logged and leaves any values
     * already applied in place.
     */
    private void loadConfigure(String fileName){
        Log.d(TAG, "loadConfigure start");
        File file = new File(fileName);
        if (file.exists()) {
            Properties p = new Properties();
            try {
                InputStream in = new FileInputStream(file);
                try {
                    p.load(in);
                } finally {
                    // Closing in finally releases the stream even when load throws.
                    in.close();
                }
                
                // ROOT 日志等级
                String level = p.getProperty(PROPERTY_LEVEL);
                // The current root level is passed as the fallback; the value only changes when a
                // configurator is set.
                setRootLevel(level, mRootLevel);
                
                // 是否使用文件输出数据
                String useFile = p.getProperty(PROPERTY_USE_FILE_APPENDER);
                // parseBoolean yields false for a missing key, so an absent UseFileAppender turns
                // file output off.
                Boolean useFileB = Boolean.parseBoolean(useFile);
                setUseFileAppender(useFileB);
                
                // 是否使用 LogCat输出数据
                String useLogCat = p.getProperty(PROPERTY_USE_LOG_CAT_APPENDER);
                Boolean useLogCatB = Boolean.parseBoolean(useLogCat);
                setUseLogCatAppender(useLogCatB);
                
                // 文件数量上限
                String maxBackUp = p.getProperty(PROPERTY_MAX_BACKUP_SIZE);
                // The current backup count is passed as the fallback value for the parse.
                int maxBackUpI = StringUtils.parseStringToInt(maxBackUp, mMaxBackupSize);
                setMaxBackupSize(maxBackUpI);
                
                // 单文件大小上限
                String maxFileSize = p.getProperty(PROPERTY_MAX_FILE_SIZE);
                // This resolves to the String overload, so the value updates only mMaxFileSizeStr
                // and leaves the byte count mMaxFileSize as it was.
                setMaxFileSize(maxFileSize);
            } catch (IOException e) {
                Log.e(TAG, "loadConfigure:" + e.getMessage());
            }
        }
        Log.d(TAG, "loadConfigure end");
    }
    
    private void loadDefaultFileConfigure() {
        Log.d(TAG, "loadDefaultFileConfigure start");
        // mSmartcanFileDir is set by init.
        File folder = mSmartcanFileDir;
        File file = new File(folder, LOG_PROPERTIES);
        if (file.exists()) {
            Log.w(TAG, "存在配置文件，强制加载文件："+file.getAbsolutePath());
            loadConfigure(file.getAbsolutePath());
        } else {
            Log.d(TAG, "no configFile");
        }
        Log.d(TAG, "loadDefaultFileConfigure end");
    }
    
    /**
     * Returns false for a null or empty array, a null or empty target, or a target containing
     * "../". Otherwise it creates or overwrites the target with one entry per file, named by base
     * name only, so the archive is flat. IOExceptions propagate after both streams are closed.
     */
    private boolean zipFile(File[] file, String zipFile) throws IOException {
        Log.d(TAG, "zipFile start");
        if ((file == null) || (file.length == 0)) {
            return false;
        }
        if ((zipFile != null) && !TextUtils.isEmpty(zipFile)) {
            // 防止路径穿越
            if(zipFile.contains("../")) {
                Logger.w(TAG, "fileName is invalid");
                return false;
            }
            FileOutputStream fileOut = new FileOutputStream(zipFile);
            ZipOutputStream zipOut = new ZipOutputStream(fileOut);
            
            try {
                // 读文件到缓存区
                byte dataBuffer[] = new byte[BUFFER];
                for (int i = 0; i < file.length; i++) {
                    File fileRead = file[i];
                    // Each entry takes its size and timestamp from the file as it stands before
                    // its bytes are read.
                    ZipEntry zipEntry = new ZipEntry(fileRead.getName());
                    zipEntry.setSize(fileRead.length());
                    zipEntry.setTime(fileRead.lastModified());
                    
                    zipOut.putNextEntry(zipEntry);
                    
                    int readLen = 0;
                    InputStream is = new BufferedInputStream(new FileInputStream(fileRead));
                    try {
                        // Copies at most BUFFER (1024) bytes per read until read returns -1.
                        while ((readLen = is.read(dataBuffer, 0, BUFFER)) != -1) {
                            zipOut.write(dataBuffer, 0, readLen);
                        }
                    } finally {
                        is.close();
                    }
                    Log.d(TAG, "zipFile fileName="+fileRead.getName());
                }
            } finally {
                // The nested finally still closes fileOut when zipOut.close throws.
                try {
                    zipOut.close();
                } finally {
                    fileOut.close();
                }
            }
            Log.d(TAG, "zipFile end");
            return true;
        } else {
            Logger.w(TAG, "fileName is invalid");
            return false;
        }
    }
    
    /**
     * Does nothing until a configurator has been set.
     */
    public void canConfigure(boolean canConfigure){
        if (logConfigurator!=null) {
            logConfigurator.canConfigure(canConfigure);
        }
    }
    
    /**
     * synchronized so concurrent calls do not interleave property loading and configurator setup.
     * Any exception from the configurator is logged and swallowed, so callers never see a failure.
     */
    public synchronized void configure(){
        long startTime = System.currentTimeMillis();
        Log.d(TAG, "configure start");
        loadDefaultFileConfigure();
        // 日志初始化
        try {
            Log.d(TAG, "isUseLogCatAppender="+mUseLogCatAppender);
            Log.d(TAG, "isUseFileAppender="+mUseFileAppender);
            Log.d(TAG, "FileName="+mFileName);
            Log.d(TAG, "MaxFileSize="+mMaxFileSize);
            Log.d(TAG, "MaxBackupSize="+mMaxBackupSize);
            Log.d(TAG, "RootLevel="+mRootLevel);
            if (logConfigurator!=null) {
                logConfigurator.configure();
            }
        } catch (Exception e) {
            Log.e(TAG, "日志配置失败，请先调用init。错误："+e.getMessage());
        }
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "configure end,用{"+(endTime-startTime)+"}毫秒================");
    }
    
    public String getFileName() {
        return mFileName;
    }
    
    public String getFilePattern(){
        return mFilePattern;
    }
    
    public String getLogCatPattern(){
        return mLogCatPattern;
    }
    
    public ILogConfigurator getLogConfigurator() {
        return logConfigurator;
    }
    
    public ILogger getLogger() {
        return mLogger;
    }
    
    public int getMaxBackupSize() {
        return mMaxBackupSize;
    }
    
    public long getMaxFileSize() {
        return mMaxFileSize;
    }
    
    public String getMaxFileSizeStr() {
        return mMaxFileSizeStr;
    }
    
    public String getRootLevel() {
        return mRootLevel;
    }
    
    /**
     * If the directory cannot be resolved, the method returns early: mSmartcanFileDir stays null
     * and mFileName keeps its previous value. The mkdirs result is ignored.
     */
    public void init(Context context){
        this.mContext=context;
        Logger.d("BootStorageUtil", "ConfigureLog4J init");
        mSmartcanFileDir=Tools.getExternalFileOrBoot(context, SMARTCAN_DIR_NAME);
        if (mSmartcanFileDir==null) {
            Logger.d(TAG, "init 路径获取失败");
            return;
        }
        File dirFile = new File(mSmartcanFileDir+File.separator+LOG_DIR_NAME);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // This yields "<dir>/logs/smartcan.log", the same base name that moveBackupLogsToZipFile
        // filters on.
        mFileName = dirFile.getAbsolutePath()+File.separator+DEFAULT_LOG_FILE_NAME;
    }
    
    public boolean isLog4j2Unsupported() {
        // True for API level 26 and above and for 17 and below, so only levels 18 through 25
        // return false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
    
    public boolean isUseFileAppender() {
        return mUseFileAppender;
    }
    
    public boolean isUseLogCatAppender() {
        return mUseLogCatAppender;
    }
    
    public boolean moveBackupLogs(String zipFileName) throws IOException {
        // Delegates entirely to LogUtil with the application context and reads none of this
        // instance's fields.
        return LogUtil.moveBackupLogs(zipFileName, AppContextUtils.getContext().getApplicationContext());
    }
    
    /**
     * Picks the current file smartcan.log and its backups such as smartcan.log.1, and zips them
     * all. The backups are deleted only when zipFile returns true; if it throws or returns false,
     * nothing is deleted.
     */
    public boolean moveBackupLogsToZipFile(String zipFileName) throws IOException {
        Log.d(TAG, "moveBackupLogsToZipFile start");
        File fileFolder = new File(mSmartcanFileDir, LOG_DIR_NAME);
        boolean resultB = false;
        // Matches any name starting with "smartcan.log", such as "smartcan.log" or
        // "smartcan.log.2". listFiles returns null when the folder is missing, and the method then
        // returns false.
        File[] files = fileFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith(DEFAULT_LOG_FILE_NAME)) {
                    return true;
                }else{
                    return false;
                }
            }
        });
        if (files!=null) {
            boolean resultB_ = zipFile(files, zipFileName);
            if (resultB_) {
                resultB=true;
            }
            
            // 只删除备份文件，保留当前日志文件
            for (File fileDelete : files) {
                // The trailing dot keeps "smartcan.log" itself and deletes only rotated copies
                // such as "smartcan.log.1"; the delete result is ignored.
                if (resultB && fileDelete.getName().startsWith(DEFAULT_LOG_FILE_NAME+".")) {
                    Log.d(TAG, "delete File:"+fileDelete.getName());
                    fileDelete.delete();
                }
            }
        }
        Log.d(TAG, "moveBackupLogsToZipFile end");
        return resultB;
    }
    
    public void setFilePattern(String filePattern) {
        this.mFilePattern = filePattern;
    }
    
    /**
     * Forwards a per-name level to the configurator, or does nothing without one.
     */
    public <T> void setLevel(String name, String strLevel) {
        if (logConfigurator!=null) {
            logConfigurator.setLevel(name, strLevel);
        }
    }
    
    public void setLogCatPattern(String logCatPattern) {
        this.mLogCatPattern = logCatPattern;
    }
    
    public void setLogConfigurator(ILogConfigurator logConfigurator) {
        this.logConfigurator = logConfigurator;
    }
    
    public void setLogger(ILogger logger) {
        this.mLogger = logger;
    }
    
    public void setMaxBackupSize(int maxBackupSize) {
        this.mMaxBackupSize = maxBackupSize;
    }
    
    /**
     * This overload sets the byte limit, while the String overload sets only the label; neither
     * updates the other.
     */
    public void setMaxFileSize(long size) {
        this.mMaxFileSize = size;
    }
    
    @Deprecated
    public void setRootLevel(String strLevel) {
        // Goes straight to PrinterLogHelper and touches neither mRootLevel nor the configurator.
        PrinterLogHelper.setLogLevel(strLevel);
    }
    
    public void setRootLevel_All() {
        this.mRootLevel = LOG_ALL;
    }
    
    public void setUseFileAppender(boolean saveLogs) {
        this.mUseFileAppender = saveLogs;
    }
    
    public void setUseLogCatAppender(boolean withLogCat) {
        this.mUseLogCatAppender = withLogCat;
    }
    
    public void setMaxFileSize(String maxFileSizeStr) {
        this.mMaxFileSizeStr = maxFileSizeStr;
    }
    
    /**
     * mRootLevel takes whatever level the configurator returns; without a configurator the call
     * changes nothing.
     */
    public void setRootLevel(String strLevel, String defValue) {
        if (logConfigurator!=null) {
            String value = logConfigurator.setRootLevel(strLevel, defValue);
            this.mRootLevel = value;
        }
    }
    /**
     * Package-private and null until init resolves a directory.
     */
    File mSmartcanFileDir;
}
