/*
 * Contract for file helpers: channel-based copying, creating files from streams or other files,
 * generating unique names and paths for an extension, and locating the SD card, temp and photo
 * cache paths.
 */
package com.nd.smartcan.commons.utilsimp.helper;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

/**
 * 文件工具接口
 */
public interface IMafFileUtil {

    boolean fileChannelCopy(File src, File dst);

    File fileInputNewGenerateFile(InputStream is, String ext);

    File fileInputNewGenerateFile(File sourceFile);

    File generateFilePath(String ext);

    String generateUniqueFileName(String ext);

    String getAbulmString(Context context);

    String getCachePhotoPath(String url);

    File getSDPath();

    File getTempDir();

    String getUniqName(String filePath, String ext);
}
