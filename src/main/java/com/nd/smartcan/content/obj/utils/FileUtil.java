package com.nd.smartcan.content.obj.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * File util
 */
public final class FileUtil {

	private FileUtil() {
	}

	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * 是否为沙盒文件
	 *
	 * @param filePath 文件路径
	 * @return boolean
	 */
	public static boolean adaptSandBox(final String filePath) {
		// The prefix test is case-sensitive, and a null path throws NullPointerException.
		return filePath.startsWith("content://");
	}

	/**
	 * 复制文件
	 *
	 * @param context    The Context
	 * @param sourceName 原始文件名
	 * @param destName   目标文件名
	 */
	public static void copyFile(final Context context, final String sourceName, final String destName) {
		File destFile = new File(destName);
		Uri sourceUri = Uri.parse(sourceName);// 沙盒文件
		if (TextUtils.isEmpty(sourceUri.getScheme())) { // scheme为null，则认为这是一个本地路径
			sourceUri = Uri.fromFile(new File(sourceName));
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(sourceUri);
			if (inputStream == null) {
				// A null stream means nothing is copied and no destination file is created.
				return;
			}
			// FileOutputStream creates the destination or truncates an existing one.
			outputStream = new FileOutputStream(destFile);

			byte[] buffer = new byte[8192];
			int len;
			while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
				outputStream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.w(TAG, "文件拷贝失败");
			// Removes the partly written destination so a failed copy leaves no truncated file;
			// the error is not passed on to the caller.
			destFile.delete();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取缓存文件路径（根据原地址的MD5值），此方法只会生成文件路径，对应文件可能不存在
	 *
	 * @param context  The Context
	 * @param fileName 文件原地址
	 * @return 缓存文件路径
	 */
	public static String generateCacheFilePath(final Context context, final String fileName) {
		// The name-based UUID is deterministic, so the same fileName always maps to the same .tmp
		// path in the cache directory. getBytes uses the platform default charset.
		return Utils.getCacheDir(context) + UUID.nameUUIDFromBytes(fileName.getBytes()) + ".tmp";
	}

	/**
	 * 转义 "file://" + path 格式的地址
	 *
	 * @param filePath 文件路径
	 * @return 若以 "file://" 开头，则返回转义后的路径，否则返回原地址
	 */
	public static String resolveLocalFilePath(final String filePath) {
		if (filePath.startsWith("file://")) {
			return Uri.parse(filePath).getPath();
		}
		return filePath;
	}

}
