/*
 * Checks whether a string ends with a count in parentheses.
 */
package com.nd.smartcan.commons.util.helper;

import java.util.regex.Pattern;

/**
 * 正则工具
 */
public final class RegexUtil {

    /**
     * matches() must cover the whole string, so "a(2)x" and "a()" fail, while "(12)" on its own
     * passes.
     */
    private static final Pattern END_WITH_COUNT = Pattern.compile(".*\\(\\d+\\)$");

    private RegexUtil() {
    }

    /**
     * @return 是否以 "(数字)" 结尾，如 "a(2)"
     */
    public static boolean isEndWithCount(String str) {
        return str != null && END_WITH_COUNT.matcher(str).matches();
    }
}
