package cn.edu.pellazo.aicfe.goots.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the servers send them ("yyyy-MM-dd HH:mm:ss", or ISO 8601 with 'T' and an optional
 * zone) and as the screens show them. Parsing returns null for an empty or unreadable text.
 */
public class DateUtils {

    public static final long oneDayMillis = 24L * 60 * 60 * 1000;

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /** Parses with the given pattern, or with the server formats when the pattern is null. */
    public static Date parse(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (pattern != null) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
            } catch (ParseException e) {
                return null;
            }
        }
        for (String p : PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(p, Locale.getDefault());
                format.setLenient(false);
                Date date = format.parse(text);
                if (date != null) {
                    return date;
                }
            } catch (ParseException | IllegalArgumentException ignored) {
                // next pattern
            }
        }
        return null;
    }

    public static Date parse(String text) {
        return parse(text, null);
    }

    /** Milliseconds of a server time, 0 when it can't be read. */
    public static long parseMillis(String text) {
        Date date = parse(text, null);
        return date == null ? 0 : date.getTime();
    }

    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern, Locale.getDefault()).format(date);
    }

    public static String format(Date date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static String formatTime(long millis) {
        return format(new Date(millis), DEFAULT_PATTERN);
    }

    public static String formatTime(Date date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(String serverTime) {
        return format(parse(serverTime, null), "yyyy-MM-dd HH:mm");
    }

    /** "yyyy-MM-dd HH:mm-HH:mm" for a lesson that starts and ends on one day. */
    public static String formatLessonTime(String start, String end) {
        Date startDate = parse(start, null);
        if (startDate == null) {
            return "";
        }
        Date endDate = parse(end, null);
        String text = format(startDate, "yyyy-MM-dd HH:mm");
        return endDate == null ? text : text + "-" + format(endDate, "HH:mm");
    }

    /** Player time "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Millis of a local time; month counts from 1. */
    public static long getTimeMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    public static boolean isToday(String date) {
        Date d = parse(date, null);
        if (d == null) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** "MM-dd" of a date. */
    public static String formatDay(String date) {
        return format(parse(date, null), "MM-dd");
    }
}
