/*
 * Plain mutable value that identifies a cache API. The shorter constructors default
 * languageSensitive to false and extendInfo to null.
 */
package com.nd.smartcan.datalayer.cache;

import java.util.Map;

/**
 * 一个缓存 API 的标识：命名空间、名称、是否随语言区分，以及扩展信息（如 dbName）
 */
public class Api {
    public String ns;
    public String name;
    public boolean languageSensitive;
    public Map<String, Object> extendInfo;

    public Api() {
    }

    public Api(String ns, String name) {
        this(ns, name, false, null);
    }

    public Api(String ns, String name, boolean languageSensitive) {
        this(ns, name, languageSensitive, null);
    }

    /**
     * The raw Map is stored by reference without copying, which is why the unchecked warning is
     * suppressed; later changes to the caller's map show through.
     */
    @SuppressWarnings("unchecked")
    public Api(String ns, String name, boolean languageSensitive, Map extendInfo) {
        this.ns = ns;
        this.name = name;
        this.languageSensitive = languageSensitive;
        this.extendInfo = extendInfo;
    }
}
