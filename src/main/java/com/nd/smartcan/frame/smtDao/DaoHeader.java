/*
 * Immutable name-value set, in insertion order, for request headers, parameters, encrypted fields
 * and extra info; it is built through Builder, and newBuilder copies it back into one.
 */
package com.nd.smartcan.frame.smtDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 请求的名值对（请求头、参数、加密字段、扩展信息），一个名字一个值，保持加入顺序
 */
public final class DaoHeader {
    private final Map<String, String> values;

    public DaoHeader(Builder builder) {
        // Copies the builder's map, so later builder changes do not reach this header.
        values = Collections.unmodifiableMap(new LinkedHashMap<String, String>(builder.namesAndValues));
    }

    public String get(String name) {
        return values.get(name);
    }

    public Set<String> names() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    /**
     * Returns a new mutable HashMap on each call; insertion order is lost.
     */
    public Map<String, Object> map() {
        return new HashMap<String, Object>(values);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.namesAndValues.putAll(values);
        return builder;
    }

    public static final class Builder {
        final Map<String, String> namesAndValues = new LinkedHashMap<String, String>();

        /**
         * Same as set: it replaces any earlier value for the name rather than adding a second one.
         */
        public Builder add(String name, String value) {
            namesAndValues.put(name, value);
            return this;
        }

        public Builder set(String name, String value) {
            namesAndValues.put(name, value);
            return this;
        }

        public Builder removeAll(String name) {
            namesAndValues.remove(name);
            return this;
        }

        public String get(String name) {
            return namesAndValues.get(name);
        }

        public DaoHeader build() {
            return new DaoHeader(this);
        }
    }
}
