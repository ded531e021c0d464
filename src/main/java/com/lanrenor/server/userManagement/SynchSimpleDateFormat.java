package com.lanrenor.server.userManagement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date format that several threads may use at once. A SimpleDateFormat is not
 * safe for use by several threads, so every use of it is synchronized.
 */
public class SynchSimpleDateFormat
{
	/**
	 * The format every call is handed to.
	 */
	private final SimpleDateFormat format;

	/**
	 * Creates a date format.
	 *
	 * @param pattern The pattern, as for SimpleDateFormat.
	 */
	public SynchSimpleDateFormat(String pattern)
	{
		format = new SimpleDateFormat(pattern);
	}

	/**
	 * Parses a date from the beginning of a string.
	 *
	 * @param source The text to parse.
	 * @return The date.
	 * @throws ParseException If the beginning of the text cannot be parsed.
	 */
	public synchronized Date parse(String source) throws ParseException
	{
		return format.parse(source);
	}
}
