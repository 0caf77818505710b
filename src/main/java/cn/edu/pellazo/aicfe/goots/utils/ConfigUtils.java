package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;

import java.util.List;

/** Code-table names of a type, for the callers that name this class; the work is CodeListUtils'. */
public class ConfigUtils {

    public static final String SUBJECT_KEY = CodeListUtils.courseHssType;

    public static String[] getStringArray(Context context, String type, int resId) {
        return CodeListUtils.getTypeNames(context, type, resId);
    }

    public static List<String> getStringList(Context context, String type, int resId) {
        return CodeListUtils.getTypeList(context, type, resId);
    }
}
