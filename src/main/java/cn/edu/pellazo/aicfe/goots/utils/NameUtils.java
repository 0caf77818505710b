/*
 * Handles display names. decodeName turns a stored name, whose text after a two-character prefix
 * is Base64, back into plain text, and truncateName shortens long names by a width in which CJK
 * characters and some punctuation count double. Both return an empty string for null or empty
 * input.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.lang.Character.UnicodeBlock;

public class NameUtils {
    public static String decodeName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Names of two characters or fewer have nothing after the prefix to decode, so they are
        // returned unchanged.
        if (name.length() <= 2) {
            return name;
        }
        //解密用户名
        String realName = null;
        try {
            // Decoding skips the first two characters, and the bytes are read with the platform
            // default charset.
            byte[] byteBase64 = Base64.decode(name.substring(2).getBytes(), Base64.DEFAULT);
            realName = new String(byteBase64);

            byte[] byteBase642 = Base64.encode(realName.getBytes(), Base64.NO_WRAP);
            String realName2 = new String(byteBase642);
            // Re-encoding with NO_WRAP and comparing to the input accepts the decoded text only
            // when it round-trips exactly. Text that merely happens to decode is rejected, and the
            // stored name is returned unchanged.
            if (realName2.equals(name.substring(2))) {
                return realName;
            }
            return name;
        } catch (Exception e) {
            GootsLog.logErrorMessage( "deCodeName:deCodeName() 解密用户名失败");
        }
        // Reached only after an exception: it returns the decoded text if it was produced before
        // the failure, otherwise the original name.
        return TextUtils.isEmpty(realName) ? name : realName;
    }


    /**
     * 对姓名做截取处理,用于处理用户名过长时的后台显示消息
     * 注意：maxDoubleCharLen表示最长多少汉字字符，maxLen表示最长多少个英文字母
     * 1个汉字按2计算
     *
     * @param oldName
     * @return
     */
    static final int maxDoubleCharLen = 5;
    /**
     * The width budget: 10 units, which is five double-width characters or ten single ones.
     */
    static final int maxLen = maxDoubleCharLen * 2;

    public static String truncateName(final String oldName) {
        if (TextUtils.isEmpty(oldName)) {
            return "";
        }

        // Five characters or fewer cannot exceed 10 units even if all are double, so they are
        // returned without scanning.
        if (oldName.length() <= maxDoubleCharLen) {
            return oldName;
        }


        String newName = oldName;
        int nameLen = 0;
        int slipPos = 0;
        // The width is summed until it reaches maxLen, and the cut falls at the first index where
        // that happens. Twelve ASCII letters reach 10 at index 10 and give the first ten plus
        // "..."; six CJK characters reach 10 at index 5 and give the first five plus "...".
        for (int i = 0; i < oldName.length(); i++) {
            if (nameLen >= maxLen) {
                slipPos = i;
                break;
            }
            char charAt = oldName.charAt(i);
            if (isCjkChar(charAt)) {
                nameLen += 2;
            } else {
                nameLen += 1;
            }
        }
        // slipPos stays 0 when the budget is only reached on the last character. Exactly ten ASCII
        // letters therefore come back unchanged, while eleven become ten plus "...".
        if (nameLen >= maxLen && slipPos != 0) {
            newName = oldName.substring(0, slipPos) + "...";
        }
        return newName;
    }

    /**
     * Besides CJK ideographs, general punctuation, CJK symbols and half- and full-width forms also
     * count as width 2.
     */
    private static final boolean isCjkChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        return ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
