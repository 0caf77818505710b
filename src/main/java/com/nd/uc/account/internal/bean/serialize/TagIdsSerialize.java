/*
 * Turns a comma-joined id string back into a JSON array of long numbers.
 */
package com.nd.uc.account.internal.bean.serialize;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes the comma-joined tag ids back as the tag_ids array that TagIdsDeserialize reads.
 */
public class TagIdsSerialize extends JsonSerializer<String> {

    @Override
    public void serialize(String tagIds, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
            throws IOException {
        jsonGenerator.writeStartArray();
        // A null or empty string writes an empty array [].
        if (!TextUtils.isEmpty(tagIds)) {
            for (String id : tagIds.split(",")) {
                // Each part is trimmed before parsing, so "1, 2" writes [1,2]; a part that is not
                // a whole number throws NumberFormatException partway through the array.
                jsonGenerator.writeNumber(Long.parseLong(id.trim()));
            }
        }
        jsonGenerator.writeEndArray();
    }
}
