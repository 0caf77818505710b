/*
 * Supplies the shared Jackson ObjectMapper and fresh IJson2Std parsers.
 */
package com.nd.smartcan.commons.utilsimp.language;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * IJson2Std 工厂
 */
public interface IJson2StdFactory {

    ObjectMapper getObjectMapper();

    IJson2Std newIJson2Std();
}
