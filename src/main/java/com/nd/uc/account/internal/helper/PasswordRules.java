/*
 * Static checks used to judge password strength. charType sorts each character into digit,
 * uppercase, lowercase or other printable ASCII, putting spaces and non-printable or non-ASCII
 * characters in a fifth class. containCharTypes counts how many of the four valid classes occur,
 * and isRepeat looks for three equal or consecutive characters of one class. isSuccessive looks
 * for a password that is one block repeated. None of these methods keep state.
 */
package com.nd.uc.account.internal.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 密码规则检测
 */
public class PasswordRules {
    private PasswordRules() {

    }

    /**
     * 包含有效字符集
     *
     * @param password 密码
     * @param count    字符集数量
     */
    public static boolean containCharTypes(String password, int count) {
        // Null or empty passwords never satisfy any count, even zero.
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        int sum = 0;
        boolean hasDigit = false;
        boolean hasUpper = false;
        boolean hasLower = false;
        boolean hasSymbol = false;
        // Each class is counted once, on its first occurrence. For example, "aB1" gives sum 3, and
        // "aaa" gives 1.
        for (int i = 0, len = password.length(); i < len; i++) {
            final char c = password.charAt(i);
            final int type = charType(c);
            switch (type) {
                case 1: {
                    if (!hasDigit) {
                        hasDigit = true;
                        sum++;
                    }
                }
                break;
                case 2: {
                    if (!hasUpper) {
                        hasUpper = true;
                        sum++;
                    }
                }
                break;
                case 3: {
                    if (!hasLower) {
                        hasLower = true;
                        sum++;
                    }
                }
                break;
                case 4: {
                    if (!hasSymbol) {
                        hasSymbol = true;
                        sum++;
                    }
                }
                break;
                // A space or any character outside printable ASCII rejects the whole password,
                // whatever count is asked for.
                default:
                    return false;
            }
        }
        return sum >= count;
    }

    /**
     * 字符与序号映射表
     *
     * @param ch 字符
     */
    private static int charType(char ch) {
        // Printable ASCII excluding space (0x21 to 0x7e); everything else is class 5.
        if (ch < 0x21 || ch > 0x7e) {
            return 5;
        }
        if ((ch >= 0x30) && (ch <= 0x39)) {
            return 1;
        }
        if ((ch >= 0x41) && (ch <= 0x5a)) {
            return 2;
        }
        if ((ch >= 0x61) && (ch <= 0x7a)) {
            return 3;
        }
        // Whatever printable character is not a digit or letter, such as "!" or "~", is a symbol.
        return 4;
    }

    /**
     * 重复
     *
     * @param password 密码
     */
    public static boolean isRepeat(@NonNull String password) {
        // Fewer than three characters cannot hold a run of three.
        if (password.length() < 3) {
            return false;
        }

        // Each counter is the length of the current run ending at the right character, so reaching
        // 3 means three characters in a row.
        int descending = 1;
        int ascending = 1;
        int same = 1;
        for (int i = 0, len = password.length(); i < len - 1; i++) {
            final char left = password.charAt(i);
            final char right = password.charAt(i + 1);

            final int leftType = charType(left);
            final int rightType = charType(right);
            // Symbols and invalid characters break every run, so "!!!" is not reported.
            if (leftType >= 4 || rightType >= 4) {
                descending = ascending = same = 1;
                continue;
            }
            // "111" reaches same == 3. A pair like "aa" resets the ascending and descending runs,
            // so "aab" returns false.
            if (left == right) {
                same++;
                if (same == 3) {
                    return true;
                }
                descending = ascending = 1;
                continue;
            }
            // Runs never cross classes; '9' followed by 'A' resets.
            if (leftType != rightType) {
                descending = ascending = same = 1;
                continue;
            }
            // Ascending by one within a class, such as "abc" or "789", returns true on the third
            // character. Descending, such as "cba", is handled below.
            if (right - left == 1) {
                ascending++;
                if (ascending == 3) {
                    return true;
                }
                descending = same = 1;
                continue;
            }
            if (right - left == -1) {
                descending++;
                if (descending == 3) {
                    return true;
                }
                ascending = same = 1;
                continue;
            }
            // Any other gap, such as "ac", ends all runs.
            descending = ascending = same = 1;
        }
        return false;
    }

    /**
     * 排列
     *
     * @param password 密码
     */
    public static boolean isSuccessive(@NonNull String password) {
        final int length = password.length();
        // The shortest repeat checked is a 3-character block twice, so under 6 characters nothing
        // matches.
        if (length < 6) {
            return false;
        }
        // Tries block lengths i from 3 to half the length, and only those that divide the length
        // evenly. For example, "abcabc" tries only i = 3.
        for (int i = 3, n = length >> 1; i <= n; ++i) {
            if (length % i != 0) {
                continue;
            }
            String prefix = password.substring(0, i);
            int by = 0;
            for (; ; ) {
                // Compares the block at index by with the prefix. For "abcabc", by = 1 takes
                // substring(3, 6) = "abc".
                String tmp = password.substring(++by * i, (by + 1) * i);
                if (!TextUtils.equals(prefix, tmp)) {
                    break;
                }
                // Reaching the last block with every block equal to the prefix means the whole
                // password is the prefix repeated.
                if (by == length / i - 1) {
                    return true;
                }
            }
        }
        return false;
    }
}
