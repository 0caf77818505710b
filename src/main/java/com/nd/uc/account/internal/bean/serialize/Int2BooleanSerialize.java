/*
 * Writes a Boolean field as the number 1 or 0 instead of a JSON boolean.
 */
package com.nd.uc.account.internal.bean.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a boolean the way Int2BooleanDeserialize reads it: 1 or 0.
 */
public class Int2BooleanSerialize extends JsonSerializer<Boolean> {

    @Override
    public void serialize(Boolean value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
            throws IOException {
        // Boolean.TRUE.equals sends both false and null to 0, so only true writes 1.
        jsonGenerator.writeNumber(Boolean.TRUE.equals(value) ? 1 : 0);
    }
}
