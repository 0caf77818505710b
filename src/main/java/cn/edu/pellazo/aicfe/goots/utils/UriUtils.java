package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.net.Uri;

/** The file path of a picked URI for the callers that name this class; the work is UriPathUtils'. */
public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        return UriPathUtils.getPath(context, uri);
    }
}
