/*
 * Hook that receives warning and error logs for a tag.
 */
package com.nd.smartcan.datatransfer.outerInterface;

public interface ILogger {
    void e(String tag, String msg);

    void w(String tag, String msg);
}
