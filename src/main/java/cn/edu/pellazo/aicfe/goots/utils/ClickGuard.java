package cn.edu.pellazo.aicfe.goots.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeats of an action: a key that was let through less than INTERVAL_MS ago is reported
 * as a repeat and its time is not renewed, so steady tapping gets through once per interval.
 */
public class ClickGuard {

    public static final long INTERVAL_MS = 1000;
    private static final Map<String, Long> lastTimes = new HashMap<>();

    /** true when key came through less than INTERVAL_MS ago. */
    public static synchronized boolean isFastClick(String key) {
        long now = android.os.SystemClock.elapsedRealtime();
        Long last = lastTimes.get(key);
        if (last != null && now - last < INTERVAL_MS) {
            return true;
        }
        lastTimes.put(key, now);
        return false;
    }
}
