/*
 * Derives the academic semester and school year from a month, with September opening the first
 * semester. The two current-date methods read the system clock, while schoolYearOf works only from
 * its arguments.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import java.util.Calendar;

public class SchoolYearUtil {

    // 学期开始月份
    private static final int SEMESTER_START_MONTH = 9;

    /**
     * 返回当前日期属于哪一个学期
     * @return 1：上学期，2：下学期
     */
    public static int currentSemester() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH)+1;

        return month < SEMESTER_START_MONTH ? 2 : 1;
    }

    /**
     * 返回当前日期属于哪一年的学年
     * 例如 2019年4月月份处于2018-2019学年
     */
    public static String currentSchoolYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;

        // Calendar months are zero-based, hence the +1. For example, April 2019 gives month 4,
        // which is below 9, so the school year is 2018-2019 and the semester is 2.
        return month < SEMESTER_START_MONTH ? (year - 1) + "-" + year : year + "-" + (year + 1);
    }

    /**
     * 返回某年某学期属于哪一年的学年
     *
     * @param year     年份
     * @param semester 学期，1：上学期，其他：下学期
     */
    public static String schoolYearOf(int year, int semester) {
        return semester == 1 ? year + "-" + (year + 1) : (year - 1) + "-" + year;
    }
}
