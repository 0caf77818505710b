package com.nd.smartcan.commons.util.helper;

import com.nd.smartcan.commons.util.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 常用日期帮助类,时间相关处理的类
 * 
 */
public class DateUtil {

	/**
	 * The SimpleDateFormat fields below are shared mutable instances. SimpleDateFormat is not
	 * thread-safe, so two threads must not use the same field at once.
	 */
	private static final String	TAG	= "DateUtil";

	/**
	 * 服务器时间格式
	 */
	public static SimpleDateFormat	NOW_SERVER_TIME	= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	/**
	 * 年月日时分
	 */
	public static SimpleDateFormat	NOW_TIME_MIN	= new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * 年月日时分秒
	 */
	public static SimpleDateFormat	NOW_TIME_SEC	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 年月日
	 */
	public static SimpleDateFormat	NOW_DATE_DOT	= new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * 年月日
	 */
	public static SimpleDateFormat	NOW_DATE		= new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 年月
	 */
	public static SimpleDateFormat	MONTH_CN		= new SimpleDateFormat("yyyy年MM月");
	/**
	 * 年月日
	 */
	public static SimpleDateFormat	DATE_CN		= new SimpleDateFormat("yyyy年MM月dd日");
	/**
	 * 年月日时分
	 */
	public static SimpleDateFormat	DATE_TIME_CN		= new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
	/**
	 * 完整时间格式
	 */
	public static SimpleDateFormat	STR_TIME		= new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * 日期字符串形式
	 */
	public static SimpleDateFormat	STR_DATE		= new SimpleDateFormat("yyyyMMdd");
	/**
	 * 月份字符串形式
	 */
	public static SimpleDateFormat	STR_NODATE		= new SimpleDateFormat("yyyy-MM");
	/**
	 * 星期几
	 */
	public static SimpleDateFormat	WEEK_TIME		= new SimpleDateFormat("EEE");

	/**
	 * 时分秒
	 */
	public static SimpleDateFormat	TIME			= new SimpleDateFormat("HH:mm:ss");
	/**
	 * 时分
	 */
	public static SimpleDateFormat	TIME2		= new SimpleDateFormat("HH:mm");
	/**
	 * 分秒
	 */
	public static SimpleDateFormat	TIME_NOHOURS	= new SimpleDateFormat("mm:ss");

	/**
	 * 计算out_year年out_month月out_day日到现在的天数
	 * @param out_year
	 *            年数
	 * @param out_month
	 *            月数(1到12代表一月到十二月)
	 * @param out_day
	 *            天数
	 * @return 天数间隔
	 */
	public static int computeDaysFrom(int out_year, int out_month, int out_day) {
		Calendar cal_to = Calendar.getInstance();
		Calendar cal_from = Calendar.getInstance();
		// Calendar months are 0-based, so out_month 3 becomes 2. The time of day stays the current
		// one, so the two calendars differ only in date and the same day gives 0.
		cal_from.set(out_year, out_month - 1, out_day);
		// A date after today returns 0, never a negative count.
		if (cal_to.compareTo(cal_from) < 0) {
			return 0;
		}
		// 年份距离
		int num = cal_to.get(Calendar.YEAR) - cal_from.get(Calendar.YEAR);
		// 经过天数
		int days = cal_to.get(Calendar.DAY_OF_YEAR) - cal_from.get(Calendar.DAY_OF_YEAR);
		// Each year crossed adds that year's length to the day-of-year difference. For example,
		// from day 360 of a 365-day year to day 2 of the next: 2 - 360 + 365 = 7.
		for (int i = 0; i < num; i++) {
			days += cal_from.getActualMaximum(Calendar.DAY_OF_YEAR);
			cal_from.add(Calendar.YEAR, 1);
		}
		return days;
	}

	/**
	 * 将date类型转换成string类型
	 * @param date
	 *            时间参数,表示需要进行转换的时间
	 * @param pattern
	 *            日期格式,表示需要进行转换的格式
	 * @return 指定格式的日期字符串
	 */
	public static String getDateFormatString(Date date, String pattern) {
		// A new formatter per call avoids sharing state between threads. An invalid pattern throws
		// IllegalArgumentException to the caller.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(date);
	}

	/**
	 * 将date类型转换成string类型
	 * @param date
	 * @param sdf
	 * @return
	 */
	public static String getDateString(Date date, SimpleDateFormat sdf) {
		// A null date or formatter gives "" instead of an exception.
		if (date == null || sdf == null) {
			return "";
		}
		return sdf.format(date);
	}

