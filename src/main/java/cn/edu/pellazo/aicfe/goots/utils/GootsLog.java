/*
 * Static logging helpers that write through Android Log or ALog only while debugEnabled is true.
 * The ALog methods under tag "goots.LOG" also append to a file when fileLogEnabled is set and the
 * "print_log" preference is true. In that case writeLogEntry picks a file named for the hour the
 * class was loaded, and the synchronized appendLogFile adds one timestamped line. The stack-trace
 * helpers render a throwable and its cause chain to a string and pass it to logErrorWithLocation
 * or logErrorMessage. Both flags start false, so nothing is logged until a caller enables
 * debugEnabled.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.util.Log;

import cn.edu.pellazo.aicfe.goots.MyApplication;

import com.netease.yunxin.kit.alog.ALog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class GootsLog {

  // 日志输出目录
  private static String logDirPath;
  /**
   * Every output path checks this flag. The stack-trace helpers still build their string while it
   * is false, but then drop it.
   */
  public static boolean debugEnabled = false; //调试日志是否输出
  /**
   * File output needs this flag and the "print_log" preference, which is read again on every call,
   * with false as the default.
   */
  public static boolean fileLogEnabled = false;
  /**
   * Used only inside the synchronized appendLogFile, so this shared SimpleDateFormat is never used
   * by two threads at once.
   */
  private static SimpleDateFormat entryTimeFormatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
  /**
   * This is fixed when the class loads, so all file entries go to one file named for that hour. A
   * load at 14:05 gives a name ending in "-14.log".
   */
  private static Date startTime = new Date();

  static{
    // The directory is resolved once. If it is null, file writes are skipped in appendLogFile.
    logDirPath = FileUtils.getLogDirPath();
  }

  public static void d(String message){
    logDebugTag("goots.LOG", message);
  }

  public static void logDebugTag(String tag, String message){
    if (debugEnabled){
      Log.d(tag, message);
    }
  }

  /**
   * The class's simple name serves as the tag, e.g. "GootsLog" for this class.
   */
  public static void logDebug(Class clazz, String message){
    if (debugEnabled){
      Log.d(clazz.getSimpleName(), message);
    }
  }

  public static void logErrorByClass(Class clazz, String message){
    if (debugEnabled){
      Log.e(clazz.getSimpleName(), message);
    }
  }

  public static void logWarn(String tag, String message){
    if (debugEnabled){
      Log.w(tag, message);
    }
  }

  public static void logInfo(String tag, String message){
    if (debugEnabled){
      Log.i(tag, message);
    }
  }

  public static void logErrorTag(String tag, String message){
    if (debugEnabled){
      Log.e(tag, message);
    }
  }

  public static void logVerbose(String tag, String message){
    if (debugEnabled){
      Log.v(tag, message);
    }
  }

  public static void logErrorMessage(String message){
    if (debugEnabled){
      ALog.e("goots.LOG", message);
      // File entries from this method carry a fixed tag in place of class and function.
      if (fileLogEnabled && (boolean) AppPreferences.getInstance().getObjectWithContext(MyApplication.appContext, "print_log", false)){
        writeLogEntry('e', "调试日志", message);
      }
    }
  }

  public static void logErrorWithLocation(String classname, String function, String message){
    if (debugEnabled){
      // The line layout is "class=[X] function=[Y] message: Z".
      ALog.e("goots.LOG", "class=[" + classname + "] function=[" + function + "] message: " + message);
      if (fileLogEnabled && (boolean) AppPreferences.getInstance().getObjectWithContext(MyApplication.appContext, "print_log", false)){
        writeLogEntry('e', "class=[" + classname + "] function=[" + function + "] message: ", message);
      }
    }
  }

  public static void logErrorWithJson(String classname, String function, String message, Object o){
    if (debugEnabled){
      // If toJson throws, the exception is caught and printed, and nothing reaches ALog, because
      // the string is built before the call.
      try {
        ALog.e("goots.LOG", "class=[" + classname + "] function=[" + function + "] message: " + message
            + " json: " + JsonUtils2.toJson(o));
        if (fileLogEnabled && (boolean) AppPreferences.getInstance().getObjectWithContext(MyApplication.appContext, "print_log", false)){
          // The object is serialized a second time for the file entry.
          writeLogEntry('e', "class=[" + classname + "] function=[" + function + "] message: ", message + " json: " + JsonUtils2.toJson(o));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * This method has no debugEnabled check of its own; gating happens in logErrorWithLocation. A
   * null e throws to the caller, since nothing here catches it.
   */
  public static void logErrorWithStack(String classname, String function, String message, Throwable e) {
    StringBuilder sb = new StringBuilder("\n");
    Throwable causeThrowable;
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    causeThrowable = e.getCause();
    // The loop writes the trace of each throwable in e's getCause chain after e's own trace.
    while (causeThrowable != null) {
      causeThrowable.printStackTrace(pw);
      causeThrowable = causeThrowable.getCause();
    }
    pw.close();
    sb.append(sw.toString());
    GootsLog.logErrorWithLocation(classname, function, message + sb);
  }


  /**
   * Each argument fills the next "@" of the message in turn, and the loop stops once no "@" is
   * left. For example, "a=@ b=@" with (1, 2) gives "a=1 b=2", and ("x@y", 2) gives "a=x@y b=2".
   */
  public static void logErrorWithArgs(String classname, String function, String message, Object... objects){
    // If there is no "@" and exactly one argument, its JSON is appended. Any other count is
    // appended as a list, so "done" with no arguments becomes "done[]".
    if (debugEnabled){
      //如果遇到带@的 就进行替换;否则就拼在文字尾部
      if (message.contains("@")){
        int from = 0;
        // Arguments beyond the last "@" are ignored. If there are fewer arguments than "@" signs,
        // the rest stay literal: "a=@ b=@" with (1) gives "a=1 b=@".
        for (int i = 0; i <objects.length; i++) {
          try {
            int idx = message.indexOf("@", from);
            if (idx < 0)
              break;
            String value = String.valueOf(objects[i]);
            message = message.substring(0, idx) + value + message.substring(idx + 1);
            from = idx + value.length();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }else if (objects.length == 1){
        // If serialization throws, the message is logged without the JSON.
        try {
          message = message + " json: " + JsonUtils2.toJson(objects[0]);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // Zero or several arguments end up here. Their values are appended as a list.
        message = message + Arrays.toString(objects);
      }
      ALog.e("goots.LOG", "class=[" + classname + "] function=[" + function + "] message: " + message);
      if (fileLogEnabled && (boolean) AppPreferences.getInstance().getObjectWithContext(MyApplication.appContext, "print_log", false)){
        writeLogEntry('e', "class=[" + classname + "] function=[" + function + "] message: ", message);
      }
    }
  }

  /**
   * Same as logErrorWithStack without a caller message, so the logged text starts with a newline
   * and then the traces.
   */
  public static void logErrorStackTrace(String classname, String function, Throwable e){
    StringBuilder sb = new StringBuilder("\n");
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    Throwable causeThrowable = e.getCause();
    while (causeThrowable != null) {
      causeThrowable.printStackTrace(pw);
      causeThrowable = causeThrowable.getCause();
    }
    pw.close();
    sb.append(sw.toString());
    logErrorWithLocation(classname, function, sb.toString());
  }


  /**
   * The text goes through logErrorMessage, so the tag is a prefix of the text and not the log tag.
   * For example, "Net" gives "Net:\n" followed by the traces.
   */
  public static void logThrowable(String tag, Throwable throwable) {
    StringBuilder sb = new StringBuilder("\n");
    Throwable causeThrowable;
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    throwable.printStackTrace(pw);
    causeThrowable = throwable.getCause();
    while (causeThrowable != null) {
      causeThrowable.printStackTrace(pw);
      causeThrowable = causeThrowable.getCause();
    }
    pw.close();
    sb.append(sw.toString());
    logErrorMessage(tag+":"+sb);
  }

  /**
   * Wraps the message between two long dash runs and adds the current time from DateUtils.
   */
  public static void logDivider(String classname, String message){
    if (debugEnabled) {
      try {
        message = "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 " + message + "，当前时间+" + DateUtils.formatTime(System.currentTimeMillis()) + " \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014";
      } catch (Exception e) {
        // If formatting fails, the original message is still logged below, unchanged.
        logErrorStackTrace("MyLog", "logDividingLine error", e);
      }
      ALog.e("goots.LOG", "class=[" + classname + "] function=[ ] message: " + message);
      if (fileLogEnabled && (boolean) AppPreferences.getInstance().getObjectWithContext(MyApplication.appContext, "print_log", false)){
        writeLogEntry('e', "class=[" + classname + "] function=[ ] message: ", message);
      }
    }
  }

  private static void writeLogEntry(char type, String tag, String msg) {
    if (!debugEnabled) {
      return;
    }
    // The hour-level stamp of startTime makes up the file name. It is built each call with the
    // default locale.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH");
    String fileTime = formatter.format(startTime);
    appendLogFile(type, tag, msg, fileTime);

  }

  /**
   * 写入log日志到文件中。
   *
   * @param type  日志类型
   * @param tag   TAG标签
   * @param msg   日志内容
   * @param times 日志文件名中的时间
   */
  private static synchronized void appendLogFile(char type, String tag, String msg, String times) {

    if (!debugEnabled) {
      return;
    }
    String logPath = logDirPath;
    // Without a directory the entry is reported once through ALog and then dropped.
    if (logPath == null) {
      ALog.e("goots.LOG", "logPath == null ，未初始化LogToFile");
      return;
    }
    // The path is the log directory, then "/log_", the hour stamp and ".log".
    String filePathName = logPath + "/log_" + times + ".log";

    // One line per entry: timestamp, type char, tag and message separated by spaces, ending with a
    // newline.
    String logInfoStr = entryTimeFormatter.format(new Date())
            + " "
            + type
            + " "
            + tag
            + " "
            + msg + "\n";

    // If the directory still cannot be made, opening the file below throws FileNotFoundException,
    // which is only printed.
    File targetFile = new File(logDirPath);
    if (!targetFile.exists()) {// 判断文件目录是否存在
      targetFile.mkdirs();
    }
    FileOutputStream fileOutputStream = null;
    BufferedWriter bufferedWriter = null;
    try {
      // Append mode true makes each call add to the existing file rather than replace it.
      fileOutputStream = new FileOutputStream(filePathName, true);
      bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
      bufferedWriter.write(logInfoStr);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        // Closing the BufferedWriter flushes the line and closes the file stream under it.
        if (bufferedWriter != null) {
          bufferedWriter.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

  }
}
