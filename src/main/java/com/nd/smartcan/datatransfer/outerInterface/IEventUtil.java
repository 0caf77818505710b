/*
 * Hook for reporting a named event in a namespace with extra data.
 */
package com.nd.smartcan.datatransfer.outerInterface;

import android.content.Context;

import java.util.Map;

public interface IEventUtil {
    void e(Context context, String eventID, String namespace, Map<String, Object> extraInfoMap);
}
