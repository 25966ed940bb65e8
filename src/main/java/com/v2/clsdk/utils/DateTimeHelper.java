/*
 * Formats timestamps and computes day boundaries in one process-wide time zone held in static
 * fields. The setTimeZone overloads change that zone and push it into every shared formatter. The
 * overloads taking b24Format first replace the time formatters with 24-hour or 12-hour patterns,
 * then delegate so the new instances receive the zone. The format and day-mark methods read
 * whatever state the last setTimeZone call left.
 */
package com.v2.clsdk.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateTimeHelper {

	/**
	 * The date pattern is never replaced by the b24Format overloads, only re-zoned.
	 */
	private static final DateFormat mDateFormatter = new SimpleDateFormat("dd.MM.yyyy");

	private static DateFormat mTimeFormatterShort = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss");
	private static SimpleDateFormat timeformatttimezone = new SimpleDateFormat("HH:mm:ss z");
	private static SimpleDateFormat hhtimeformat = new SimpleDateFormat("HH:00");
	private static SimpleDateFormat hhtimeformatttimezone = new SimpleDateFormat("HH:00 z");
	private static SimpleDateFormat formatttimezone = new SimpleDateFormat("z");
	private static SimpleDateFormat formatcliptitle = new SimpleDateFormat("HHmm_MM-dd-yyyy");

	private static DateFormat mSystemDateFormat = null;
	private static DateFormat mSystemDateFormatT = null;

	/**
	 * Both start from the device default zone at class load. mTimeZoneName is the suffix that
	 * formatTimeT and formatHHT append.
	 */
	private static TimeZone mTimeZone = Calendar.getInstance().getTimeZone();
	private static String mTimeZoneName = Calendar.getInstance().getTimeZone().getDisplayName();

	public static void setTimeZone(TimeZone timeZone) {
		mTimeZone = timeZone;
		// The name is derived from the zone here, whereas the two-argument overload stores the
		// caller's name verbatim.
		mTimeZoneName = timeZone.getDisplayName();
		mDateFormatter.setTimeZone(mTimeZone);
		mTimeFormatterShort.setTimeZone(mTimeZone);
		timeformat.setTimeZone(mTimeZone);
		timeformatttimezone.setTimeZone(mTimeZone);
		hhtimeformat.setTimeZone(mTimeZone);
		hhtimeformatttimezone.setTimeZone(mTimeZone);
		formatttimezone.setTimeZone(mTimeZone);
		formatcliptitle.setTimeZone(mTimeZone);
		if (mSystemDateFormat != null) {
			mSystemDateFormat.setTimeZone(mTimeZone);
		}
		if (mSystemDateFormatT != null) {
			mSystemDateFormatT.setTimeZone(mTimeZone);
		}
	}

	public static void setTimeZone(TimeZone timeZone, String timeZoneName) {
		mTimeZone = timeZone;
		mTimeZoneName = timeZoneName;
		mDateFormatter.setTimeZone(mTimeZone);
		mTimeFormatterShort.setTimeZone(mTimeZone);
		timeformat.setTimeZone(mTimeZone);
		timeformatttimezone.setTimeZone(mTimeZone);
		hhtimeformat.setTimeZone(mTimeZone);
		hhtimeformatttimezone.setTimeZone(mTimeZone);
		formatttimezone.setTimeZone(mTimeZone);
		formatcliptitle.setTimeZone(mTimeZone);

		if (mSystemDateFormat != null) {
			mSystemDateFormat.setTimeZone(mTimeZone);
		}
		if (mSystemDateFormatT != null) {
			mSystemDateFormatT.setTimeZone(mTimeZone);
		}
	}

	private static final boolean bSupportGMT = false;

	public static void setTimeZone(TimeZone timeZone, boolean b24Format) {
		// The rebuilt formatters start in the default zone until the setTimeZone call at the end
		// re-zones them.
		if (b24Format) {
			mTimeFormatterShort = new SimpleDateFormat("HH:mm");
			timeformat = new SimpleDateFormat("HH:mm:ss");
			timeformatttimezone = new SimpleDateFormat("HH:mm:ss z");
			hhtimeformat = new SimpleDateFormat("HH:00");
			hhtimeformatttimezone = new SimpleDateFormat("HH:00 z");
			formatcliptitle = new SimpleDateFormat("HHmm_MM-dd-yyyy");
		}
		else {
			mTimeFormatterShort = new SimpleDateFormat("hh:mm a");
			timeformat = new SimpleDateFormat("hh:mm:ss a");
			timeformatttimezone = new SimpleDateFormat("hh:mm:ss a z");
			hhtimeformat = new SimpleDateFormat("hh:00 a");
			hhtimeformatttimezone = new SimpleDateFormat("hh:00 a z");
			formatcliptitle = new SimpleDateFormat("HHmma_MM-dd-yyyy");
		}
		// This call must follow the reassignments; calling it first would leave the new formatters
		// in the default zone.
		setTimeZone(timeZone);
	}

	public static void setTimeZone(TimeZone timeZone, String timeZoneName, boolean b24Format) {
		if (b24Format) {
			mTimeFormatterShort = new SimpleDateFormat("HH:mm");
			timeformat = new SimpleDateFormat("HH:mm:ss");
			timeformatttimezone = new SimpleDateFormat("HH:mm:ss z");
			hhtimeformat = new SimpleDateFormat("HH:00");
			hhtimeformatttimezone = new SimpleDateFormat("HH:00 z");
			formatcliptitle = new SimpleDateFormat("HHmm_MM-dd-yyyy");
		} else {
			mTimeFormatterShort = new SimpleDateFormat("hh:mm a");
			timeformat = new SimpleDateFormat("hh:mm:ss a");
			timeformatttimezone = new SimpleDateFormat("hh:mm:ss a z");
			hhtimeformat = new SimpleDateFormat("hh:00 a");
			hhtimeformatttimezone = new SimpleDateFormat("hh:00 a z");
			formatcliptitle = new SimpleDateFormat("HHmma_MM-dd-yyyy");
		}
		setTimeZone(timeZone, timeZoneName);
	}

	public static DateFormat formatDate() {
		return mDateFormatter;
	}

	public static DateFormat formatTimeShort() {
		return mTimeFormatterShort;
	}

	public static Long getDayEndMark(long time){
		// Uses the shared zone, not the device's, so the calendar day is the one in that zone.
		final GregorianCalendar dayEnd = new GregorianCalendar(mTimeZone);
		dayEnd.setTime(new Date(time));
		dayEnd.set(Calendar.HOUR_OF_DAY, 23);
		dayEnd.set(Calendar.MINUTE, 59);
		dayEnd.set(Calendar.SECOND, 59);
		dayEnd.set(Calendar.MILLISECOND, 999);
		return dayEnd.getTimeInMillis();
	}

	public static Long getDayStartMark(long time){
		// getDayEndMark(t) minus getDayStartMark(t) is normally 86399999 ms, but it differs on a
		// day with a daylight saving shift.
		final GregorianCalendar dayStart = new GregorianCalendar(mTimeZone);
		dayStart.setTime(new Date(time));
		dayStart.set(Calendar.HOUR_OF_DAY, 0);
		dayStart.set(Calendar.MINUTE, 0);
		dayStart.set(Calendar.SECOND, 0);
		dayStart.set(Calendar.MILLISECOND, 0);
		return dayStart.getTimeInMillis();
	}

	public static String formatOffset() {
		long now = java.util.Calendar.getInstance().getTimeInMillis();
		// Uses the offset for the current instant, so any daylight saving in effect now is
		// included.
		int offset = mTimeZone.getOffset(now);
		int hours, minutes;
		int absOffset = Math.abs(offset);
		StringBuilder gmtStringBuilder = new StringBuilder("GMT");
		if (offset < 0) {
			gmtStringBuilder.append('-');
		}
		else {
			gmtStringBuilder.append('+');
		}
		// An offset of 19800000 ms gives 5 hours 30 minutes, so GMT+5:30. A whole-hour offset such
		// as -28800000 gives GMT-8, with no minutes part.
		hours = absOffset / (60 * 60 * 1000);
		minutes = (absOffset / (60 * 1000)) % 60;
		gmtStringBuilder.append(hours);

		if (minutes != 0) {
			gmtStringBuilder.append(':');
			gmtStringBuilder.append(minutes);
		}
		return gmtStringBuilder.toString();
	}

	public static String getTimeZoneGMT() {
		StringBuilder gmtBuilder = new StringBuilder("GMT");
		long now = java.util.Calendar.getInstance().getTimeInMillis();
		String offsetString = "";
		if (mTimeZone.getOffset(now) >= 0) {
			// offset in hours
			double nOffset = mTimeZone.getOffset(now) / 3600000.0;
			int hour = (int) Math.floor(nOffset);
			int min = (int) ((nOffset - hour) * 60);
			offsetString = "+" + hour + ":" + (min == 0 ? "00" : min);
		} else {
			// Negative offsets work on the absolute value, so -12600000 ms gives GMT-3:30.
			double nOffset = Math.abs(mTimeZone.getOffset(now)) / 3600000.0;
			int hour = (int) Math.floor(nOffset);
			int min = (int) ((nOffset - hour) * 60);
			offsetString = "-" + hour + ":" + (min == 0 ? "00" : min);
		}
		gmtBuilder.append(offsetString);
		return gmtBuilder.toString();
	}

	public static String formatTime(Context context, long time) {
		return timeformat.format(new Date(time));
	}

	public static String formatShortTime(Context context, long time) {
		return mTimeFormatterShort.format(new Date(time));
	}

	public static String formatTimeT(Context context, long time) {
		// Appends the stored name rather than the zone text of a formatter.
		return timeformat.format(new Date(time)) + " " + mTimeZoneName;
	}

	public static String formatHH(Context context, long time) {
		// The pattern prints minutes as 00, so 14:45 shows as 14:00 (or 02:00 PM in 12-hour mode).
		return hhtimeformat.format(new Date(time));
	}

	public static String formatHHT(Context context, long time) {
		return hhtimeformat.format(new Date(time)) + " " + mTimeZoneName;
	}
}
