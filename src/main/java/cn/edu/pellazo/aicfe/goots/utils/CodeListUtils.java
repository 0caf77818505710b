/*
 * Builds lists of display names for a code type. The names come first from CodeDBManager and
 * otherwise from a string-array resource, with an optional leading 全部 entry, and are also offered
 * as arrays for callers that need them.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述：筛选code表
 */

public class CodeListUtils {

    /**
     * These fields hold the type keys that callers pass as the type argument.
     */
    public static String gradeType = "grade";
    public static String courseHssType = "course_hss";
    public static String districtType = "district";
    public static String professionalTitleHssType = "professional_title_hss";
    public static String honoraryTitleType = "honorary_title";

    /**
     * Converts getTypeList's result to an array of the same order and length.
     */
    public static String[] getTypeNames(Context mContext, String type, int resId) {
        List<String> ts = CodeListUtils.getTypeList(mContext, type, resId);
        return ts.toArray(new String[ts.size()]);
    }

    public static String[] getTypeNamesWithAll(Context mContext, String type, int resId) {
        List<String> ts = CodeListUtils.getTypeListWithAll(mContext, type, resId);
        return ts.toArray(new String[ts.size()]);
    }

    /**
     * 获取type存储的code的name集合list
     *
     * @param type
     * @return
     */
    public static List<String> getTypeList(Context mContext, String type, int resId) {
        // Any exception is swallowed, so the caller gets whatever was collected before it,
        // possibly an empty list.
        List<String> all = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(type)) {
                // Resource names are used only when the database has no names for this type.
                all.addAll(CodeDBManager.getManager().getNameByType(type));
                if (all.size() == 0) {
                    all.addAll(Arrays.asList(mContext.getResources().getStringArray(resId)));
                }
                // 学科分组，筛选掉“科学”
                if (TextUtils.equals("course_hss", type)) {
                    // List.remove(Object) drops only the first 科学 entry, and it applies to the
                    // resource fallback as well.
                    all.remove("科学");
                }
            } else {
                // An empty or null type skips the database and returns the resource array as is.
                all.addAll(Arrays.asList(mContext.getResources().getStringArray(resId)));
            }
        } catch (Exception e) {

        }

        return all;
    }

    /**
     * 带“全部”选项的code
     *
     * @param type
     * @return
     */
    public static List<String> getTypeListWithAll(Context mContext, String type, int resId) {
        List<String> all = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(type)) {
                // 全部 goes first so that it heads the list. A size of 1 after the database step
                // therefore means the database returned nothing.
                all.add("全部");
                all.addAll(CodeDBManager.getManager().getNameByType(type));
                if (all.size() == 1) {
                    all.clear();
                    // In the fallback, 全部 is cleared and not added back, so the result is only the
                    // resource array.
                    all.addAll(Arrays.asList(mContext.getResources().getStringArray(resId)));
                }
                // 学科分组，筛选掉“科学”
                if (TextUtils.equals("course_hss", type)) {
                    if (all.contains("科学")) {
                        all.remove("科学");
                    }
                }
            } else {
                all.addAll(Arrays.asList(mContext.getResources().getStringArray(resId)));
            }
        } catch (Exception e) {

        }
        return all;
    }
}
