/*
 * Converts token data both ways between LoginResponse and a plain map by a JSON round trip through
 * JsonUtil. After serialising, and before deserialising, each of expires_at and server_time that
 * holds a number is taken as epoch milliseconds and rewritten as a time string in TIME_FORMAT.
 */
package com.nd.uc.account.internal.util;

import androidx.annotation.Nullable;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Token info between LoginResponse and the map that ITokenAdapter hands in and out. The map has
 * the server's token JSON keys, with expires_at and server_time as the server's time strings.
 */
public final class ConvertUtil {

    /**
     * SimpleDateFormat uses the device's default time zone, with Z as a numeric offset: 0
     * milliseconds in a UTC zone gives 1970-01-01T00:00:00.000+0000.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String[] TIME_KEYS = {"expires_at", "server_time"};

    private ConvertUtil() {
    }

    @Nullable
    public static Map<String, Object> loginResponseToMap(@Nullable LoginResponse loginResponse) {
        if (loginResponse == null) {
            return null;
        }
        try {
            Map<String, Object> map = JsonUtil.json2map(JsonUtil.obj2json(loginResponse));
            for (String key : TIME_KEYS) {
                Object value = map.get(key);
                if (value instanceof Number) {
                    // A new formatter is made for each value because SimpleDateFormat keeps
                    // mutable state, and Locale.ROOT keeps the output independent of the device
                    // language.
                    map.put(key, new SimpleDateFormat(TIME_FORMAT, Locale.ROOT)
                            .format(new Date(((Number) value).longValue())));
                }
            }
            return map;
        } catch (IOException e) {
            Logger.w("ConvertUtil", e.getMessage());
            return null;
        }
    }

    public static LoginResponse mapToLoginResponse(Map<String, Object> tokenInfo) throws NdUcSdkException {
        if (tokenInfo == null) {
            throw new NdUcSdkException(new IllegalArgumentException("tokenInfo is null"));
        }
        // Copied so that the numeric times are rewritten without changing the caller's map.
        Map<String, Object> map = new HashMap<>(tokenInfo);
        for (String key : TIME_KEYS) {
            Object value = map.get(key);
            if (value instanceof Number) {
                map.put(key, new SimpleDateFormat(TIME_FORMAT, Locale.ROOT)
                        .format(new Date(((Number) value).longValue())));
            }
        }
        try {
            return JsonUtil.json2pojo(JsonUtil.map2jsonStr(map), LoginResponse.class);
        } catch (IOException e) {
            throw new NdUcSdkException(e);
        }
    }
}
