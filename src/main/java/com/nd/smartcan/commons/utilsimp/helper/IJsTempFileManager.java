/*
 * Contract for setting up a JS temp-file manager and getting an id for a bitmap in a given
 * compression format.
 */
package com.nd.smartcan.commons.utilsimp.helper;

import android.graphics.Bitmap;

/**
 * JS 临时文件管理接口
 */
public interface IJsTempFileManager {

    void newJsTempFileManager();

    String getUUid(Bitmap bitmap, Bitmap.CompressFormat format);
}
