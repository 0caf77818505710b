package cn.edu.pellazo.aicfe.goots.utils;

/** Debug lines for the callers that name this class; the work is LogUtils'. */
public class LogUtil {

    public static void d(String message) {
        LogUtils.d(message);
    }

    public static void debugLogMsg(String message) {
        LogUtils.d(message);
    }
}
