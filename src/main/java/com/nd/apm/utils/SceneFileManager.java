/*
 * Abstract base that chooses the names and relative paths of an issue's files for one monitored
 * module. Subclasses supply the module name, core file name and QCType. The base joins folder
 * strings such as folderName + "extends/" + "strategy/" and passes them, with a file name and the
 * ".txt" extension, to c.a. The returned File then goes to c.j with the content, to
 * MafLog.saveLogcat, or back to the caller. Module folders are Files under c.b(context), and a new
 * issue folder is named by the current time in milliseconds.
 */
package com.nd.apm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torsavio.smartbaseutils.utils.c;
import com.torsavio.smartbaseutils.utils.g;
import com.nd.apm.MafLog;
import com.nd.apm.QCType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Application 产生的文件以固定格式
 * 1、运行模块文件夹
 * 2、模块下的事故文件夹
 * 3、事故下的文件
 * - core.txt 核心文件
 * - extends 扩展文件夹
 * - extends/threads.txt 堆栈信息文件
 * - extends/strategy 触发策略产生的文件
 * - extends/logcat.txt logcat日志文件
 * - extends.zip 扩展文件夹的压缩包
 */
public abstract class SceneFileManager {

    /**
     * Strategy files with exactly this name are not cut to 500 characters in saveStrategyFile.
     */
    private String APM_DATABASE_CURSOR_FILE = "database-cursor";

    protected abstract String getCoreFileName();

    protected String getThreadFileName() {
        return "threads";
    }

    protected String getLogcatFileName() {
        return "logcat";
    }

    protected abstract String getModuleName();

    public File getModuleFolder(Context context) {
        return new File(c.b(context),getModuleName());
    }

    public ArrayList<File> getIssueArray(Context context){
        // listFiles returns null when the folder is missing or is not a directory; that case gives
        // an empty list rather than null.
        File[] files = new File(c.b(context),getModuleName()).listFiles();
        if(files == null){
            return new ArrayList<>();
        }
        // The order is whatever listFiles returns; no sorting is done.
        return new ArrayList<>(Arrays.asList(files));
    }

    protected String fileFormat() {
        return ".txt";
    }

    protected abstract QCType getType();

    /**
     * 保存信息
     * @param context 上下文
     * @param folderName 目录名
     * @param content 内容
     */
    public void saveCoreInfo(Context context, String folderName, String content) throws IOException {
        // The core file sits directly under folderName, so a core name X gives X.txt.
        com.torsavio.smartbaseutils.utils.c.j(com.torsavio.smartbaseutils.utils.c.a(context, folderName, getCoreFileName(),
                fileFormat()), content);
    }

    /**
     * 获取、生成 ThreadFile
     * @param context 上下文
     * @param folderName 文件夹名称
     * @return 创建的“线程”文件
     */
    public File createThreadFile(Context context, String folderName) throws IOException {
        return com.torsavio.smartbaseutils.utils.c.a(context, folderName + File.separator + extendsFolderPath(), getThreadFileName(),
                fileFormat());
    }

    public String readCoreContent(File folder){
        // The leading separator does no harm, because File(parent, child) resolves the child under
        // parent and reads folder/X.txt.
        return com.torsavio.smartbaseutils.utils.c.h(new File(folder,File.separator+getCoreFileName()+fileFormat()));
    }

    /**
     * 保存 LogCat
     * @param context 上下文
     * @param folderName 文件夹名称
     */
    public void saveLogcat(Context context, String folderName) throws IOException {
        // Passed to MafLog.saveLogcat along with the path of the logcat file under extends/.
        int count = 500;
        MafLog.saveLogcat(com.torsavio.smartbaseutils.utils.c.a(context, folderName + File.separator + extendsFolderPath(), getLogcatFileName(),
                fileFormat()).getAbsolutePath(), count);
    }

    /**
     * 保存一些触发策略的文件
     * @param context 上下文
     * @param folderName 文件夹名称
     * @param fileName 文件名称
     * @param content 内容
     */
    protected void saveStrategyFile(Context context, String folderName, String fileName, String content, QCType type) throws IOException {
        // Writes only when the caller's type matches this manager's type or is NONE; otherwise
        // nothing happens.
        if (type == getType() || type == QCType.NONE) {
            // Names longer than 30 characters keep only their first 30; for example, a
            // 42-character name keeps characters 0 to 29.
            if(fileName.length() > 30){
                fileName = fileName.substring(0,30);
            }
            // Content is capped at 500 characters, except for the database-cursor file, which is
            // written in full.
            if(!APM_DATABASE_CURSOR_FILE.equals(fileName) && content.length() > 500) {
                content = content.substring(0, 500);
            }
            com.torsavio.smartbaseutils.utils.c.j(com.torsavio.smartbaseutils.utils.c.a(context,
                    folderName + File.separator + extendsFolderPath() + File.separator + strategyFolderPath(), fileName,
                    fileFormat()), content);
        }
    }

    public File createNewIssue(Context context) {
        // Only builds the File; nothing is created on disk here, and two calls in the same
        // millisecond give the same folder.
        return new File(getModuleFolder(context), String.valueOf(System.currentTimeMillis()));
    }

    protected int allowUserStrategySize() {
        return 5;
    }

    protected String extendFileName() {
        return "extends.zip";
    }

    /**
     * 扩展文件夹的相对路径
     */
    protected String extendsFolderPath() {
        return "extends" + File.separator;
    }

    protected String strategyFolderPath() {
        return "strategy" + File.separator;
    }

    public File getExtendsZip(File foldFile) {
        return new File(foldFile, File.separator + extendFileName());
    }

    public String getExtendsZipX(File foldFile, String moduleType) {
        // The name joins the folder name's hash, moduleType and the current millis. A null folder
        // or empty type is skipped, so hash -123, type "x" and time 1000 give "-123x1000.zip".
        StringBuffer stringBuffer = new StringBuffer();
        if (foldFile != null) {
            stringBuffer.append(foldFile.getName().hashCode());
        }
        if (!TextUtils.isEmpty(moduleType)) {
            stringBuffer.append(moduleType);
        }
        stringBuffer.append(System.currentTimeMillis());
        stringBuffer.append(".zip");
        return stringBuffer.toString();
    }

    public String zipExtends(File eventFolder) throws Exception {
        // extendFile already ends with a separator, because extendsFolderPath adds one.
        String extendFile = eventFolder.getAbsolutePath() + File.separator + extendsFolderPath();
        String extendZip = eventFolder.getAbsolutePath() + File.separator + extendFileName();
        // The returned zip path is built in this method, not taken from g.c.
        g.c(extendFile, extendZip);
        return extendZip;
    }
}
