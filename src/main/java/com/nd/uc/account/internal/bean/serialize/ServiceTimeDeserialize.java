/*
 * Converts the server's timestamp text in yyyy-MM-dd'T'HH:mm:ss.SSSZ form into epoch milliseconds
 * for Jackson. A null parser, empty text and unparseable text all return 0 and report a warning
 * under TIME_FORMAT_INVALID. A JSON null also yields 0 through getNullValue. ServiceTimeSerialize
 * reuses TIME_FORMAT and MAX_DEAD_TIME for the opposite direction.
 */
package com.nd.uc.account.internal.bean.serialize;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.nd.uc.account.internal.util.NdUcExceptionReporterUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 对服务端返回的时间，字符串形式的时间，解析成long型时间的反序列化类。
 */
public class ServiceTimeDeserialize extends JsonDeserializer<Long> {

    /**
     * Text written by ServiceTimeSerialize for negative times. Parsing it back gives a large
     * positive millisecond value, not the original negative one.
     */
    static final String MAX_DEAD_TIME = "2222-01-01T00:00:00.000+0800";
    /**
     * Z reads a numeric offset such as +0800, so the parsed milliseconds do not depend on the
     * device time zone.
     */
    static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String TIME_FORMAT_INVALID = "TIME_FORMAT_INVALID";

    @Override
    public Long deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        /*
         * 服务器返回的时间格式: "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
         */
        long result = 0;
        if (null != jsonParser) {
            String time = jsonParser.getText();
            if (!TextUtils.isEmpty(time)) {
                result = getTimeByServerString(time);
            } else {
                // 时间字符串不能为空字符
                NdUcExceptionReporterUtil.reportWarnException("", TIME_FORMAT_INVALID,
                        new RuntimeException("JsonParser.getText() is null"), null);
            }
        } else {
            // JsonParser不能为空.
            NdUcExceptionReporterUtil.reportWarnException("", TIME_FORMAT_INVALID,
                    new RuntimeException("JsonParser is null"), null);
        }
        return result;
    }

    /**
     * 根据服务器返回时间的字符串,转成long型.
     *
     * @param serverTime 服务器返回的时间字符串.
     * @return 毫秒数, 解析失败时返回0.
     */
    private static long getTimeByServerString(String serverTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        try {
            return simpleDateFormat.parse(serverTime).getTime();
        } catch (ParseException e) {
            // The offending text goes into the report params so the warning shows what failed to
            // parse.
            Map<String, Object> params = new HashMap<>();
            params.put("serverTime", serverTime);
            NdUcExceptionReporterUtil.reportWarnException("", TIME_FORMAT_INVALID, e, params);
            // 时间格式解析错误
            return 0;
        }
    }

    @Override
    public Long getNullValue() {
        return 0L;
    }
}
