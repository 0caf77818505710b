package cn.edu.pellazo.aicfe.goots.utils;

import java.io.IOException;

import okhttp3.ResponseBody;

/** The text of a response body, null when there is none or it can't be read. */
public class ResponseBodyReader {

    public static String readString(ResponseBody body) {
        if (body == null) {
            return null;
        }
        try {
            return body.string();
        } catch (IOException e) {
            return null;
        }
    }
}
