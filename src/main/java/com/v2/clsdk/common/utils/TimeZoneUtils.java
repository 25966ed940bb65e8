/*
 * Reads the device's default time zone and formats durations as clock strings. The two time zone
 * readers log any exception and fall back to a zero offset or an untouched settings object, so
 * they never throw to the caller. The formatter is plain arithmetic on its argument, and the split
 * helper only cuts a label at its first space.
 */
package com.v2.clsdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;

import java.util.TimeZone;

public class TimeZoneUtils {
    private static final String TAG = "TimeZoneUtils";

    private TimeZoneUtils() {
    }

    /**
     * Raw offset from UTC in milliseconds, ignoring daylight saving; 0 if the lookup throws.
     */
    public static int getTimeZoneOffset() {
        try {
            return TimeZone.getDefault().getRawOffset();
        } catch (Exception e) {
            CLLog.info("TimeZoneUtils", e, "getTimeZoneOffset");
            return 0;
        }
    }

    public static TimeZoneSetting getTimeZoneSetting() {
        TimeZoneSetting timeZoneSetting = new TimeZoneSetting();

        // On an exception the returned object keeps whatever values its constructor gave it.
        try {
            timeZoneSetting.iTimeZoneOffset = TimeZone.getDefault().getRawOffset();
            timeZoneSetting.strTimeZoneID = TimeZone.getDefault().getID();
        } catch (Exception e) {
            CLLog.info("TimeZoneUtils", e, "getTimeZoneSetting");
        }

        return timeZoneSetting;
    }

    /**
     * Example: 3725430 ms gives hour 1, minute 2, second 5, so "01:02:05"; with ifDotMilisecond
     * the leftover 430 ms become hundredths, 43, giving "01:02:05.43". Under an hour the hour
     * field is dropped, so 65000 ms gives "01:05".
     */
    public static String millisecondToTimeString(long milliSecond, boolean ifDotMilisecond) {
        long second = milliSecond / 1000L;
        long minute = second / 60L;
        long hour = minute / 60L;
        long minuteOfHour = minute - hour * 60L;
        long secondOfMinute = second - minute * 60L;
        StringBuilder sb = new StringBuilder();
        if (hour > 0L) {
            if (hour < 10L) {
                sb.append('0');
            }

            sb.append(hour);
            sb.append(':');
        }

        if (minuteOfHour < 10L) {
            sb.append('0');
        }

        sb.append(minuteOfHour);
        sb.append(':');
        if (secondOfMinute < 10L) {
            sb.append('0');
        }

        sb.append(secondOfMinute);
        if (ifDotMilisecond) {
            sb.append('.');
            long miliSeconds = (milliSecond - 1000L * second) / 10L;
            if (miliSeconds < 10L) {
                sb.append('0');
            }

            sb.append(miliSeconds);
        }

        return sb.toString();
    }

    public static String splitTimezoneContinentPlace(Context context, String timeZone) {
        if (!TextUtils.isEmpty(timeZone)) {
            String[] zoneNames = timeZone.split(" ");
            // A string of only spaces splits into an empty array, and a leading space makes the
            // first piece empty; both give "".
            if (zoneNames != null && zoneNames.length > 0) {
                return zoneNames[0];
            }
        }

        return "";
    }
}
