/*
 * Static holder that forwards ObjectMapper setup and lookup to one IObjectMapperHelper installed
 * through setObjectMapperHelper; until one is installed, building does nothing and getObjectMapper
 * returns null.
 */
package com.nd.smartcan.commons.util.helper;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperHelper {

	private static IObjectMapperHelper mObjectMapperHelper = null;

	private ObjectMapperHelper() {
		
	}
	
	public static void setObjectMapperHelper(
			IObjectMapperHelper objectMapperHelper) {
		ObjectMapperHelper.mObjectMapperHelper = objectMapperHelper;
	}

	/**
	 * The mapper passed in is left unchanged when no helper is set.
	 */
	public static void buildObjectMapper(ObjectMapper objectMapper) {
		if (mObjectMapperHelper != null) {
			mObjectMapperHelper.buildObjectMapper(objectMapper);
		}
	}

	public static ObjectMapper getObjectMapper() {
		if(mObjectMapperHelper != null){
			return mObjectMapperHelper.getObjectMapper();
		}
		return null;
	}
}
