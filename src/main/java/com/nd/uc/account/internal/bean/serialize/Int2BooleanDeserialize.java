/*
 * Maps a flag to Boolean. Only text exactly equal to "1" gives TRUE, so "0", "2" or "true" give
 * FALSE, and a JSON null also gives FALSE through getNullValue.
 */
package com.nd.uc.account.internal.bean.serialize;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class Int2BooleanDeserialize extends JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        if (null == jsonParser) {
            return null;
        }
        return TextUtils.equals("1", jsonParser.getText()) ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public Boolean getNullValue() {
        return Boolean.FALSE;
    }
}
