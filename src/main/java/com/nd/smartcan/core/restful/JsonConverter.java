package com.nd.smartcan.core.restful;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;
import com.nd.smartcan.commons.util.logger.Logger;

import org.json.JSONObject;

/**
 * Converts between JSON text and Java objects using the mapper from ObjectMapperHelper. Every
 * failure is wrapped in a ResourceException built by createJsonConvertException.
 */
class JsonConverter {
    private static final String TAG = "JsonConverter";

    public <T> T toObject (String jsonStr, Class<T> clazz) throws ResourceException {
        Logger.d(getClass(), "toObject start");

        // Null, empty or whitespace-only input fails before any parsing, with no text attached to
        // the exception.
        if (null == jsonStr || jsonStr.trim().length() == 0) {
            throw ResourceException
                    .createJsonConvertException(null, new IllegalArgumentException("json string is empty"));
        }

        ObjectMapper mapper = ObjectMapperHelper.getObjectMapper();
        // Unknown JSON properties are ignored, so a body with extra fields still maps onto the
        // target class.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Logger.d(getClass(), "ObjectMapper created");
        T retObj;
        try {
            // A request for IDataItem bypasses Jackson and wraps an org.json object in
            // DataItemImp. Text that is not a JSON object, such as "[1]", throws here and is
            // reported like any other parse error.
            if (clazz.equals(IDataItem.class)) {
                retObj =  (T) new DataItemImp(new JSONObject(jsonStr));
            }
            else {
                retObj = mapper.readValue(jsonStr, clazz);
            }
            Logger.d(getClass(), "toObject end");
        }
        catch (Exception e) {
            // Any exception, not only Jackson ones, is wrapped with the original text attached.
            LogHandler.w(TAG, "<T> T toObject(String jsonStr, Class<T> clazz) Exception " + e.getMessage());
            throw ResourceException.createJsonConvertException(jsonStr, e);
        }
        return retObj;
    }

    public <T> String toString (T object) throws ResourceException {
        if (null == object) {
            throw ResourceException.createJsonConvertException(null, new IllegalArgumentException("object is null"));
        }

        // A String is returned as is rather than serialized, so toString("abc") gives abc, not the
        // quoted form Jackson would write.
        if (object instanceof String) {
            return (String)object;
        }

        String retStr = null;
        try {
            ObjectMapper mapper = ObjectMapperHelper.getObjectMapper();

            retStr = mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            LogHandler.w(TAG, "<T> String toString(T object) JsonProcessingException " + e.getMessage());
            throw ResourceException.createJsonConvertException(null, e);
        }

        return retStr;
    }
}
