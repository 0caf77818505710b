/*
 * Query parameter names shared by the request builders, and the SDK version string that initialize
 * sends as the sdk-version header.
 */
package com.nd.smartcan.content.obj;

public interface Const {

    String KEY_NAME = "name";
    String KEY_PATH = "path";
    String KEY_SIZE = "size";
    String KEY_CHUNK = "chunk";
    String KEY_CHUNKS = "chunks";
    String KEY_CHUNK_SIZE = "chunkSize";
    String KEY_FILE = "file";
    String KEY_INFO_JSON = "infoJson";
    String KEY_POS = "pos";
    String KEY_MD5 = "md5";
    String KEY_SCOPE = "scope";
    String KEY_SERVICE_NAME = "serviceName";

    String SDK_VERSION = "android/0.0.8.7";
}
