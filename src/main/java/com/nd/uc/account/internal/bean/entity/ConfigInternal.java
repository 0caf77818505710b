/*
 * Jackson model of a component configuration: a cmp_code, a version and a free-form "properties"
 * map. The typed getters getBoolean, getInt and getString all go through getProperty. getProperty
 * returns the caller's default when the map is missing or empty, when it lacks the key, or when
 * the value is of a different class from the default. toString emits JSON, or an empty string when
 * conversion fails.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.Config;
import com.nd.uc.account.internal.util.JsonUtil;

import java.io.IOException;
import java.util.Map;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigInternal implements Config {

    @JsonProperty("cmp_code")
    private String mCmpCode;

    @JsonProperty("properties")
    private Map mProperties;

    @JsonProperty("version")
    private String mKeyVersion;

    /**
     * 从properties中获取相应字段，取不到时返回默认值
     *
     * @param key          字段的键
     * @param defaultValue 默认值
     * @param <T>          字段类型
     * @return 字段的值或默认值
     */
    @SuppressWarnings("unchecked")
    private <T> T getProperty(final String key, final T defaultValue) {
        if (mProperties == null || mProperties.isEmpty()) {
            return defaultValue;
        }

        try {
            final Object value = mProperties.get(key);
            // The type check uses the default's runtime class. For example, getInt("n", 5) boxes 5
            // to Integer: a stored 3 returns 3, but a stored "3" or 3L returns 5. A null default
            // skips the check and returns any non-null value.
            return value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))
                    ? defaultValue : (T) value;
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return getProperty(key, defaultValue);
    }

    public String getCmpCode() {
        return mCmpCode;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return getProperty(key, defaultValue);
    }

    @Override
    public Map getProperties() {
        return mProperties;
    }

    @Override
    public String getString(String key, String defaultValue) {
        // The cast to Object makes T Object, so a null default lets any stored value through
        // getProperty. The instanceof check then rejects non-strings. For example, a stored 7 with
        // default "x" gives "x", and with default null it gives null.
        final Object value = getProperty(key, (Object) defaultValue);
        return value instanceof String ? (String) value : defaultValue;
    }

    @Override
    public String toString() {
        try {
            return JsonUtil.obj2json(this);
        } catch (final IOException e) {
            e.printStackTrace();
            // Returns an empty string, not Object's default text, when JSON conversion fails.
            return "";
        }
    }
}
