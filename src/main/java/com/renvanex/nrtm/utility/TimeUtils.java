/*
 * Turns a Date into a short label that follows the device's locale and 12/24-hour settings.
 */
package com.renvanex.nrtm.utility;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Date;

public class TimeUtils {

    /**
     * The time of day for a date of today, otherwise the date, both in the device's format.
     */
    public static String getTimeInFormat(Context context, Date date) {
        // isToday compares against the device's current calendar day in its time zone.
        if (DateUtils.isToday(date.getTime())) {
            return DateFormat.getTimeFormat(context).format(date);
        }
        // Any other day, past or future, gets only the date and no time.
        return DateFormat.getDateFormat(context).format(date);
    }
}
