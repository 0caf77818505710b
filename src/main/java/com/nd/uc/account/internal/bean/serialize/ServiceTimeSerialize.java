/*
 * Writes a millisecond time as text in ServiceTimeDeserialize.TIME_FORMAT, using the default time
 * zone and locale, so ServiceTimeDeserialize can parse it back.
 */
package com.nd.uc.account.internal.bean.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ServiceTimeSerialize extends JsonSerializer<Long> {

    @Override
    public void serialize(Long timeLong, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
            throws IOException {
        jsonGenerator.writeString(getServerTimeString(timeLong));
    }

    private static String getServerTimeString(long timeLong) {
        // Any negative value, such as -1, is written as MAX_DEAD_TIME instead of a formatted date.
        // 0 is formatted as the epoch in the local zone.
        if (timeLong <= -1L) {
            // 时间参数传入的是空参数，需要转成字符串的最大时间
            return ServiceTimeDeserialize.MAX_DEAD_TIME;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                ServiceTimeDeserialize.TIME_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(new Date(timeLong));
    }
}
