/*
 * Turns the tag_ids value into one string: an array is joined with commas, and any other token is
 * read as a string.
 */
package com.nd.uc.account.internal.bean.serialize;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Reads the tag_ids array ([1, 2]) into one comma-joined string ("1,2"); a plain string is kept.
 */
public class TagIdsDeserialize extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // With no array open, the current value is returned as getValueAsString gives it, so "5"
        // stays "5".
        if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
            return jsonParser.getValueAsString();
        }
        StringBuilder sb = new StringBuilder();
        // Each element is read until the closing bracket; [1, 2] gives "1" then ",2" for "1,2",
        // and [] gives "".
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // getText gives each element's raw text, so numbers keep their JSON spelling.
            sb.append(jsonParser.getText());
        }
        return sb.toString();
    }
}
