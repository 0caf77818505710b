package cn.edu.pellazo.aicfe.goots.utils;

/** Repeat guard for the callers that name this class; the rule is ClickGuard's. */
public class ActionGuard {

    public static boolean isFastClick(String key) {
        return ClickGuard.isFastClick(key);
    }

    public static boolean isRepeated(String key) {
        return ClickGuard.isFastClick(key);
    }

    public static boolean isBlocked(String key) {
        return ClickGuard.isFastClick(key);
    }

    public static boolean shouldSkip(String key) {
        return ClickGuard.isFastClick(key);
    }
}
