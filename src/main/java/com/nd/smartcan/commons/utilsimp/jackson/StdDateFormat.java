/*
 * Jackson's standard date format under this package, with one shared instance for callers that
 * need a ready-made format.
 */
package com.nd.smartcan.commons.utilsimp.jackson;

/**
 * MAF 统一使用的日期格式：ISO-8601（带时区），解析时兼容 RFC-1123 与时间戳
 */
public class StdDateFormat extends com.fasterxml.jackson.databind.util.StdDateFormat {

    private static final long serialVersionUID = 1L;

    public static final StdDateFormat instance = new StdDateFormat();
}
