package cn.edu.pellazo.aicfe.goots.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Time helpers of the coach-claim and live screens; parsing and formatting are DateUtils'. */
public class TimeUtils {

    public static final long DAY_MILLIS = DateUtils.oneDayMillis;

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Seconds since the epoch, as the log server's ly_time takes it. */
    public static long currentTime() {
        return System.currentTimeMillis() / 1000;
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /** count days from date ("yyyy-MM-dd") on, the date itself first. */
    public static List<String> getDateList(String date, int count) {
        List<String> list = new ArrayList<>();
        Date start = DateUtils.parse(date, "yyyy-MM-dd");
        if (start == null) {
            return list;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        for (int i = 0; i < count; i++) {
            list.add(DateUtils.format(calendar.getTime(), "yyyy-MM-dd"));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /** The "HH:mm" that lies minutes after startTime ("HH:mm") on date ("yyyy-MM-dd"). */
    public static String getEndTime(String date, String startTime, int minutes) {
        Date start = DateUtils.parse(date + " " + startTime, "yyyy-MM-dd HH:mm");
        if (start == null) {
            return startTime;
        }
        return DateUtils.format(new Date(start.getTime() + minutes * 60000L), "HH:mm");
    }

    /** Millis of "yyyy-MM-dd HH:mm:ss", 0 when unreadable. */
    public static long toMillis(String time) {
        Date date = DateUtils.parse(time, "yyyy-MM-dd HH:mm:ss");
        return date == null ? 0 : date.getTime();
    }

    public static long parseToMillis(String serverTime) {
        return DateUtils.parseMillis(serverTime);
    }

    public static Date parse(String serverTime, String pattern) {
        return DateUtils.parse(serverTime, pattern);
    }

    public static String format(Date date, String pattern) {
        return DateUtils.format(date, pattern);
    }

    public static String format(Date date) {
        return DateUtils.formatTime(date);
    }

    public static String formatTime(long millis, String pattern) {
        return DateUtils.formatTime(millis, pattern);
    }
}
