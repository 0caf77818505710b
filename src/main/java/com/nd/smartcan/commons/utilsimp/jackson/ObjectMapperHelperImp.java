/*
 * Sets up Jackson date handling on an ObjectMapper. buildObjectMapper installs the StdDateFormat
 * from this package, not Jackson's class of the same name. On API 26 and above it gives the format
 * a Gregorian calendar in the default zone and locale if the format has no calendar. It then sets
 * the mapper's time zone to the device default. A NullPointerException during setup is caught, and
 * the current format, calendar and zone are logged for diagnosis. getObjectMapper builds a new
 * mapper and runs the same setup on it.
 */
package com.nd.smartcan.commons.utilsimp.jackson;

import android.os.Build;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;
import com.nd.smartcan.commons.util.helper.IObjectMapperHelper;
import com.nd.smartcan.commons.util.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 设置ObjectMapper的日期格式和时区
 */
public class ObjectMapperHelperImp implements IObjectMapperHelper {
    private static final String TAG = "ObjectMapperHelperImp";

    /**
     * 初始化公共objectMapper对象
     */
    @Override
    public void buildObjectMapper(ObjectMapper objectMapper) {
        // A null mapper is left alone without logging.
        if (null != objectMapper) {
            try {
                objectMapper.setDateFormat(StdDateFormat.instance);
                // The format is read back from the mapper, so the calendar check applies to
                // whatever the mapper now holds.
                DateFormat currentDateFormat = objectMapper.getDateFormat();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && null != currentDateFormat) {
                    Calendar calendar = currentDateFormat.getCalendar();
                    if (null == calendar) {
                        GregorianCalendar gregorianCalendar = new GregorianCalendar(TimeZone.getDefault(), Locale.getDefault());
                        currentDateFormat.setCalendar(gregorianCalendar);
                    }
                }
                // The default zone is read when this runs, so a later change of device zone does
                // not reach a mapper that is already built.
                TimeZone timeZone = TimeZone.getDefault();
                objectMapper.setTimeZone(timeZone);
            } catch (NullPointerException e) {
                Logger.e(TAG, "Exception msg:" + e.getMessage());
                DateFormat currentDateFormat = objectMapper.getDateFormat();
                if (null == currentDateFormat) {
                    Logger.e(TAG, "getDateFormat is null");
                } else {
                    // The first matching branch sets the message, so this package's StdDateFormat
                    // is told apart from Jackson's class of the same name before the broader types
                    // are tested.
                    if (currentDateFormat instanceof StdDateFormat) {
                        Logger.e(TAG, "current format is apf StdDateFormat");
                    } else if (currentDateFormat instanceof com.fasterxml.jackson.databind.util.StdDateFormat) {
                        Logger.e(TAG, "current format is def StdDateFormat");
                    } else if (currentDateFormat instanceof ISO8601DateFormat) {
                        Logger.e(TAG, "current format is ISO8601DateFormat");
                    } else if (currentDateFormat instanceof SimpleDateFormat) {
                        Logger.e(TAG, "current format is SimpleDateFormat");
                    } else {
                        Logger.e(TAG, "current format is other DateFormat");
                    }

                    Calendar calendar = currentDateFormat.getCalendar();
                    if (null == calendar) {
                        Logger.e(TAG, "getCalendar is null");
                    } else {
                        if (calendar instanceof GregorianCalendar) {
                            Logger.e(TAG, "current calendar is GregorianCalendar");
                        }
                        if (calendar instanceof GregorianCalendar) {
                            Logger.e(TAG, "current calendar is GregorianCalendar");
                        }

                        // Logs the display name of the calendar's own zone, which may differ from
                        // the zone set on the mapper.
                        java.util.TimeZone timeZone = calendar.getTimeZone();
                        if (null == timeZone) {
                            Logger.e(TAG, "current timeZone is null");
                        } else {
                            Logger.e(TAG, "current calendar getDisplayName:" + timeZone.getDisplayName());
                        }
                    }
                }
            }
        }
    }

    /**
     * 当无法获取公共objectMapper对象时，重新创建一个新的objectMapper对象
     *
     * @return 新建的objectMapper对象
     */
    @Override
    public ObjectMapper getObjectMapper() {
        // Each call returns a new, separately configured mapper; nothing is cached.
        ObjectMapper objectMapper = new ObjectMapper();
        buildObjectMapper(objectMapper);
        return objectMapper;
    }

}
