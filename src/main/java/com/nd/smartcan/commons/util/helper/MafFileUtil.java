/*
 * Static facade for file helpers that hands each call to one IMafFileUtil implementation stored in
 * a shared static field. setMafFileUtil must run before the other calls; until then every
 * delegating method returns a fixed fallback (false, null or an empty string) instead of failing.
 * getSDPath is the exception: it goes straight to Tools and never touches the delegate.
 */
package com.nd.smartcan.commons.util.helper;

import android.content.Context;

import com.nd.smartcan.commons.utilsimp.helper.IMafFileUtil;

import java.io.File;
import java.io.InputStream;

/**
 * @brief 文件操作工具类
 */
public final class MafFileUtil {
    /**
     * Shared delegate for every call except getSDPath; it stays null until setMafFileUtil is
     * called, and null selects the fallback results.
     */
    private static IMafFileUtil sMafFileUtil;

    /**
     * A later call replaces the delegate for all callers, and passing null switches every method
     * back to its fallback.
     */
    public static void setMafFileUtil(final IMafFileUtil paramMafFileUtil) {
        sMafFileUtil = paramMafFileUtil;
    }

    public static File getSDPath() {
        return Tools.getSDRootDir();
    }

    /**
     * Returns false, not an exception, when no delegate is installed, so callers cannot tell a
     * missing delegate from a failed copy.
     */
    public static boolean fileChannelCopy(final File s, final File t) {
        if (sMafFileUtil == null) {
            return false;
        }
        return sMafFileUtil.fileChannelCopy(s, t);
    }

    public static File generateFilePath(final String filePath) {
        if (sMafFileUtil == null) {
            return null;
        }
        return sMafFileUtil.generateFilePath(filePath);
    }

    public static File getTempDir() {
        if (sMafFileUtil == null) {
            return null;
        }
        return sMafFileUtil.getTempDir();
    }

    public static String generateUniqueFileName(final String ext) {
        // The null check and the delegate call run under the class lock, so concurrent callers of
        // this method are serialized; the other methods take no lock.
        synchronized (MafFileUtil.class) {
            if (sMafFileUtil == null) {
                return "";
            }
            return sMafFileUtil.generateUniqueFileName(ext);
        }
    }

    public static String getCachePhotoPath(final String originPath) {
        if (sMafFileUtil == null) {
            return "";
        }
        return sMafFileUtil.getCachePhotoPath(originPath);
    }

    public static File fileInputNewGenerateFile(final File f) {
        if (sMafFileUtil == null) {
            return null;
        }
        return sMafFileUtil.fileInputNewGenerateFile(f);
    }

    public static File fileInputNewGenerateFile(final InputStream sourceInputStream, final String destinationPath) {
        if (sMafFileUtil == null) {
            return null;
        }
        return sMafFileUtil.fileInputNewGenerateFile(sourceInputStream, destinationPath);
    }

	/**
	 * 生成唯一名称
	 *
	 * @param prefix 前缀
	 * @param suffix 后缀
	 * @return 唯一名称
	 */
    public static String getUniqName(final String prefix, final String suffix) {
        if (sMafFileUtil == null) {
            return "";
        }
        return sMafFileUtil.getUniqName(prefix, suffix);
    }

    /**
     * Falls back to null here, unlike getUniqName and getCachePhotoPath, which fall back to an
     * empty string.
     */
    public static String getAbulmString(Context targetCtx) {
        if (sMafFileUtil == null) {
            return null;
        }
        return sMafFileUtil.getAbulmString(targetCtx);
    }


}
