/*
 * Formats a Date field as a JSON string, using the pattern constant shared with
 * BirthTimeDeserialize so that written and read values match.
 */
package com.nd.uc.account.internal.bean.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a birthday the way BirthTimeDeserialize reads it: "yyyy-MM-dd".
 */
public class BirthTimeSerialize extends JsonSerializer<Date> {

    @Override
    public void serialize(Date date, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
            throws IOException {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe;
        // Locale.ROOT keeps the digits independent of the device locale, while the device's
        // default time zone still picks the calendar day.
        jsonGenerator.writeString(new SimpleDateFormat(BirthTimeDeserialize.TIME_FORMAT, Locale.ROOT).format(date));
    }
}
