/*
 * Describes one camera schedule: an on/off status, start and end times stored as strings of epoch
 * seconds, and a repeat bitmask with one bit per weekday, bit 0 for Sunday through bit 6 for
 * Saturday. Times are shown and tested in the camera's time zone, which comes from the CameraInfo
 * and Context given at construction. getUtcRepeat shifts the weekday mask to match the UTC
 * calendar day of the start time. Setting start or end also overwrites the matching active time.
 */
package com.v2.clsdk.model;

import android.content.Context;

import com.v2.clsdk.common.CLLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class ScheduleInfo {
    private boolean status;
    private int valueId;
    private String activeStartTime;
    private String activeEndTime;
    private String startTime;
    private String endTime;
    private int repeatType;
    private int repeat;

    private CameraInfo cameraInfo;
    private Context context;

    private ScheduleInfo() {

    }

    /**
     * A new schedule is enabled, has valueId -1 and no repeat days, and sets all four times to the
     * current time in whole seconds.
     */
    public ScheduleInfo(Context context, CameraInfo cameraInfo) {
        String now = String.valueOf(System.currentTimeMillis() / 1000l);
        status = true;
        valueId = -1;
        activeStartTime = now;
        activeEndTime = now;
        startTime = now;
        endTime = now;
        repeatType = 0;
        repeat = 0;
        this.cameraInfo = cameraInfo;
        this.context = context;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getValueId() {
        return valueId;
    }

    public void setValueId(int valueId) {
        this.valueId = valueId;
    }

    public String getActiveStartTime() {
        return activeStartTime;
    }

    public void setActiveStartTime(String activeStartTime) {
        this.activeStartTime = activeStartTime;
    }

    public String getActiveEndTime() {
        return activeEndTime;
    }

    public void setActiveEndTime(String activeEndTime) {
        this.activeEndTime = activeEndTime;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * mCurrentCamera must be non-null because its time zone is always applied. A supplied
     * formatter is changed in place to that zone; otherwise an "hh:mm" formatter is built, which
     * prints 12-hour clock hours with no AM/PM marker. The seconds are multiplied by 1000 for
     * Date, and a non-numeric startTime makes Long.parseLong throw NumberFormatException.
     */
    public String formatStartTime(Context context, CameraInfo mCurrentCamera, DateFormat formatter) {
        if (formatter != null) {
            formatter.setTimeZone(mCurrentCamera.getTimeZone(context));
        } else {
            formatter = new SimpleDateFormat("hh:mm");
            formatter.setTimeZone(mCurrentCamera.getTimeZone(context));
        }
        return formatter.format(new Date(Long.parseLong(startTime) * 1000));
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
        activeStartTime = this.startTime;
    }

    /**
     * Returns true only when both start and end fall exactly on 00:00:00 in the camera's zone; any
     * other second, or a null camera, gives false.
     */
    public boolean isAllDay(Context context, CameraInfo mCurrentCamera) {
        if (mCurrentCamera != null) {
            //Local Camera Timezone
            TimeZone timeZone = mCurrentCamera.getTimeZone(context);

            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTimeInMillis(Long.parseLong(startTime) * 1000);
            int startHour = calendar.get(Calendar.HOUR_OF_DAY);
            int startMin = calendar.get(Calendar.MINUTE);
            int startSec = calendar.get(Calendar.SECOND);

            calendar = Calendar.getInstance(timeZone);
            calendar.setTimeInMillis(Long.parseLong(endTime) * 1000);
            int endHour = calendar.get(Calendar.HOUR_OF_DAY);
            int endMin = calendar.get(Calendar.MINUTE);
            int endSec = calendar.get(Calendar.SECOND);

            CLLog.d("TestSchedule", String.format("SH=[%s], SM=[%s], SS=[%s], EH=[%s], EM=[%s], ES=[%s]", startHour, startMin, startSec, endHour, endMin, endSec));

            if (startHour == 0 && startMin == 0 && startSec == 0 && endHour == 0 && endMin == 0 && endSec == 0) {
                return true;
            }
        }

        return false;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        activeEndTime = this.endTime;
    }

    public String formatEndTime(Context context, CameraInfo mCurrentCamera, DateFormat formatter) {
        if (formatter != null) {
            formatter.setTimeZone(mCurrentCamera.getTimeZone(context));
        } else {
            formatter = new SimpleDateFormat("hh:mm");
            formatter.setTimeZone(mCurrentCamera.getTimeZone(context));
        }
        return formatter.format(new Date(Long.parseLong(endTime) * 1000));
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public int getUtcRepeat() {
        return update2UtcRepeat(repeat);
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getRepeat() {
        return repeat;
    }

    /**
     * Days are added with OR and removed with AND-NOT, so adding a day already set or removing one
     * not set leaves the mask unchanged: 0x03 plus 0x02 stays 0x03, and removing 0x01 gives 0x02.
     */
    public void addRepeat(int repeat) {
        this.repeat = (this.repeat | repeat);
    }

    public void removeRepeat(int repeat) {
        this.repeat = this.repeat & ~repeat;
    }

    public boolean isSundayRepeat() {
        return (repeat & 0x1) == 0x1;
    }

    public boolean isMondayRepeat() {
        return (repeat & 0x2) == 0x2;
    }

    public boolean isTuesdayRepeat() {
        return (repeat & 0x4) == 0x4;
    }

    public boolean isWednesdayRepeat() {
        return (repeat & 0x8) == 0x8;
    }

    public boolean isThursdayRepeat() {
        return (repeat & 0x10) == 0x10;
    }

    public boolean isFridayRepeat() {
        return (repeat & 0x20) == 0x20;
    }

    public boolean isSaturdayRepeat() {
        return (repeat & 0x40) == 0x40;
    }

    /**
     * True only when all seven low bits (0x7F) are set; higher bits are ignored here but not by
     * isNoneDayRepeat, which needs the whole value to be 0.
     */
    public boolean isAllDaysRepeat() {
        return (repeat & 0x7F) == 0x7F;
    }

    public boolean isNoneDayRepeat() {
        return repeat == 0;
    }

    /**
     * When the camera's raw offset differs from UTC, compares the calendar date of startTime in
     * UTC with its date in the camera zone. Year is checked before day of year, so a 31 December
     * versus 1 January pair still moves the right way. A later UTC date moves each day forward
     * one, and an earlier one moves it back. Example: a camera at UTC-5 with a 22:00 Monday start
     * is at Tuesday 03:00 in UTC, so Monday 0x02 becomes Tuesday 0x04.
     */
    private int update2UtcRepeat(int repeat) {
        if (cameraInfo != null) {
            TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
            TimeZone cameraTimeZone = cameraInfo.getTimeZone(context);
            if (utcTimeZone.getRawOffset() != cameraTimeZone.getRawOffset()) {
                Calendar calendar = Calendar.getInstance(utcTimeZone);
                calendar.setTimeInMillis(Long.parseLong(startTime) * 1000);

                Calendar cameraCalendar = Calendar.getInstance(cameraTimeZone);
                cameraCalendar.setTimeInMillis(Long.parseLong(startTime) * 1000);

                if (calendar.get(Calendar.YEAR) > cameraCalendar.get(Calendar.YEAR)) {
                    return nextRepeatDay(repeat);
                } else if (calendar.get(Calendar.YEAR) < cameraCalendar.get(Calendar.YEAR)) {
                    return preRepeatDay(repeat);
                } else {
                    if (calendar.get(Calendar.DAY_OF_YEAR) > cameraCalendar.get(Calendar.DAY_OF_YEAR)) {
                        return nextRepeatDay(repeat);
                    } else if (calendar.get(Calendar.DAY_OF_YEAR) < cameraCalendar.get(Calendar.DAY_OF_YEAR)) {
                        return preRepeatDay(repeat);
                    }
                }
            }
        }
        return repeat;
    }

    /**
     * Mirror of update2UtcRepeat: the same date comparison moves days the opposite way, turning a
     * UTC-based mask back into camera weekdays, and it uses the context argument rather than the
     * field.
     */
    private int updateToCameraRepeat(Context context, int repeat) {
        if (cameraInfo != null) {
            TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
            TimeZone cameraTimeZone = cameraInfo.getTimeZone(context);
            if (utcTimeZone.getRawOffset() != cameraTimeZone.getRawOffset()) {
                Calendar calendar = Calendar.getInstance(utcTimeZone);
                calendar.setTimeInMillis(Long.parseLong(startTime) * 1000);

                Calendar cameraCalendar = Calendar.getInstance(cameraTimeZone);
                cameraCalendar.setTimeInMillis(Long.parseLong(startTime) * 1000);

                if (calendar.get(Calendar.YEAR) > cameraCalendar.get(Calendar.YEAR)) {
                    return preRepeatDay(repeat);
                } else if (calendar.get(Calendar.YEAR) < cameraCalendar.get(Calendar.YEAR)) {
                    return nextRepeatDay(repeat);
                } else {
                    if (calendar.get(Calendar.DAY_OF_YEAR) > cameraCalendar.get(Calendar.DAY_OF_YEAR)) {
                        return preRepeatDay(repeat);
                    } else if (calendar.get(Calendar.DAY_OF_YEAR) < cameraCalendar.get(Calendar.DAY_OF_YEAR)) {
                        return nextRepeatDay(repeat);
                    }
                }
            }
        }
        return repeat;
    }

    /**
     * Rotates the seven day bits left, wrapping Saturday to Sunday: 0x41 (Sunday and Saturday)
     * becomes 0x83, masked to 0x03 (Sunday and Monday).
     */
    private int nextRepeatDay(int repeat) {
        if ((repeat & 0x40) == 0x40) {
            return ((repeat << 1) | 0x1) & 0x7F;
        } else {
            return ((repeat << 1) & 0x7E);
        }
    }

    /**
     * Rotates the seven day bits right, wrapping Sunday to Saturday: 0x03 becomes 0x01 plus 0x40,
     * i.e. 0x41.
     */
    private int preRepeatDay(int repeat) {
        if ((repeat & 0x1) == 0x1) {
            return ((repeat >> 1) | 0x40) & 0x7F;
        } else {
            return (repeat >> 1) & 0x3F;
        }
    }

    /**
     * Repeat is printed as the UTC-shifted value from getUtcRepeat, not the raw field.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        builder.append(String.format("Status=%s, ", status))
                .append(String.format("ValueId=%s, ", valueId))
                .append(String.format("Repeat=%s, ", getUtcRepeat()))
                .append(String.format("RepeatType=%s, ", repeatType))
                .append(String.format("StartTime=%s, ", startTime))
                .append(String.format("EndTime=%s, ", endTime))
                .append(String.format("ActiveStartTime=%s, ", activeStartTime))
                .append(String.format("ActiveEndTime=%s", activeEndTime))
                .append("]");

        return builder.toString();
    }

    /**
     * Builds the copy through the private constructor and shares the same CameraInfo reference,
     * but leaves context null, so the copy's getUtcRepeat passes a null Context to the camera's
     * time zone lookup.
     */
    @Override
    public ScheduleInfo clone() {
        ScheduleInfo newObject = new ScheduleInfo();
        newObject.status = status;
        newObject.valueId = valueId;
        newObject.activeStartTime = activeStartTime;
        newObject.activeEndTime = activeEndTime;
        newObject.startTime = startTime;
        newObject.endTime = endTime;
        newObject.repeatType = repeatType;
        newObject.repeat = repeat;
        newObject.cameraInfo = cameraInfo;
        return newObject;
    }
}
