/*
 * Supplies the calendar type for the general_date_time substitution. The inherited init reads the
 * field attribute, then passes the type attribute here, and the inherited invoke reads that field
 * from the CalendarFacade for the chosen calendar.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

/**
 * This is used to return information from the call record log.
 */
public class GeneralDateTimeSubstituteMethod
	extends DateTimeDataSubstituteMethod
{
	public static final String DATE_TIME_DATA = "general_date_time";
	private static final String CALL_START = "call_start";
	private static final String CURRENT = "current";
	private static final String NO_SUCH_TYPE =
		"No such date-time type. Please double check the type attribute "
	+"and see the documentation" ;

	public String getTagName()
	{
		return DATE_TIME_DATA;
	}

	public CalendarType getCalendarType( String type )
		throws LanrenorException
	{
		// Any other value, including a missing type attribute, throws here, so init fails.
		if ( CURRENT.equals( type ) )
		{
			return CalendarType.CURRENT;
		}
		else if ( CALL_START.equals( type ) )
		{
			return CalendarType.CALL_START;
		}
		else
		{
			throw new LanrenorException(
				"Type: " + type + ", "
				+ NO_SUCH_TYPE );
		}
	}

	/**
	 * This gets a text description of what this method does
	 */
	public String getDescription()
	{
		// Any type other than CURRENT is described as the call start time, since getCalendarType
		// allows no third value.
		if ( this.getCurrentType().equals( CalendarType.CURRENT ) )
		{
			return super.getDescription() + " of the current time";
		}
		// assume CALL_START
		return super.getDescription() + " of the call start time";
	}
}
