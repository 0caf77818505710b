package com.nd.smartcan.datalayer.manager;

/**
 * 在 SdkManager 里按 id 登记的 SDK
 */
public interface Sdk {
}
