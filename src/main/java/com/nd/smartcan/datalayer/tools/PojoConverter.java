/*
 * Converts between Map and POJO through Jackson's convertValue. Unknown map keys are ignored, null
 * fields are left out, and any conversion failure is logged and turned into a null return.
 */
package com.nd.smartcan.datalayer.tools;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;

public class PojoConverter {

	private static final String TAG = PojoConverter.class.getSimpleName();

    private static ObjectMapper getObjectMapper(){
        ObjectMapper objectMapper = ObjectMapperHelper.getObjectMapper();

        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Because convertValue serializes first, null POJO fields are omitted from the map built
        // by pojo2map.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return objectMapper;
    }

	public static <T> T map2pojo(Map<?, ?> m, Class<T> clazz) {
        try {
            // A key with no matching property is ignored rather than failing, because
            // FAIL_ON_UNKNOWN_PROPERTIES is disabled above.
            return getObjectMapper().convertValue(m, clazz);
		} catch (Exception e) {
			Logger.w(TAG, e.getMessage());
		}

		return null;
	}

	public static Map<?, ?> pojo2map(Object pojo) {
		try {
			return getObjectMapper().convertValue(pojo, Map.class);
		} catch (Exception e) {
			Logger.w(TAG, e.getMessage());
		}

		return null;
	}

}
