/*
 * Factory that builds one Jackson ObjectMapper per factory instance on first use, and creates a
 * new Json2StdImp on each call.
 */
package com.nd.smartcan.commons.utilsimp.language;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.TimeZone;

public class Json2StdImpFactory implements IJson2StdFactory {

    private ObjectMapper mObjectMapper = null;

    public Json2StdImpFactory() {

    }

    @Override
    public ObjectMapper getObjectMapper() {

        // Built on the first call and reused afterwards. Dates use the device's default time zone,
        // unknown JSON fields are ignored when reading, and null fields are left out when writing.
        if (mObjectMapper == null) {

            mObjectMapper = new ObjectMapper();
            mObjectMapper.setTimeZone(TimeZone.getDefault());
            mObjectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            mObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        }

        return mObjectMapper;
    }

    @Override
    public IJson2Std newIJson2Std() {
        return new Json2StdImp();
    }
}
