package cn.edu.pellazo.aicfe.goots.utils;

import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;

/** The stage code (P1, P2, P3) of a grade label, "" for none; the mapping is StudentInfo's. */
public class CryptoUtils {

    public static String toPeriodCode(String grade) {
        return grade == null ? "" : StudentInfo.getEduPeriod(grade);
    }
}
