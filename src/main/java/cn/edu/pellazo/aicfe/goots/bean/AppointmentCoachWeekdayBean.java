/*
 * One day of a coach's appointment week: a date string, a formatted day label, the appointments
 * for that date, and a weekday number 0 to 6 (0 is Sunday) with its Chinese label. weekdayStr is
 * derived once both date and weekday are set, in either order: setDate recomputes it if a weekday
 * is present, and setWeekday recomputes it if a date is present. A date that DateUtils.isToday
 * reports as today replaces the weekday label with 今天.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.utils.DateUtils;

import java.io.Serializable;
import java.util.List;

public class AppointmentCoachWeekdayBean implements Serializable {
    private String date;
    private String day;
    private List<AppointmentBean> subscribeRangeList;

    /**
     * -1 marks the weekday as unset, so setDate skips the label until a value of 0 or more
     * arrives.
     */
    private int weekday = -1;//0~6

    private String weekdayStr;

    private String getStrByWeekday() {
        String dateStr = "";
        switch (weekday) {
            case 0:
                dateStr = "周日";
                break;
            case 1:
                dateStr = "周一";
                break;
            case 2:
                dateStr = "周二";
                break;
            case 3:
                dateStr = "周三";
                break;
            case 4:
                dateStr = "周四";
                break;
            case 5:
                dateStr = "周五";
                break;
            case 6:
                dateStr = "周六";
                break;
            // Values outside 0 to 6, such as 7, fall back to 今天.
            default:
                dateStr = "今天";
                break;
        }
        // The today check runs after the switch, so weekday 3 on today's date gives 今天 instead of
        // 周三.
        if (!TextUtils.isEmpty(date) && DateUtils.isToday(date)) {
            dateStr = "今天";
        }
        return dateStr;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public List<AppointmentBean> getSubscribeRangeList() {
        return subscribeRangeList;
    }

    public int getWeekday() {
        return weekday;
    }

    public String getWeekdayStr() {
        return weekdayStr;
    }

    public void setDate(String date) {
        this.date = date;
        // Any negative weekday counts as unset. If setWeekday(1) ran earlier, setDate now produces
        // 周一.
        if (weekday > -1) {
            this.weekdayStr = getStrByWeekday();
        }
        // day is reformatted from the date on every call, overwriting any value given to setDay.
        this.day = DateUtils.formatDay(date);
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setSubscribeRangeList(List<AppointmentBean> subscribeRangeList) {
        this.subscribeRangeList = subscribeRangeList;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
        // Setting the weekday before any date stores only the number; the label appears when
        // setDate runs.
        if (!TextUtils.isEmpty(date)) {
            this.weekdayStr = getStrByWeekday();
        }
    }

    /**
     * Sets the label directly; a later setDate or setWeekday recomputes it and overwrites this
     * value.
     */
    public void setWeekdayStr(String weekdayStr) {
        this.weekdayStr = weekdayStr;
    }
}
