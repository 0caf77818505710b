/*
 * Checks text, or the name part of a file path, for sensitive words through the CensorFilter
 * singleton, logging each matched word as a warning. isPathContainSensitive reduces a path to its
 * last name segment and passes that to isContainSensitive. Both methods report false instead of
 * throwing when the check fails.
 */
package com.nd.smartcan.content.obj.utils;

import android.text.TextUtils;

import com.nd.android.censorsdk.CensorFilter;
import com.nd.android.censorsdk.bean.CensorWordListAndIndex;
import com.nd.android.censorsdk.bean.SensitiveWordBean;
import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.util.List;

/**
 * 敏感词检测Util
 */
public final class CensorWordUtil {

	private CensorWordUtil() {
	}

	private static final String TAG = CensorWordUtil.class.getSimpleName();

	public static boolean isContainSensitive(final String fileName) {
		try {
			CensorFilter censorFilter = CensorFilter.getInstance(AppContextUtils.getContext());
			// The fixed arguments are passed to the filter as they stand. The returned bean
			// carries both the yes/no flag and the matched-word list read below.
			SensitiveWordBean sensitiveWordBean = censorFilter.getCensorWord(fileName, "CS", 2, "highlight");
			boolean contain = sensitiveWordBean.isContainSensitive();
			if (contain) {
				Logger.w(TAG, "orgText: " + sensitiveWordBean.getOriText() + ", contain sensitive words.");
				List<CensorWordListAndIndex> list = sensitiveWordBean.getCensorWordListAndIndexList();
				if (!CollectionUtils.isEmpty(list)) {
					for (CensorWordListAndIndex sensitiveWord : list) {
						Logger.w(TAG, "sensitive word: " + sensitiveWord.getCensorWord());
					}
				}

			}
			return contain;
		} catch (Throwable e) {
			// Any failure, including one while obtaining the filter, returns false, so callers see
			// the text as free of sensitive words.
			return false;
		}
	}

	public static boolean isPathContainSensitive(final String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		try {
			File file = new File(path);
			// Only the final name segment is checked, e.g. "/sdcard/a/b.txt" checks "b.txt";
			// directory names are ignored.
			return isContainSensitive(file.getName());
		} catch (Exception e) {
			return false;
		}
	}

}
