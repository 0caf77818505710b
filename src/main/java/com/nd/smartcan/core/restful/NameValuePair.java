/*
 * Immutable name and value pair. Either part may be null; turnCookieListToString skips pairs with
 * a blank name.
 */
package com.nd.smartcan.core.restful;

/**
 * 名称与值（Cookie、请求头）
 */
public class NameValuePair {

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
