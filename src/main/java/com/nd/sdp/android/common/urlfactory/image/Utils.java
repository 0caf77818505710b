/*
 * Shared helpers for the builders: the default image extension for the platform level, and the
 * mapping from a pixel width to a CS size bucket.
 */
package com.nd.sdp.android.common.urlfactory.image;

import android.os.Build;

import androidx.annotation.IntRange;

import com.nd.smartcan.content.CsManager;

public class Utils {
    public static String ext() {
        // webp from API 18 (JELLY_BEAN_MR2) up, jpg below.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? "webp" : "jpg";
    }

    public static CsManager.CS_FILE_SIZE getSizeFromWidth(@IntRange(from = 0) int width) {
        // 0 means no width was set and maps to SIZE_640. Other widths get the largest bucket not
        // above them, except that every width under 120, negatives included, gets SIZE_80. For
        // example, 200 gives SIZE_160 and 1000 gives SIZE_960.
        if (width == 0) {
            return CsManager.CS_FILE_SIZE.SIZE_640;
        } else if (width < 120) {
            return CsManager.CS_FILE_SIZE.SIZE_80;
        } else if (width < 160) {
            return CsManager.CS_FILE_SIZE.SIZE_120;
        } else if (width < 240) {
            return CsManager.CS_FILE_SIZE.SIZE_160;
        } else if (width < 320) {
            return CsManager.CS_FILE_SIZE.SIZE_240;
        } else if (width < 480) {
            return CsManager.CS_FILE_SIZE.SIZE_320;
        } else if (width < 640) {
            return CsManager.CS_FILE_SIZE.SIZE_480;
        } else if (width < 960) {
            return CsManager.CS_FILE_SIZE.SIZE_640;
        } else {
            return CsManager.CS_FILE_SIZE.SIZE_960;
        }
    }
}
