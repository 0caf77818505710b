package cn.edu.pellazo.aicfe.goots.utils;

import okhttp3.ResponseBody;

/** Body text for the callers that name this class; the work is ResponseBodyReader's. */
public class ResponseBodyUtils {

    public static String readString(ResponseBody body) {
        return ResponseBodyReader.readString(body);
    }
}
