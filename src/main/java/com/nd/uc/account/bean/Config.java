package com.nd.uc.account.bean;

import java.util.Map;

/**
 * Config as the account SDK hands it out; ConfigInternal holds the JSON fields.
 */
public interface Config {

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    Map getProperties();

    String getString(String key, String defaultValue);
}
