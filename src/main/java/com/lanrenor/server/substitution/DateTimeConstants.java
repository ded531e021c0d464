package com.lanrenor.server.substitution;

/**
 * A collection of string that help in the parsing of date-time xml elements
 */
public final class DateTimeConstants
{
	public static final String MINUTE = "minute";
	/**
	 * The xml spelling follows Calendar.HOUR_OF_DAY, the 24-hour field, so "hour" alone is not
	 * matched.
	 */
	public static final String HOUR = "hour_of_day";
	public static final String SECOND = "second";
	public static final String MONTH = "month";
	public static final String DAY_OF_WEEK = "day_of_week";
	public static final String DAY_OF_MONTH = "day_of_month";
	public static final String YEAR = "year";
}
