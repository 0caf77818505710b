package cn.edu.pellazo.aicfe.goots.utils;

/** JSON for the callers that name this class; the work is JsonUtils2's. */
public class JsonUtils {

    public static String toJson(Object object) {
        return JsonUtils2.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonUtils2.fromJson(json, clazz);
    }
}
