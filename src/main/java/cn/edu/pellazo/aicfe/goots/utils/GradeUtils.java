package cn.edu.pellazo.aicfe.goots.utils;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;

/** The name of a grade code from the code table. */
public class GradeUtils {

    public static String getGradeName(String code) {
        return CodeDBManager.getManager().getNameByCode(code);
    }
}
