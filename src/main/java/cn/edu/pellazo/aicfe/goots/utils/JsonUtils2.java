/*
 * Serializes and parses JSON through one static Gson; fromJson returns null both for null or empty
 * text and, after logging, for malformed text, so callers must check for null.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/** JSON through one shared Gson. fromJson gives null for empty or malformed text. */
public class JsonUtils2 {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Log.e("JsonUtils2", "fromJson: " + e.getMessage());
            return null;
        }
    }
}
