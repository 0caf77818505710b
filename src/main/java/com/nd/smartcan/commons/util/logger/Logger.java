package com.nd.smartcan.commons.util.logger;

import android.util.Log;

/**
 * Logger日志
 */
final public class Logger {

    private static final String TAG = "Logger";
    /**
     * Every log call goes through this shared static strategy. A later setStrategy call replaces
     * it for all callers.
     */
    private static ILoggerStrategy mLogger = new LoggerStrategyDefault();

    static public ILoggerStrategy getStrategy() {
        return mLogger;
    }

    /**
     * The log methods use the strategy without a null check, so passing null makes every later log
     * call throw.
     */
    static public void setStrategy(ILoggerStrategy loggerStrategy) {
        mLogger = loggerStrategy;
    }

    /**
     * 获取TAG, 使用TAG = cls.getName().substring(cls.getName().lastIndexOf(".") + 1)
     *
     * @param cls
     *            类参数
     * @return 类名称
     */
    static private String getTag(Class<?> cls) {

        // A null class gives an empty tag and a warning, not an exception.
        if (cls == null) {
            Log.w(TAG, "cls is null");
            return "";
        }

        final String name = cls.getName();
        if (name == null) {
            Log.w(TAG, "cls.getName() is null");
            return "";
        }

        // Keeps only the simple name: "a.b.Outer$Inner" becomes "Outer$Inner". A name without a
        // dot gives -1 + 1 = 0, so the whole name is kept.
        return name.substring(name.lastIndexOf(".") + 1);
    }

    /**
     *
     * @param tag
     * @param content
     * @see Log#d(String, String)
     */
    static public void d(String tag, String content) {

        // Null content becomes "" so strategies never see null text. The tag is passed through
        // unchanged.
        mLogger.d(tag, null == content ? "" : content);
    }

    /**
     *
     * @param cls
     * @param content
     * @see Log#d(String, String)
     */
    static public void d(Class<?> cls, String content) {

        d(getTag(cls), content);
    }

    /**
     *
     * @param tag
     * @param content
     * @see Log#e(String, String)
     */
    static public void e(String tag, String content) {

        mLogger.e(tag, null == content ? "" : content);
    }

    /**
     *
     * @param cls
     * @param content
     * @see Log#e(String, String)
     */
    static public void e(Class<?> cls, String content) {

        e(getTag(cls), content);
    }

    /**
     *
     * @param tag
     * @param content
     * @see Log#i(String, String)
     */
    static public void i(String tag, String content) {

        mLogger.i(tag, null == content ? "" : content);
    }

    /**
     *
     * @param cls
     * @param content
     * @see Log#i(String, String)
     */
    static public void i(Class<?> cls, String content) {

        i(getTag(cls), content);
    }

    /**
     *
     * @param tag
     * @param content
     * @see Log#v(String, String)
     */
    static public void v(String tag, String content) {

        mLogger.v(tag, null == content ? "" : content);
    }

    /**
     *
     * @param cls
     * @param content
     * @see Log#v(String, String)
     */
    static public void v(Class<?> cls, String content) {

        v(getTag(cls), content);
    }

    /**
     *
     * @param tag
     * @param content
     * @see Log#w(String, String)
     */
    static public void w(String tag, String content) {

        mLogger.w(tag, null == content ? "" : content);
    }

    /**
     *
     * @param cls
     * @param content
     * @see Log#w(String, String)
     */
    static public void w(Class<?> cls, String content) {

        w(getTag(cls), content);
    }

    /**
     *
     * @param cls
     * @param priority
     * @param content
     * @see Log#println(int, String, String)
     */
    static public void write(Class<?> cls, int priority, String content) {

        // This overload takes the class first; the String overload takes the priority first.
        write(priority, getTag(cls), content);
    }

    /**
     *
     * @param priority
     * @param tag
     * @param content
     * @see Log#println(int, String, String)
     */
    static public void write(int priority, String tag, String content) {

        mLogger.write(priority, tag, null == content ? "" : content);
    }
}
