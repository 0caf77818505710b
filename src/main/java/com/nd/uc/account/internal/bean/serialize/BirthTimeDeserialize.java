/*
 * Turns a date-only JSON text in yyyy-MM-dd form into a java.util.Date for Jackson. It yields null
 * for a missing parser, empty text, text that does not parse, or a JSON null.
 */
package com.nd.uc.account.internal.bean.serialize;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 对服务端返回的生日时间，"yyyy-MM-dd"格式的字符串进行解析。
 */
public class BirthTimeDeserialize extends JsonDeserializer<Date> {

    /**
     * Pattern with no time or zone part, so a parsed Date falls at midnight in the default time
     * zone.
     */
    static final String TIME_FORMAT = "yyyy-MM-dd";

    @Override
    public Date deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        if (null == jsonParser) {
            return null;
        }
        /*
         * 服务器返回的时间格式: "yyyy-MM-dd"
         */
        return getTimeByServerString(jsonParser.getText());
    }

    /**
     * 根据服务器返回时间的字符串,转成Date.
     *
     * @param serverTime 服务器返回的时间字符串.
     * @return 日期, 为空或解析失败时返回null.
     */
    private static Date getTimeByServerString(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return null;
        }
        // A new formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads. Locale.ROOT keeps the result independent of the
        // device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.ROOT);
        try {
            return simpleDateFormat.parse(serverTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // 时间格式解析错误
            return null;
        }
    }

    /**
     * Jackson uses this for a JSON null, so a null birth date stays null.
     */
    @Override
    public Date getNullValue() {
        return null;
    }
}
