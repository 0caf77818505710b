/*
 * Orders user search results by how well a keyword matches their name fields and pushes down users
 * whose work status is 2. sort sorts the list in place with a comparator built on sortWeight.
 * sortWeight takes the best score over seven name fields and adds a work-status penalty. The
 * penalty grows with the years since leave_date, measured against a current year cached on first
 * use.
 */
package com.nd.uc.account.internal.util;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.uc.account.bean.User;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class UserUtil {
    private static final String TAG = "UserUtil";

    private UserUtil() {
    }

    private static int sCurrentYear;

    private static int getCurrentYear() {
        // Checked twice, with the lock in between, so the year is set once. It then stays fixed
        // for the life of the process.
        if (sCurrentYear == 0) {
            synchronized (UserUtil.class) {
                if (sCurrentYear == 0) {
                    sCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
                }
            }
        }
        return sCurrentYear;
    }

    private static int getYear(String date) {
        if (!TextUtils.isEmpty(date)) {
            int index = date.indexOf('-');
            // Only the text before the first '-' is parsed. A '-' at index 0 leaves the string
            // whole, and text without '-' is parsed as is.
            if (index >= 1) {
                date = date.substring(0, index);
            }
        }
        return StringUtils.stringToInt(date);
    }

    public static List<User> sort(List<User> list, final String keyword) {
        if (list != null && !list.isEmpty() && !TextUtils.isEmpty(keyword)) {
            Collections.sort(list, new Comparator<User>() {
                @Override
                public int compare(User lhs, User rhs) {
                    // Subtracting lhs from rhs sorts by descending weight; Collections.sort is
                    // stable, so equal weights keep their input order.
                    return sortWeight(rhs, keyword) - sortWeight(lhs, keyword);
                }
            });
        }
        return list;
    }

    private static int sortWeight(User user, String keyword) {
        // Starts at -1, meaning no field matched, and keeps the maximum over all seven fields.
        int weight = -1;
        weight = Math.max(weight, sortWeight(user.getOrgUserCode(), keyword));
        weight = Math.max(weight, sortWeight(user.getNickName(), keyword));
        weight = Math.max(weight, sortWeight(user.getNicknamePy(), keyword));
        weight = Math.max(weight, sortWeight(user.getNickNamePinyin(), keyword));
        weight = Math.max(weight, sortWeight(user.getRealName(), keyword));
        weight = Math.max(weight, sortWeight(user.getRealNamePy(), keyword));
        weight = Math.max(weight, sortWeight(user.getRealNamePinyin(), keyword));
        weight += sortWeightWorkStatus(user);
        Logger.d(TAG, "sortWeight=" + weight);
        return weight;
    }

    private static int sortWeightWorkStatus(User user) {
        int weight = 0;
        int status = MapHelper.getIntValueByKey(user.getExtInfo(), "work_status", 1);
        if (status == 2) {
            // A missing work_status defaults to 1 and adds no penalty. Status 2 with a leave year
            // three years before the current year adds -1000 - 30 = -1030.
            weight -= 1000;
            String date = MapHelper.getStringValueByKey(user.getExtInfo(), "leave_date", "");
            int year = getYear(date);
            if (year > 0) {
                weight -= (getCurrentYear() - year) * 10;
            }
        }

        return weight;
    }

    private static int sortWeight(String value, String keyword) {
        String val = value;
        String key = keyword;
        if (TextUtils.isEmpty(val) || TextUtils.isEmpty(key)) {
            return -1;
        }

        val = val.toLowerCase();
        key = key.toLowerCase();

        int index = val.indexOf(key);
        if (index < 0) {
            return -1;
        }
        // Shorter fields and earlier matches score higher. "an" in "zhang" gives 2*1000/5 - 2 =
        // 398, and an exact match at index 0 gives 1000. Negative values clamp to 0, so any match
        // still beats a miss at -1.
        int weight = key.length() * 1000 / val.length() - index;
        return weight < 0 ? 0 : weight;
    }
}
