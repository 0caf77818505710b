/*
 * Per-upload settings: whether uploading is allowed, network and broadcast flags, fields for each
 * part from its index, count, offset and length, and a request class name.
 */
package com.nd.smartcan.frame.commonUpFile;

import java.util.Map;

public interface IUpFileStrategy {
    boolean getCanUpFile();
    boolean isNotWifiWork();
    boolean isBroadProcess();
    Map<String, String> getPartMap(int partIndex, int partCount, long offset, long length, long totalLength);
    String getRequestClassName();
}

