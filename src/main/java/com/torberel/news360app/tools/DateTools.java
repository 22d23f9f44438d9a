/*
 * Parses and formats dates: "/Date(millis±hhmm)/" JSON dates, RFC 822 and ISO 8601 strings, and
 * localized relative phrases such as "3 days". initialize must run first because it loads the
 * localized words, the compact-date flag and the UTC zone. Relative phrases come from
 * parseMilliseconds, which splits a span into year, month, week, day, hour and minute counts using
 * fixed 365- and 30-day units. The first nonzero count is then pluralized and wrapped in the past
 * or future template. The shared formatters are static and mutable.
 */
package com.torberel.news360app.tools;

import android.content.Context;

import com.torberel.news360app.R;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTools {

	/**
	 * The int products stay within int range before they are widened to long.
	 */
	public static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
	public static final long ONE_HOUR_MILLIS = 1000 * 60 * 60;
	public static final long ONE_MINUTE_MILLIS = 1000 * 60;

	/**
	 * Positions in the array returned by parseMilliseconds.
	 */
	public static final int YEAR_INDEX = 0;
	public static final int MONTH_INDEX = 1;
	public static final int WEEK_INDEX = 2;
	public static final int DAY_INDEX = 3;
	public static final int HOUR_INDEX = 4;
	public static final int MINUTE_INDEX = 5;

	private static final String ISO_8601_DATE = "yyyy-MM-dd";
	private static final String ISO_8601_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ssZ"; // char T
																				// divider between date and time
	private static final String ISO_8601_DATE_TIME_MILLISEC = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Localized words, all null until initialize fills them from string resources.
     */
    private static String now;
    private static String past_template;
	private static String future_template;
    private static String year;
    private static String years;
    private static String month;
    private static String months;
    private static String week;
    private static String weeks;
    private static String day;
    private static String days;
    private static String hour;
    private static String hours;
    private static String min;
    private static String mins;
    private static String week_short;
    private static String day_short;
    private static String hour_short;
    private static String min_short;

	/**
	 * Has the default time zone until initialize sets UTC.
	 */
	private static final SimpleDateFormat utcISO8601DateFormat = new SimpleDateFormat(ISO_8601_DATE, Locale.US);
	private static final SimpleDateFormat iso8601DateTimeFormat;
	static {
		iso8601DateTimeFormat = new FixedZDateFormat(ISO_8601_DATE_TIME, Locale.US);
	}

	private static boolean isCompactDate;
	
	/**
	 * Markers around the millisecond value in JSON dates such as "/Date(1000+0130)/".
	 */
	private static final String DATE_START = "/Date(";
	private static final String DATE_END = ")";

	private static final SimpleDateFormat iso8601DateTimeMillisecFormat;
	static {
		iso8601DateTimeMillisecFormat = new FixedZDateFormat(ISO_8601_DATE_TIME_MILLISEC, Locale.US);
	}

	private DateTools() {
	}

	/**
	 * Must be called before any relative-date method, which otherwise uses null templates and
	 * words.
	 */
	public static void initialize(Context context) {
        now = context.getString(R.string.date_now);
        past_template = context.getString(R.string.date_past_template);
		future_template = context.getString(R.string.date_future_template);
        year = context.getString(R.string.date_year);
        years = context.getString(R.string.date_years);
        month = context.getString(R.string.date_month);
        months = context.getString(R.string.date_months);
        week = context.getString(R.string.date_week);
        weeks = context.getString(R.string.date_weeks);
        day = context.getString(R.string.date_day);
        days = context.getString(R.string.date_days);
        hour = context.getString(R.string.date_hour);
        hours = context.getString(R.string.date_hours);
        min = context.getString(R.string.date_min);
        mins = context.getString(R.string.date_mins);
        week_short = context.getString(R.string.date_week_short);
        day_short = context.getString(R.string.date_day_short);
        hour_short = context.getString(R.string.date_hour_short);
        min_short = context.getString(R.string.date_min_short);
		isCompactDate = context.getResources().getBoolean(R.bool.headline_short_relative_date);

		utcISO8601DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * SimpleDateFormat keeps internal state, so callers get a clone instead of sharing the static
	 * instance.
	 */
	public static SimpleDateFormat copyISO8601DateTimeMillisecFormat() {
		return (SimpleDateFormat)iso8601DateTimeMillisecFormat.clone();
	}

    public static Date createDateFromJSONDate(String jsonDate) {
		final long millis = createIntervalFromJSONDate(jsonDate);
		return new Date(millis);
    }

	/**
	 * Trace for "/Date(1000+0130)/": val is "1000+0130", the parts are "1000" and "0130", and the
	 * offset is 30*60000 + 1*3600000 = 5400000, so the result is 5401000. Without both markers the
	 * result is 0, and a parse failure is printed and leaves the value at 0 or at its base.
	 */
	public static long createIntervalFromJSONDate(String jsonDate) {
		final int start = jsonDate.indexOf(DATE_START);
		final int end = jsonDate.indexOf(DATE_END, start);
		long result = 0;
		if (start > -1 && end > -1) {
			final String val = jsonDate.substring(start + DATE_START.length(), end).trim();
			String[] split = null;
			boolean pos = true;
			if (val.contains("+")) {
				split  = val.split("\\+");
			} else if (val.contains("-")) {
				pos = false;
				split = val.split("\\-");
			} else {
				split = new String[1];
				split[0] = val;
			}
			if (split.length != 0) {
				try {
					result = Long.parseLong(split[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (split.length > 1 && split[1] != null ) {
					final String hours = split[1].trim();
					// The offset is applied only when its text is exactly four characters: the
					// first two are hours and the last two are minutes.
					if (split[1].length() == 4) {	// xxxx
						try {
							final long ofset = Long.parseLong(hours.substring(2)) * 60 * 1000 + Long.parseLong(hours.substring(0, 2)) * 60 * 60 * 1000;
							if (!pos) {
								result -= ofset;
							} else {
								result += ofset;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}

	public static String createRelativeDate(Date date) {
		if (date == null) {
			return "";
		}
		// Positive for past dates and negative for future ones.
		final long delta = new Date().getTime() - date.getTime();
		return createRelativeDate(delta, isCompactDate, past_template);
	}

	/**
	 * Trace for 3 days 5 hours: 277200 seconds gives parts [0,0,0,3,5,0], the first nonzero index
	 * is 3, and the past template wraps "3 days". A span under one minute returns now.
	 */
	public static String createRelativeDate(long deltaTime, boolean isCompact, String pastTimeTemplate) {
		long diff = deltaTime;

		int clampedValue;
		final int[] parts = parseMilliseconds(diff);

		final int index = getFirstDatePartIndex(parts);
		if (index != -1) {
			clampedValue = parts[index];
			final String formattedString = getDatePartString(index, parts);
			return formatValue(clampedValue, formattedString, isCompact, pastTimeTemplate);
		}

		return now;
	}

	/**
	 * Ignores isCompact and the template. For example 172800000 ms is 2 days and gives "2 days".
	 */
	public static String createRelativeDaysDate(long postDate, boolean isCompact, String pastTimeTemplate) {
		return getDateString((int)(postDate / 1000) / 86400, day, days);
	}

	private static String formatValue(int clampedValue, String formattedString, boolean isCompact, String pastTimeTemplate) {
		// The sign of the chosen count decides between past and future. Compact mode drops the
		// template only for past values.
		boolean isPast = clampedValue > 0;
		if (isPast) {
			if (!isCompact) {
				return String.format(Locale.US, pastTimeTemplate, formattedString);
			} else {
				return formattedString;
			}
		} else {
			return String.format(Locale.US, future_template, formattedString);
		}
	}

	/**
	 * Picks the largest nonzero unit, from years down to minutes.
	 */
	private static int getFirstDatePartIndex(int[] parts) {
		int index = -1;
		if (parts[0] != 0) { // years
			index = 0;
		} else if (parts[1] != 0) { // month
			index = 1;
		} else if (parts[2] != 0) { // week
			index = 2;
		} else if (parts[3] != 0) { // day
			index = 3;
		} else if (parts[4] != 0) { // hour
			index = 4;
		} else if (parts[5] != 0) { // min
			index = 5;
		}
		return index;
	}

	private static String getDatePartString(int partIndex, int[] parts) {
		int partValue = parts[partIndex];
		final String formattedString;
		switch (partIndex) {
			case YEAR_INDEX:
                formattedString = getDateString(partValue, year, years);
				break;

			case MONTH_INDEX:
                formattedString = getDateString(partValue, month, months);
				break;

			case WEEK_INDEX:
				formattedString = getDateString(partValue, week, weeks);
				break;

			case DAY_INDEX:
                formattedString = getDateString(partValue, day, days);
				break;

			case HOUR_INDEX:
                formattedString = getDateString(partValue, hour, hours);
				break;

			case MINUTE_INDEX:
                formattedString = getDateString(partValue, min, mins);
				break;

			default:
				formattedString = "";
		}
		return formattedString;
	}

	public static String createRelativeDateShort(Date date) {
		if (date == null) {
			return "";
		}
		String shortDate = now;

		long diff = new Date().getTime() - date.getTime();
		final int[] parts = parseMilliseconds(diff);
		// Years are folded into weeks at 52 each and months are ignored. For 400 days: years 1,
		// day of year 35, weeks 5 + 52 = 57, giving "57" plus week_short.
		parts[2] = parts[2] + parts[0] * 52;

		if (parts[2] != 0) {
			shortDate = getShortDateString(parts[2], week_short);
		} else if (parts[3] != 0) {
			shortDate = getShortDateString(parts[3], day_short);
		} else if (parts[4] != 0) {
			shortDate = getShortDateString(parts[4], hour_short);
		} else if (parts[5] != 0) {
			shortDate = getShortDateString(parts[5], min_short);
		}

		return shortDate;
	}

	/**
	 * For 40 days: years 0, months 1, weeks 5, days 40 % 30 = 10. Weeks and days are each counted
	 * from the day of the year independently. The (int) cast of seconds wraps for spans beyond
	 * about 68 years.
	 */
	private static int[] parseMilliseconds(long milliseconds) {
		int seconds = (int)(milliseconds / 1000);
		int days = seconds / 86400;
		// months, weeks and days are counted within the current year
		int daysOfYear = days % 365;

		final int[] parts = new int[6];
		parts[YEAR_INDEX] = days / 365;
		parts[MONTH_INDEX] = daysOfYear / 30;
		parts[WEEK_INDEX] = daysOfYear / 7;
		parts[DAY_INDEX] = daysOfYear % 30;
		parts[HOUR_INDEX] = seconds % 86400 / 3600;
		parts[MINUTE_INDEX] = seconds % 3600 / 60;
		return parts;
	}

	private static String getDateString(int val, String singularString, String pluralString) {
		// Math.abs makes -1 use the singular word too.
		return val + " " + ((Math.abs(val) != 1) ? pluralString : singularString);
	}

	private static String getShortDateString(int val, String symbol) {
		if (val > 0) {
			return val + symbol;
		}

		// Negative values use the future template with the absolute value.
		val = val * -1;
		return String.format(Locale.US, future_template, val + symbol);
	}

	/**
	 * For example 5 gives "/Date(5)/".
	 */
	public static String getJsonUtcDate(long millisTimeFromEpoch) {
		return DATE_START + millisTimeFromEpoch + DATE_END + "/";
	}

	public static Date parseRFC822Date(String date) {
		Date result = null;
		// A new formatter is made on each call, and a parse failure gives null.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
		try {
			result = sdf.parse(date);
		} catch (Exception ignore) {
		}
		return result;
	}

	public static Date parseISO8601DateTimeFormat(String date) {
		Date result = null;
		try {
			// Uses the shared static formatter, and a parse failure gives null.
			result = iso8601DateTimeFormat.parse(date);
		} catch (Exception ignore) {
		}
		return result;
	}

	public static String applyUtcISO8601DateFormat(Date date) {
		return utcISO8601DateFormat.format(date);
	}

	/**
	 * Puts a colon into the numeric zone offset when formatting, so "+0300" becomes "+03:00".
	 * Parsing is inherited unchanged.
	 */
	private static class FixedZDateFormat extends SimpleDateFormat {
		public FixedZDateFormat(String pattern, Locale locale) {
			super(pattern, locale);
		}

		@Override
		public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			StringBuffer result = super.format(date, toAppendTo, pos);
			// The offset is the last part of the output, so the colon goes two characters before
			// the end.
			return result.insert(result.length() - 2, ':');
		}
	}

}
