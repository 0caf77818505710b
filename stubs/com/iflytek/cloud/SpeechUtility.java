// Stand-in for iFlytek's speech SDK entry point (SpeechUtility), which no registry serves: it keeps the
// parameters the app sets up ("appid=...") in one instance; it reaches no speech server.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final Map<String, String> params = new HashMap<>();

    private SpeechUtility(String paramString) {
        for (String pair : paramString.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    /** Sets up the utility with "key=value" pairs separated by commas and returns it. */
    public static synchronized SpeechUtility createUtility(Context context, String paramString) {
        utility = new SpeechUtility(paramString == null ? "" : paramString);
        return utility;
    }
}