	/**
	 * 毫秒换算成字符串
	 * @param millisecond
	 * @param sdf
	 *            可设定时间格式:HH:mm 或者 yyyy-MM-dd
	 * @return
	 */
	public static String getDateStringFromMillisecond(long millisecond, SimpleDateFormat sdf) {
		// Zero and negative values give "", so the epoch itself and earlier instants are never
		// formatted.
		if (millisecond > 0) { // 传入的为毫秒
			return getDateString(new Date(millisecond), sdf);
		}
		return "";
	}

	/**
	 * 获取某天是星期几(以星期日开始)
	 * @param scurDate
	 * @return
	 */
	public static int getDayNumberOfWeek(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		// Calendar numbers the days Sunday = 1 through Saturday = 7.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 上星期的同一天
	 * @return
	 */
	public static Date getDayOfLastWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		return calendar.getTime();
	}

	/**
	 * 下星期的同一天
	 * @return
	 */
	public static Date getDayOfNextWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, +7);
		return calendar.getTime();
	}

	/**
	 * 获取当天23:59:59的时间
	 * @return
	 */
	public static Date getEndOfDay() {
		// MILLISECOND is not reset, so the result keeps the current millisecond within 23:59:59.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return calendar.getTime();
	}

	/**
	 * 获取某月月末
	 * @param scurDate
	 * @return
	 */
	public static Date getEndOfMonth(Date scurDate) {
		return getEndOfDay(getLastDateOfMonth(scurDate));
	}

	/**
	 * 获取某天的23:59:59
	 * @param scurDate
	 * @return
	 */
	public static Date getEndOfDay(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return calendar.getTime();
	}

	/**
	 * 获取本周周六的23:59:59
	 * @param scurDate
	 * @return
	 */
	public static Date getEndOfWeek(Date scurDate) {
		return getEndOfDay(getSaturDay(scurDate));
	}

	/**
	 * 获取月初的日期
	 * @param scurDate
	 * @return
	 */
	public static Date getFirstDateOfMonth(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		calendar.set(Calendar.DATE, 1);
		return calendar.getTime();
	}

	/**
	 * 获取这个星期的周五
	 * @param scurDate
	 * @return
	 */
	public static Date getFriday(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		return calendar.getTime();
	}

	/**
	 * 获取这个月的最后一天的日期
	 * @return
	 */
	public static Date getLastDateOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// Moving to day 1 before adding a month keeps the month step from clamping. Day 1 of month
		// M, plus one month, minus one day, gives the last day of M (28 to 31).
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.DATE, -1);
		return calendar.getTime();
	}

	public static long getMillisTimeByDate(int year, int month, int day) {
		try {
			Calendar calendar = Calendar.getInstance();
			// Unlike computeDaysFrom, month is 0-based here. MILLISECOND keeps its current value.
			calendar.set(year, month, day, 0, 0, 0);
			return calendar.getTimeInMillis();
		} catch (Exception e) {
			Logger.w(TAG,e.getMessage() + "");
		}
		return 0;
	}

	/**
	 * 获取这个月的最后一天的日期
	 * @param scurDate
	 * @return
	 */
	public static Date getLastDateOfMonth(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.DATE, -1);
		return calendar.getTime();
	}

	/**
	 * 获取周六
	 * @param scurDate
	 * @return
	 */
	public static Date getSaturDay(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		// Setting DAY_OF_WEEK stays inside the calendar week of the default locale. Where weeks
		// start on Monday, Saturday is the sixth day, and the result can fall before or after the
		// given date.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		return calendar.getTime();
	}

	/**
	 * 获取周六
	 * @param sstring
	 * @param sdf
	 * @return
	 */
	public static Date getSaturDay(String sstring, SimpleDateFormat sdf) {
		return getSaturDay(stringToDate(sstring, sdf));
	}

	/**
	 * 获取当天的00:00:00
	 * @return
	 */
	public static Date getStartOfDay() {
		// Milliseconds are not cleared, so the result lies within the first second of the day, not
		// exactly at its start.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTime();
	}

	/**
	 * 获取某天的00:00
	 * @param scurDate
	 * @return
	 */
	public static Date getStartOfDay(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTime();
	}

	/**
	 * 获取某月月初
	 * @param scurDate
	 * @return
	 */
	public static Date getStartOfMonth(Date scurDate) {
		return getStartOfDay(getFirstDateOfMonth(scurDate));
	}

	/**
	 * 获取本周周日的00:00
	 * @param scurDate
	 * @return
	 */
	public static Date getStartOfWeek(Date scurDate) {
		return getStartOfDay(getSunDay(scurDate));
	}

	/**
	 * String格式转换
	 * @param sstring
	 * @param sdf
	 * @return
	 */
	public static String getStringToDateStr(String sstring, SimpleDateFormat sdf) {
		Date date = stringToDate(sstring, sdf);
		return getDateString(date, NOW_DATE);
	}

	/**
	 * String格式转换
	 * @param sstring
	 * @param sdf
	 * @return
	 */
	public static String getStringToTimeStr(String sstring, SimpleDateFormat sdf) {
		Date date = stringToDate(sstring, sdf);
		return getDateString(date, STR_TIME);
	}

	/**
	 * 获取周日
	 * @param scurDate
	 * @return
	 */
	public static Date getSunDay(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		// The week start depends on the locale. With Monday-first weeks, Sunday is the last day of
		// the week, so the result can be up to six days after the given date.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		return calendar.getTime();
	}

	/**
	 * 获取周日
	 * @param sstring
	 * @param sdf
	 * @return
	 */
	public static Date getSunDay(String sstring, SimpleDateFormat sdf) {
		return getSunDay(stringToDate(sstring, sdf));
	}

	/**
	 * 获取这个星期的周四
	 * @param scurDate
	 * @return
	 */
	public static Date getThursday(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
		return calendar.getTime();
	}

	/**
	 * 获取当前系统时间(毫秒),尽量不要使用,直接使用时间空间
	 * @return
	 */
	public static String getTime() {
		return new Date().getTime() + "";
	}

	/**
	 * 将时钟类似09:15转化为时间戳(毫秒),只有在日期相同的情况下才能进行判断 推荐使用调用{@link #isSameDate(long, long)}方法进行判断
	 * @param data
	 * @return
	 */
	public static long getTimeMillis(String data) {
		try {
			// 获取当前日期
			SimpleDateFormat sformat = new SimpleDateFormat("yy-MM-dd");
			// 时间格式转换
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			// Today's date in yy-MM-dd is prefixed, so data must have the form HH:mm:ss. Input
			// that does not parse yields 0.
			Date dateValue = sdf.parse(sformat.format(new Date()) + " " + data);
			return dateValue.getTime();
		} catch (Exception e) {
			Logger.w(TAG,e.getMessage() + "");
		}
		return 0;
	}

	public static Date getTuesday(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
		return calendar.getTime();
	}

	/**
	 * 获取这个星期的周三
	 * @param scurDate
	 * @return
	 */
	public static Date getWednesday(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
		return calendar.getTime();
	}

	/**
	 * 获取当前月
	 * @return
	 */
	public static int getNowMonth() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// 获取当前月
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 获取该月有几周
	 * @param scurDate
	 * @return
	 */
	public static int getWeekCountOfMonth(Date scurDate) {
		Date monthFirstDay = getFirstDateOfMonth(scurDate);
		Date monthLastDay = getLastDateOfMonth(scurDate);
		Calendar firstDayCal = Calendar.getInstance();
		firstDayCal.setTime(monthFirstDay);
		int firstDayOfWeek = firstDayCal.get(Calendar.WEEK_OF_YEAR);// 获取monthFirstDay是一年中的第几周
		// monthLastDay is a fresh Date from getLastDateOfMonth, so moving it back 7 days changes
		// no caller's object.
		monthLastDay.setDate(monthLastDay.getDate() - 7);
		firstDayCal.setTime(monthLastDay);
		int lastWeekOfYear = firstDayCal.get(Calendar.WEEK_OF_YEAR);// 获取monthLastDay前7天是一年中的第几周
		return lastWeekOfYear - firstDayOfWeek + 2;
	}

	/**
	 * 周信息
	 * @param scurDate
	 * @return
	 */
	public static int getWeekNumberOfMonth(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		return calendar.get(Calendar.WEEK_OF_MONTH);
	}

	/**
	 * 获取周一
	 */
	public static Date getMonday(Date scurDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(scurDate);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return calendar.getTime();
	}

	/**
	 * 获取周末
	 */
	public static Date getSaturDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		return calendar.getTime();
	}

	/**
	 * 获取周日
	 */
	public static Date getSunDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		return calendar.getTime();
	}

	/**
	 * 获取明天的0点
	 * @return
	 */
	public static Date getNextDay() {
		Calendar calendar = Calendar.getInstance();
		// The time of day is reset to midnight before moving to the next day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, +1);
		return calendar.getTime();
	}

	/**
	 * 获取某个日期的下一天的0点
	 * @return
	 */
	public static Date getNextDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, +1);
		return calendar.getTime();
	}

	/**
	 * 获取月初的日期
	 * @param sstring
	 * @param sdf
	 * @return
	 */
	public static Date getFirstDateOfMonth(String sstring, SimpleDateFormat sdf) {
		return getFirstDateOfMonth(stringToDate(sstring, sdf));
	}

	/**
	 * 验证是否是同一天
	 * @param dateTime1
	 * @param dateTime2
	 * @return
	 */
	public static boolean isSameDate(long dateTime1, long dateTime2) {
		// 一天中的毫秒
		long dayTime = 24 * 60 * 60 * 1000;
		// Each instant is shifted by the default time zone offset, then integer division by
		// 86,400,000 counts whole days. Two instants therefore match by day in the device time zone.
		TimeZone tz = TimeZone.getDefault();
		return ((dateTime1 + tz.getOffset(dateTime1)) / dayTime) == ((dateTime2 + tz.getOffset(dateTime2)) / dayTime);
	}

	/**
	 * 转换成日期
	 * @param dateStr
	 * @return
	 */
	public static Date parseToDate(String dateStr) {
		try {
			// 时间格式转换
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return format.parse(dateStr);
		} catch (Exception e) {
			Logger.w(TAG,e.getMessage() + "");
		}
		return null;
	}

	/**
	 * 转换成日期
	 * @param dateStr
	 * @param pattern
	 *            转换格式 :yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static Date parseToDate(String dateStr, String pattern) {
		try {
			// 时间格式转换
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			return sdf.parse(dateStr);
		} catch (Exception e) {
			Logger.w(TAG,e.getMessage() + "");
		}
		return null;
	}

	/**
	 * 字符串转换成date
	 * @param data
	 * @param sdf
	 * @return
	 */
	public static Date stringToDate(String data, SimpleDateFormat sdf) {
		Date date = null;
		try {
			// A parse failure leaves date null. getDateString turns that into "", but the
			// Date-based helpers are then given null.
			date = sdf.parse(data);
		} catch (ParseException e) {
			Logger.w(TAG,e.getMessage() + "");
		}
		return date;
	}

	/**
	 * 获取当前时间
	 * @param sdf
	 * @return
	 */
	public static String getDateString(SimpleDateFormat sdf) {
		return sdf.format(new Date());
	}

	/**
	 * 将时间戳按指定格式转化为字符串
	 * @param date
	 * @param format
	 * @return
	 */
	public static String getDateFormatString(long date, String format) {
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
			return simpleDateFormat.format(new Date(date));
		} catch (Exception e) {
			Logger.w(TAG,e.getMessage() + "");
			return "";
		}
	}

	/**
	 * 获取星期
	 * @param data
	 * @param sdf
	 * @return
	 */
	public static String getWeekOfDate(String data, SimpleDateFormat sdf) {
		try {
			return getWeekOfDate(sdf.parse(data));
		} catch (ParseException e) {
			Logger.w(TAG,e.getMessage() + "");
		}
		return "";
	}

	/**
	 * 获取某天是星期几(以星期日开始)
	 * @param sstring
	 * @param sdf
	 * @return
	 */
	public static int getDayNumberOfWeek(String sstring, SimpleDateFormat sdf) {
		return getDayNumberOfWeek(stringToDate(sstring, sdf));
	}

	/**
	 * 周信息
	 * @param sstring
	 * @param sdf
	 * @return
	 */
	public static int getWeekNumberOfMonth(String sstring, SimpleDateFormat sdf) {
		return getWeekNumberOfMonth(stringToDate(sstring, sdf));
	}

	/**
	 * 获取某月几周
	 * @param data
	 * @param sdf
	 * @return
	 */
	public static int getWeekCountOfMonth(String data, SimpleDateFormat sdf) {
		return getWeekCountOfMonth(stringToDate(data, sdf));
	}

	/**
	 * 获取月末
	 * @param data
	 * @param sdf
	 * @return
	 */
	public static Date getLastDateOfMonth(String data, SimpleDateFormat sdf) {
		return getLastDateOfMonth(stringToDate(data, sdf));
	}

	/**
	 * 获取中文星期
	 * @param dt
	 * @return
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// DAY_OF_WEEK 1..7 maps to index 0..6, so Sunday gives "周日".
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return weekDays[w];
	}

}
